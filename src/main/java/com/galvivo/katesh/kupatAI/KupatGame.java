/*
 * A round runs as a chain of callbacks. initNewGame picks the leader. playNextCard either plays a
 * computer card or arms the user's cards for dragging. playCard adds the card to
 * state.currentRound and trickPlayers and animates it to the player's place; when that animation
 * ends, play moves to the next player or, at four cards, to takeTrick. takeTrick scores and clears
 * the trick and makes the taker current, then after its own animation plays on, or calls endRound
 * once the taker's hand is empty. state.currentRound and trickPlayers grow together, so index i in
 * one matches index i in the other.
 */
package com.galvivo.katesh.kupatAI;

import android.animation.Animator;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvivo.katesh.EndAnimatorListener;
import com.galvivo.katesh.PeskacGame;
import com.galvivo.katesh.PeskacPlayer;
import com.galvivo.katesh.PlayerAvatars;
import com.galvivo.katesh.R;
import com.galvivo.katesh.Use;
import com.galvivo.katesh.Variables;
import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;
import com.galvivo.katesh.cards.Lulja;

import java.util.ArrayList;

/**
 * Game controller for Kupat: thirteen tricks; the highest card of the suit led takes a trick,
 * worth 2 plus the minus points of its cards. Turns follow one another on animation ends, as in
 * ShtatatGame.
 */
public class KupatGame extends PeskacGame {
    private final AppCompatActivity activity;
    private final Deck deck;
    /**
     * Created anew for each round in initNewGame; holds the trick being played.
     */
    private State state;
    // who played each card of the current trick
    private final ArrayList<PeskacPlayer> trickPlayers = new ArrayList<>();

    public KupatGame(Deck deck, Player bottom, Player right, Player top, Player left, AppCompatActivity activity) {
        super(deck, bottom, right, top, left);
        this.deck = deck;
        this.activity = activity;
    }

    /**
     * The holder of the two of clubs leads the first trick.
     */
    public void initNewGame() {
        // Must run before playNextCard, since state and currentPlayer are set here; if no hand
        // holds the start card, currentPlayer keeps its previous value.
        state = new State(deck);
        for (PeskacPlayer p : lojtaret) {
            if (p.letratNDore.contains(Deck.gameStartCard)) currentPlayer = p;
        }
    }

    /**
     * A computer player plays at once; the user drags a card to the table.
     */
    public void playNextCard() {
        // Marks whose turn it is on every call.
        PlayerAvatars.blinkAvatar(currentPlayer.screen_position, activity);
        if (currentPlayer == humanPlayer) {
            View ghost = activity.findViewById(R.id.ghost_posht);
            ghost.setVisibility(View.VISIBLE);
            // The pulsing ghost at the bottom shows where to drop the card; CardOnTouch stops it
            // after a legal drop.
            ghost.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_fade_out));
            // New listeners are attached each turn. A legal drop removes them, and an illegal drop
            // leaves them in place so the user can try again.
            for (Card card : humanPlayer.letratNDore) card.cardView.setOnTouchListener(new CardOnTouch());
        } else {
            // The computer chooses with the shared State, which includes the current trick.
            playCard(((Player) currentPlayer).performAction(state));
        }
    }

    /**
     * The card a player may play: the two of clubs to open the round, else a card of the suit led
     * while the hand holds one.
     */
    public static boolean isLegal(Card card, ArrayList<Card> hand, ArrayList<Card> currentRound, boolean firstTrick) {
        // A lead may be any card, except in the first trick, where only the start card may lead.
        if (currentRound.isEmpty())
            return !firstTrick || card == Deck.gameStartCard;
        Lulja lead = currentRound.get(0).lulja;
        // A player may leave the suit only when the hand holds no card of it; for example, when
        // KUP is led and the hand has a KUP, a SPATHI is refused.
        if (card.lulja == lead) return true;
        for (Card c : hand) {
            if (c.lulja == lead) return false;
        }
        return true;
    }

    /**
     * The index of the trick's taker: the highest card of the suit led.
     */
    static int takerIndex(ArrayList<Card> trick) {
        // Only cards of the led suit are compared. For example, KARRO TETE led, then KARRO AS,
        // SPATHI AS and KARRO DHJETE: index 1 takes the trick, because the SPATHI is ignored and
        // AS has the highest ordinal.
        int taker = 0;
        for (int i = 1; i < trick.size(); i++) {
            Card c = trick.get(i);
            if (c.lulja == trick.get(0).lulja && c.vlera.compareTo(trick.get(taker).vlera) > 0) taker = i;
        }
        return taker;
    }

    /**
     * A trick is worth 2 plus the minus points of its cards.
     */
    static int trickPoints(ArrayList<Card> trick) {
        // For example, a trick whose cards carry piketMinus 0, 0, 1 and 0 is worth 3.
        int points = 2;
        for (Card c : trick) points += c.piketMinus;
        return points;
    }

    private void playCard(Card card) {
        // The card and the player are added together, so takerIndex maps straight into
        // trickPlayers.
        state.currentRound.add(card);
        trickPlayers.add(currentPlayer);
        deck.rivendosLetren(card);
        // reArrangeCards is called with the hand's first card; the call is skipped when the hand
        // is now empty, where get(0) would throw.
        if (!currentPlayer.letratNDore.isEmpty()) currentPlayer.reArrangeCards(currentPlayer.letratNDore.get(0));
        Use.INSTANCE.flipCard(card, true);
        Use.INSTANCE.bringCardToFront(card.cardView);
        // With no delay, the card starts moving to the player's ghost place at once.
        moveTo(card.cardView, activity.findViewById(ghostId(currentPlayer.screen_position)), 0)
                .setListener(new EndAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The next step runs 500 ms after the card lands, through Use.runOnResume.
                        Use.INSTANCE.runOnResume(() -> {
                            // With fewer than four cards, whosNext moves the turn on; at four
                            // cards the trick is complete.
                            if (state.currentRound.size() < 4) {
                                whosNext();
                                playNextCard();
                            } else {
                                takeTrick();
                            }
                        }, 500);
                    }
                }).start();
    }

    private void takeTrick() {
        ArrayList<Card> trick = state.currentRound;
        // The taker is found by position in the trick; for example, index 2 is the third player to
        // play.
        Player taker = (Player) trickPlayers.get(takerIndex(trick));
        int points = trickPoints(trick);
        taker.piketKupat += points;
        TextView piket = activity.findViewById(avatarId(taker.screen_position)).findViewById(R.id.piket);
        // The label is increased by parsing its text, so it must hold an integer; for example, "5"
        // plus 3 shows "8".
        piket.setText(String.valueOf(Integer.parseInt(piket.getText().toString()) + points));
        deck.addHand(trick);
        // A new list rather than clear(), because trick still refers to these cards for the
        // animations below.
        state.currentRound = new ArrayList<>();
        trickPlayers.clear();
        // The taker leads the next trick.
        currentPlayer = taker;

        // the cards go to the taker, then off the table
        View avatar = activity.findViewById(avatarId(taker.screen_position));
        for (int i = 0; i < trick.size(); i++) {
            View cardView = trick.get(i).cardView;
            // setListener(null) drops the listener that playCard left on the view's animator,
            // which would otherwise fire again at the end of this move.
            ViewPropertyAnimator anim = moveTo(cardView, avatar, 800).setListener(null);
            // Only the last card carries a listener, so the follow-up runs once; every card has
            // the same delay and duration.
            if (i == trick.size() - 1) {
                anim.setListener(new EndAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        for (Card c : trick) {
                            // Parked far off screen rather than removed from the layout.
                            c.cardView.setX(-5000);
                            c.cardView.setY(-5000);
                        }
                        Use.INSTANCE.runOnResume(() -> {
                            // Every hand gives one card to each trick, so an empty hand for the
                            // taker means the round is over.
                            if (taker.letratNDore.isEmpty()) endRound();
                            else playNextCard();
                        }, 500);
                    }
                });
            }
            anim.start();
        }
    }

    private void endRound() {
        PlayerAvatars.blinkAvatar(null, activity);
        // One score row per round, holding the four seats' piketKupat.
        Use.INSTANCE.addScoreItemToList("Kupat", ((Player) getPlayer(0)).piketKupat, ((Player) getPlayer(1)).piketKupat,
                ((Player) getPlayer(2)).piketKupat, ((Player) getPlayer(3)).piketKupat);
        // The match ends after 5 score entries when only Kupat is played, otherwise after 10.
        if ((Variables.VETEM_LOJA.equals("Kupat") && Variables.scoreItemsList.size() >= 5) ||
                Variables.scoreItemsList.size() >= 10) {
            Use.INSTANCE.runOnResume(() -> showWinnerDialog(activity), 1500);
        } else {
            Use.INSTANCE.runOnResume(() -> showScoreDialog(activity), 1500);
        }
    }

    /**
     * Translates by the on-screen distance between the two views, which holds whatever translation
     * the card already has; for example, a card at (100,900) and a target at (400,500) give a move
     * of (300,-400).
     */
    private ViewPropertyAnimator moveTo(View card, View target, long delay) {
        int[] from = new int[2];
        int[] to = new int[2];
        card.getLocationOnScreen(from);
        target.getLocationOnScreen(to);
        return card.animate()
                .translationXBy(to[0] - from[0])
                .translationYBy(to[1] - from[1])
                .setDuration(Variables.hidhNjeLeterDuration)
                .setStartDelay(delay);
    }

    /**
     * Any position other than the three named ones falls to the bottom ghost; switching on a null
     * string throws.
     */
    private static int ghostId(String screenPosition) {
        switch (screenPosition) {
            case PeskacPlayer.LART:
                return R.id.ghost_lart;
            case PeskacPlayer.DJATHTAS:
                return R.id.ghost_djathto;
            case PeskacPlayer.MAJTAS:
                return R.id.ghost_majtas;
            default:
                return R.id.ghost_posht;
        }
    }

    private static int avatarId(String screenPosition) {
        switch (screenPosition) {
            case PeskacPlayer.LART:
                return R.id.topPlayer;
            case PeskacPlayer.DJATHTAS:
                return R.id.rightPlayer;
            case PeskacPlayer.MAJTAS:
                return R.id.leftPlayer;
            default:
                return R.id.bottomPlayer;
        }
    }

    /**
     * Drag handler of the user's cards: a legal card dropped on the table is played, any other
     * goes back to the hand.
     */
    class CardOnTouch implements View.OnTouchListener {
        private final Point mStartPosition = new Point();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the offset from the finger to the view's corner, so the card does not
                    // jump under the finger.
                    mStartPosition.x = (int) (v.getX() - event.getRawX());
                    mStartPosition.y = (int) (v.getY() - event.getRawY());
                    Use.INSTANCE.bringCardToFront(v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    v.setX(event.getRawX() + mStartPosition.x);
                    v.setY(event.getRawY() + mStartPosition.y);
                    break;
                case MotionEvent.ACTION_UP:
                    Card card = (Card) v.getTag();
                    // onTable is checked first; firstTrick is true while deck.getHands() is empty.
                    if (onTable(v) && isLegal(card, humanPlayer.letratNDore, state.currentRound, deck.getHands().isEmpty())) {
                        // The listeners come off before playCard, so no other card can be dragged
                        // during the trick.
                        for (Card c : humanPlayer.letratNDore) c.cardView.setOnTouchListener(null);
                        View ghost = activity.findViewById(R.id.ghost_posht);
                        ghost.clearAnimation();
                        ghost.setVisibility(View.INVISIBLE);
                        ((HumanPlayer) humanPlayer).draggedCard = card;
                        playCard(((Player) humanPlayer).performAction(state));
                    } else {
                        // An off-table or illegal drop hands the card to reArrangeCards.
                        humanPlayer.reArrangeCards(card);
                    }
                    break;
                default:
                    // Other actions, such as cancel, are not consumed.
                    return false;
            }
            return true;
        }

        // dropped within a card's height of the user's place on the table
        private boolean onTable(View v) {
            int[] card = new int[2];
            int[] place = new int[2];
            v.getLocationOnScreen(card);
            activity.findViewById(R.id.ghost_posht).getLocationOnScreen(place);
            // The card height is the tolerance on both axes; for example, with a card 150 px tall,
            // the card counts as on the table within 149 px in x and in y.
            return Math.abs(card[0] - place[0]) < Variables.cardHeightPX && Math.abs(card[1] - place[1]) < Variables.cardHeightPX;
        }
    }
}
