/*
 * Runs one round of a four-seat card game in which cards are laid in per-suit columns in the
 * middle of the screen. Robots choose their cards through Logjika, and the human plays by dragging
 * a card onto its slot. playOneCard drives each turn and ends in an animation whose end listener
 * calls whosNext() and playOneCard() again after a delay through Use.INSTANCE.runOnResume, so
 * turns chain through callbacks. A player who cannot play passes while heraPare is set, and
 * afterwards takes a card from the previous player; when that giver is the human, the human drags
 * the card over. dealingCardsXY writes each card's target into the shared Variables.CARD_X and
 * CARD_Y, which the move animation and the drop test read afterwards. As hands empty, finishers
 * get 32, 16 and 8 points in order and the last holder gets 4, and the round's row is added to the
 * score list before a dialog opens.
 */
package com.galvivo.katesh.shtatatAI;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvivo.katesh.EndAnimatorListener;
import com.galvivo.katesh.PeskacGame;
import com.galvivo.katesh.PeskacPlayer;
import com.galvivo.katesh.R;
import com.galvivo.katesh.Use;
import com.galvivo.katesh.Variables;
import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;
import com.galvivo.katesh.cards.Lulja;
import com.galvivo.katesh.cards.Vlera;


public class ShtatatGame extends PeskacGame {
    /**
     * The activity used for every view lookup and resource read. The resume callback replaces it,
     * so lookups made after a resume use the new activity.
     */
    private AppCompatActivity activity;
    private Deck deck;
    /**
     * Award for the next player to empty their hand. It starts at 32 and is halved after each
     * award, so finishers get 32, 16 and 8.
     */
    private int katerCmimet;

    /**
     * Sets up the players through PeskacGame and installs the pause and resume callbacks at once.
     * Play does not begin until showStartLayout is called.
     */
    public ShtatatGame(Deck _deck, PeskacPlayer bottom, PeskacPlayer right, PeskacPlayer top, PeskacPlayer left, AppCompatActivity _activity) {
        super(_deck,bottom, right, top, left);
        deck = _deck;
        activity = _activity;
        katerCmimet = 32;
        // Both calls only store lambdas in static Variables fields, so the most recently
        // constructed game is the one whose activity field the resume callback updates.
        onResume();
        onPause();
    }

    /**
     * On resume, the new activity replaces the stored one and the hold flag is cleared. A pending
     * Variables.mRunnable, if there is one, runs once and is then set to null so it cannot run a
     * second time.
     */
    private void onResume(){
        Variables.onResume = p -> {
            Log.d("ddd", "on resume");
            activity = p;
            Variables.activityOnHold = false;
            if (Variables.mRunnable != null){
                Variables.mRunnable.run();
                Variables.mRunnable = null;
            }
        };
    }

    /**
     * Marks the activity as on hold; the resume callback clears the flag again.
     */
    private void onPause(){
        Variables.onPause = p -> {
            Log.d("ddd", "onPause");
            Variables.activityOnHold = true;
        };
    }

    /**
     * Asks a Logjika built on the current gameState for the robot's card. When a card comes back,
     * the suit ends in gameState are updated before the card leaves the hand, and the finish check
     * follows. Returns null both for an empty hand and when Logjika finds nothing to play;
     * playOneCard tells these apart by the hand size.
     */
    private Card pickAIPlayerCard(){
        Card card = null;
        if ( currentPlayer.letratNDore.size() > 0) {
            Log.d("LOG", "");
            Log.d("LOG", "-----------------");

            Logjika logjika = new Logjika(gameState);
            ShtatatPlayer player = (ShtatatPlayer) currentPlayer;
            card = logjika.getCard(Logjika.PESHA_MAKSIMALE, player);
            if (card != null) {
                // The ends are updated here, before dealingCardsXY runs for a robot card and
                // before the move animation. This is what lets same_suit_cards_all_dealed count
                // the card as part of its suit.
                gameState.percaktoLartPoshte(card);
                currentPlayer.hiqNjeLeter(card);
                checkIfPlayerIsDone((ShtatatPlayer) currentPlayer);
                Log.d("LOG", currentPlayer.emri + ":  hedh " + card.shkurtesa);
            } else { // Pas/ ska letra te vlefshme
                Log.d("LOG", currentPlayer.emri + " Pas!");
                Log.d("LOG", "");
            }
            afishoLetratPerNjeLojtar(currentPlayer);
            gameState.afishoLetratDala();
        }
        return card;
    }


    /**
     * Applies a dropped human card to the game state: the suit ends first, then removal from the
     * hand, then a redraw of the hand and the cards on the table. The last finish check repeats
     * the one inside hiqLetrenQePoHedh; the guards in checkIfPlayerIsDone keep it from awarding
     * twice.
     */
    private void playOneHumanCard(Card card) {
        gameState.percaktoLartPoshte(card);
        hiqLetrenQePoHedh(card);
        afishoLetratPerNjeLojtar(humanPlayer);
        gameState.afishoLetratDala();
        checkIfPlayerIsDone((ShtatatPlayer) humanPlayer);
    }


    /**
     * Gives points in finishing order. A player with an empty hand and zero points takes
     * katerCmimet, which is then halved. When exactly three hands are empty, the one player still
     * holding cards gets 4. Example: the first finisher gets 32 (pool drops to 16), the second 16
     * (to 8), the third 8, and that third finish also gives the holder 4. The piketShtatat checks
     * make repeated calls for the same player harmless, and this method is called from many
     * places.
     */
    private void checkIfPlayerIsDone(ShtatatPlayer player){
        if (player.letratNDore.size() == 0 && player.piketShtatat == 0){
            player.piketShtatat = katerCmimet;
            // Integer halving runs 32, 16, 8, 4.
            katerCmimet = katerCmimet / 2;
            shfaqPiketNePlayerAvatar(player);
        }
        int count = 0;
        ShtatatPlayer lastPlayerWithCards = null;
        for (PeskacPlayer p: lojtaret) {
            if (p.letratNDore.size() == 0){
                count++;
            } else {
                lastPlayerWithCards = (ShtatatPlayer) p;
            }
        }
        // With one hand left, lastPlayerWithCards is that player. The != 4 test stops the award
        // and its avatar animation from replaying on later calls.
        if(count == 3 && lastPlayerWithCards.piketShtatat != 4){
            lastPlayerWithCards.piketShtatat = 4;
            shfaqPiketNePlayerAvatar(lastPlayerWithCards);
        }
    }

    /**
     * Flashes the player's round points next to their seat and counts the avatar score up by that
     * amount. The seat is chosen by screen_position, which must be one of the four strings handled
     * here.
     */
    private void shfaqPiketNePlayerAvatar(ShtatatPlayer player) {
        TextView passTextView = null;
        ViewGroup playerAvatar = null;
        switch (player.screen_position){
            case "LART":
                passTextView = activity.findViewById(R.id.points_textview_top);
                playerAvatar = activity.findViewById(R.id.game_up_player_pp);
                break;
            case "DJATHTAS":
                passTextView = activity.findViewById(R.id.points_textview_right);
                playerAvatar = activity.findViewById(R.id.game_right_player_pp);
                break;
            case "MAJTAS":
                passTextView = activity.findViewById(R.id.points_textview_left);
                playerAvatar = activity.findViewById(R.id.game_left_player_pp);
                break;
            case "POSHTE":
                passTextView = activity.findViewById(R.id.points_textview_down);
                playerAvatar = activity.findViewById(R.id.game_down_player_pp);
                break;
        }
        // The label shows only this round's points; the avatar below shows the running total.
        passTextView.setText(player.piketShtatat + "");
        passTextView.setVisibility(View.VISIBLE);
        // The label is hidden again when show_points ends, so it only flashes.
        Animation animation1 = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.show_points);
        passTextView.startAnimation(animation1);
        TextView finalPass = passTextView;
        animation1.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finalPass.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        TextView pikeTextView = playerAvatar.findViewById(R.id.player_avatar_player_score);
        // The avatar text must hold a plain integer, because the new total is built by parsing it.
        int pikeAktuale = Integer.parseInt(pikeTextView.getText().toString());
        // Counts from the shown total to total plus round points over 400 ms. Example: 10 shown
        // and 16 won animates 10 up to 26.
        ValueAnimator anim = ValueAnimator.ofInt(pikeAktuale, player.piketShtatat + pikeAktuale);
        anim.setDuration(400);
        anim.addUpdateListener(animation -> {
            pikeTextView.setText( animation.getAnimatedValue() + "");
        });
        anim.start();

    }

    /**
     * Moves the previous player's card with the highest gameState.largesiaMax into the current
     * player's hand. The giver's finish check runs, because giving the last card can end their
     * hand. Returns the receiver's rearrange animator, and afterPassLabelHidden hooks the next
     * turn to its end. The previous player must hold at least one card, since the search starts by
     * reading the first card.
     */
    private Animator duaLeter() {
        ShtatatPlayer player = (ShtatatPlayer) previousPlayer();
        Card takenCard = gjejLetrenMeTeLarget(player);
        currentPlayer.letratNDore.add(takenCard);
        player.hiqNjeLeter(takenCard);
        checkIfPlayerIsDone(player);
        Animator playerArrangeAnimator = currentPlayer.reArrangeCards(takenCard);
        Log.d("SHITI", player.emri + " >> " + currentPlayer.emri + " " + takenCard.shkurtesa);
        return playerArrangeAnimator;
    }

    /**
     * Linear search using a strict greater-than and starting from 0. Ties keep the earlier card,
     * and when no card scores above 0 the first card is returned. Example: scores 3, 5, 5 pick the
     * second card.
     */
    private Card gjejLetrenMeTeLarget(ShtatatPlayer player) {
        Card max;
        max = player.letratNDore.get(0);
        int pointsForCurrentMax = 0;
        for (Card cur : player.letratNDore){
            int pointsForCurrentCard = gameState.largesiaMax(cur);
            if (pointsForCurrentCard > pointsForCurrentMax){
                pointsForCurrentMax = pointsForCurrentCard;
                max = cur;
            }
        }
        return max;
    }

    /**
     * True as soon as one human card passes Logjika's playability test. A fresh Logjika is built
     * on the current gameState each call, so it sees the latest ends.
     */
    private boolean gotPlayableCards(){
        Logjika logjika = new Logjika(gameState);
        boolean hasPlayableCard = false;
        for (Card card: humanPlayer.letratNDore){
            if (logjika.isCardPlayable(card)){
                hasPlayableCard = true;
                break;
            }
        }
        return hasPlayableCard;
    }

    /**
     * The same test for a single card; setGestureListeners uses it to pick which cards get the
     * drag listener.
     */
    private boolean isCardPlayable(Card card){
        Logjika logjika = new Logjika(gameState);
        return logjika.isCardPlayable(card);
    }

    /**
     * A null card is only logged as a pass and changes nothing. Otherwise the card leaves the
     * human hand and the finish check runs.
     */
    private void hiqLetrenQePoHedh(Card card) {
        if (card == null){
            Log.d("LOG", humanPlayer.emri + " Pas!");
            Log.d("LOG", "");
        } else {
            humanPlayer.hiqNjeLeter(card);
            checkIfPlayerIsDone((ShtatatPlayer) humanPlayer);
            Log.d("LOG", humanPlayer.emri + " hedh " + card.shkurtesa);
        }
    }

    /**
     * Counts players who still hold cards; playOneCard keeps taking turns while this is above 1.
     */
    private int nrPlayersInGame(){
        int playersInGame = 0;
        for (PeskacPlayer player: lojtaret) {
            if (player.letratNDore.size() > 0){
                playersInGame++;
            }
        }
        return playersInGame;
    }

    /**
     * Slides every card of the played card's suit in the deck vertically to the place holder's
     * centre. Each card moves over pesha * 100 ms, so higher-pesha cards arrive later. Only the Y
     * translation changes, so each card keeps its column. Returns a separate 600 ms animator that
     * callers hang the next turn on.
     */
    private ObjectAnimator mblidh_letrat_ne_mes(Card card) {
        Card cur;
        for (int i = 0; i < deck.kutiaLetrave.size(); i++) {
            cur = deck.kutiaLetrave.get(i);
            if (cur.lulja == card.lulja) {
                View placeHolder = activity.findViewById(R.id.place_holder);
                // translationY is measured from the view's layout top, so subtracting getTop turns
                // the place holder's Y into an offset; the half card height centres the card.
                // Example: holder Y 900, card top 1500 and height 200 give -700.
                float destination = placeHolder.getY() - cur.cardView.getTop() - Variables.cardHeightPX / 2f;
                ObjectAnimator cardAnimation = ObjectAnimator.ofFloat(cur.cardView, "translationY", destination);
                cardAnimation.setInterpolator(new DecelerateInterpolator(1.0f));
                // Example: pesha 4 takes 400 ms.
                cardAnimation.setDuration(cur.pesha * 100);
                cardAnimation.start();
            }
        }
        // Make a dummy animation so PC's won't start dealing immediately.
        ObjectAnimator dummy = ObjectAnimator.ofFloat(100, "", 0);
        dummy.setInterpolator(new DecelerateInterpolator(1.0f));
        dummy.setDuration(600);
        dummy.start();

        return dummy;
    }

    /**
     * Runs after a card has been placed and gameState's ends updated, and decides whether that
     * card's suit is finished. It reads the suit's lower and upper end cards and returns true only
     * for the four vlera combinations tested; the caller then gathers the suit to the middle. Both
     * ends of the suit must already be set.
     */
    private boolean same_suit_cards_all_dealed(Card card){
        Card poshte = null;
        Card lart = null;
        boolean cardsAllDealt = false;
        switch (card.lulja){
            case KARRO:
                poshte = gameState.poshteKarro;
                lart = gameState.lartKarro;
                break;
            case SPATHI:
                poshte = gameState.poshteSpathi;
                lart = gameState.lartSpathi;
                break;
            case KUP:
                poshte = gameState.poshteKup;
                lart = gameState.lartKup;
                break;
            case MAC:
                poshte = gameState.poshteMac;
                lart = gameState.lartMac;
                break;
        }

        // Each line pairs the played card's vlera with what the ends now show; any other
        // combination leaves the suit open.
        if ( (card.vlera == Vlera.AS && poshte.vlera == Vlera.AS && lart.vlera == Vlera.DERR) ||
                (card.vlera == Vlera.AS && poshte.vlera == Vlera.DYSH && lart.vlera == Vlera.AS) ||
                (card.vlera == Vlera.DERR && poshte.vlera == Vlera.AS)  ||
                (card.vlera == Vlera.DYSH && lart.vlera == Vlera.AS)
        ){
            cardsAllDealt = true;
        }

        return cardsAllDealt;

    }

    /**
     * Computes where a card should land and stores it in the shared Variables.CARD_X and CARD_Y:
     * its suit's column, the middle row, and a vertical step set by rendi and pesha. Cards with
     * rendi above 5 go up, below 5 go down, and rendi 5 stays on the middle row. The final values
     * are translation offsets read by moveCardAnimation and CardOnTouch.cardOnTargetLocation, so
     * this must run before either.
     */
    private void dealingCardsXY(Card card){
        View cardView = card.cardView;
        // The middle row is the place holder's top minus half a card height.
        int middleY = activity.findViewById(R.id.place_holder).getTop() - Variables.cardHeightPX / 2;
        Card poshte = null;
        Card lart = null;
        switch (card.lulja){
            case KARRO:
                Variables.CARD_X = Variables.middleKarroX;
                Variables.CARD_Y = middleY;
                poshte = gameState.poshteKarro;
                lart = gameState.lartKarro;
                break;
            case SPATHI:
                Variables.CARD_X = Variables.middleSpathiX;
                Variables.CARD_Y = middleY;
                poshte = gameState.poshteSpathi;
                lart = gameState.lartSpathi;
                break;
            case KUP:
                Variables.CARD_X = Variables.middleKupX;
                Variables.CARD_Y = middleY;
                poshte = gameState.poshteKup;
                lart = gameState.lartKup;
                break;
            case MAC:
                Variables.CARD_X = Variables.middleMacX;
                Variables.CARD_Y = middleY;
                poshte = gameState.poshteMac;
                lart = gameState.lartMac;
                break;
        }
        int verticalSpace = (int) activity.getResources().getDimension(R.dimen.shtatat_middle_cards_vertical_gap);
        // Cards with rendi 12 can join either end of a suit, so their offset depends on whether
        // they extend the lower or the upper side. The human's card is placed before the ends are
        // updated; a 2 at the lower end then takes it there, as percaktoLartPoshte does.
        if ( card.rendi == 12 ){
            if ( poshte.rendi == 12 ){
                Variables.CARD_Y += Variables.cardHeightPX / 2 + (card.pesha - 1) * verticalSpace;
            } else if (poshte.rendi == 0){
                // A lower end with rendi 0 puts the card a fixed five gaps down instead of using
                // pesha.
                Variables.CARD_Y += Variables.cardHeightPX / 2 + 5 * verticalSpace;
            } else if (lart.rendi == 12){
                Variables.CARD_Y -= Variables.cardHeightPX / 2 + card.pesha * verticalSpace;
            } else if (lart.rendi == 11) {
                Variables.CARD_Y -= Variables.cardHeightPX / 2 + card.pesha * verticalSpace;
            }
        } else if ( card.rendi > 5 ){
            Variables.CARD_Y -= Variables.cardHeightPX / 2 + (card.pesha - 1 ) * verticalSpace;
        } else if ( card.rendi < 5 ) {
            Variables.CARD_Y += Variables.cardHeightPX / 2 + (card.pesha - 1) * verticalSpace;
        }
        // Subtracting the layout position turns absolute coordinates into translation offsets,
        // because card views are moved by translationX and translationY.
        Variables.CARD_X -= cardView.getLeft();
        Variables.CARD_Y -= cardView.getTop();
    }

    /**
     * The turn engine. With more than one player holding cards, it handles the current player: a
     * robot plays Logjika's card, passes or asks for a card, while the human gets drag listeners
     * or passes. Empty hands are skipped by recursing at once, with no delay. With one or no hands
     * left, the round ends and scoring starts. Apart from those skips, the next turn always comes
     * from an animation-end callback rather than a loop.
     */
    private void playOneCard(){
        // Makina e lojes.
        if (nrPlayersInGame() > 1) {
            if (currentPlayer != humanPlayer) { // Playing Robot
                Card card = pickAIPlayerCard();
                if (card != null) { // PCs have played
                    // The target must be computed before the move animation reads CARD_X and
                    // CARD_Y.
                    dealingCardsXY(card);
                    dealOneCardAnimation(card, false);
                } else if (currentPlayer.letratNDore.size() > 0) {
                    // While heraPare is set, a player without a card simply passes. Once it is
                    // cleared, the same situation means asking the previous player for a card (the
                    // true flag).
                    if (currentPlayer.heraPare) {
                        showPass("Pass!", false);
                        currentPlayer.heraPare = false;
                    } else {
                        showPass("Dua Letër!", true);
                    }
                } else {
                    // Player has already played all the cards.
                    checkIfPlayerIsDone((ShtatatPlayer) currentPlayer);
                    // Skips an empty hand: the finish check catches any award still due, and the
                    // next player is tried straight away.
                    whosNext(); // skip this player
                    playOneCard();
                }
            } else { // Human
                if (humanPlayer.letratNDore.size() == 0){
                    checkIfPlayerIsDone((ShtatatPlayer) humanPlayer);
                    whosNext();
                    playOneCard();
                } else if (gotPlayableCards()) {
                    // The human's turn then waits on CardOnTouch; nothing else moves the game on
                    // until a card is dropped on its target.
                    setGestureListeners(true);
                } else {
                    // No playable cards: show pass at the human player location.
                    Log.d("LOG", "-----------------");
                    Log.d("LOG", humanPlayer.emri + " :  Pas!");
                    afishoLetratPerNjeLojtar(humanPlayer);
                    if (humanPlayer.heraPare) {
                        showPass("Pass!", false);
                        humanPlayer.heraPare = false;
                    } else {
                        showPass("Dua Letër!", true);
                    }
                }
            }
        } else {
            // Vetem nje lojtar ka letra,
            // Loja mbaroi.
            Log.d("LOG", "======= Loja Mbaroi! =======");
            // The ending branch: hands and points are shown, and showPlayerPoints leads on to the
            // score dialogs.
            afishoLetratLojtareve();
            afishoPiket();
            showPlayerPoints();
        }
    }

    // Display shtatat
    private void shtataAnimation(Card card, long cardDealingTime){
        // Lays a seven sideways. It moves to a point shifted left by 23% of a card width, and once
        // the move ends it rotates -90° over 400 ms. A robot's KARRO seven waits an extra 1000 ms
        // before moving. The next turn is scheduled 1700 ms after the rotation ends, through
        // runOnResume.
        ImageView cardView = card.cardView;
        // initial animation.
        float x = Variables.CARD_X - Variables.cardWidthPX * 0.23f;
        float y = Variables.CARD_Y;
        long delay = 0;
        if (currentPlayer != humanPlayer && card.lulja == Lulja.KARRO){
            delay = 1000;
        }
        AnimatorSet animatorSet = moveCardAnimation(cardView, x, y, cardDealingTime, delay);
        animatorSet.start();

        Use.INSTANCE.bringCardToFront(cardView);
        ObjectAnimator shtata_animation = ObjectAnimator.ofFloat(cardView, "rotation", 0f, -90f);
        shtata_animation.setDuration(400);
        shtata_animation.setInterpolator(new DecelerateInterpolator(1.0f));
        // The rotation's start delay covers the same delay plus the move time, so it begins as the
        // move finishes. Example: a robot KARRO seven with a 500 ms move starts rotating at 1500
        // ms.
        shtata_animation.setStartDelay(delay + cardDealingTime);
        shtata_animation.start();

        shtata_animation.addListener(new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Use.INSTANCE.runOnResume(() -> {
                            whosNext();
                            playOneCard();
                        },
                        1700);
            }
        });
    }

    /**
     * Animates a played card to CARD_X/CARD_Y. With gjithmonKarrem true, the human drag path, the
     * move takes 500 ms with no start delay and no flip. With false, the robot path, the card goes
     * through flipCard(card, true) and moves over Variables.hidhNjeLeterDuration after 50 ms, or
     * 300 ms once the human has no cards. Sevens go to shtataAnimation. Any other card waits 1700
     * ms after arriving, then either gathers its finished suit or waits another 1700 ms before the
     * next turn.
     */
    private void dealOneCardAnimation(Card card, boolean gjithmonKarrem){
        // Playing a card clears the heraPare pass rule for this player.
        currentPlayer.heraPare = false;
        ImageView cardView = card.cardView;
        long cardDealingTime;
        long initialDelay;
        if (gjithmonKarrem){
            cardDealingTime = 500;
            initialDelay = 0;
        } else {
            Use.INSTANCE.flipCard(card, true);
            cardDealingTime = Variables.hidhNjeLeterDuration;
            if (humanPlayer.letratNDore.size() == 0){
                cardDealingTime = 300;
            }
            initialDelay = 50;
        }
        if (card.vlera.equals(Vlera.SHTATE)){
            shtataAnimation(card, cardDealingTime);
        } else {
            Use.INSTANCE.bringCardToFront(cardView);
            AnimatorSet animatorSet = moveCardAnimation(cardView, Variables.CARD_X, Variables.CARD_Y, cardDealingTime, initialDelay);
            animatorSet.addListener(new EndAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Timing example: an ordinary card waits 1700 + 1700 = 3400 ms after arriving
                    // before whosNext. A finishing card waits 1700 ms, then the 600 ms gather
                    // timer, then 1700 ms more.
                    Use.INSTANCE.runOnResume(() -> {
                                // The ends were already updated for this card, so this test counts
                                // it as part of the suit.
                                if (same_suit_cards_all_dealed(card)){
                                    ObjectAnimator objectAnimator = mblidh_letrat_ne_mes(card);
                                    objectAnimator.addListener(new EndAnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            Use.INSTANCE.runOnResume(() -> {
                                                        whosNext();
                                                        playOneCard();
                                                    },
                                                    1700);
                                        }
                                    });
                                } else {
                                    Use.INSTANCE.runOnResume(() -> {
                                                whosNext();
                                                playOneCard();
                                            },
                                            1700);
                                }
                            },
                            1700);
                }
            });


            animatorSet.start();
        }
    }

    /**
     * Round end. A last finish check per player makes sure the remaining holder has their 4
     * points. A 500 ms animator started after a 1700 ms delay then acts as a timer, and 1500 ms
     * after it ends, startKupatGame records the scores.
     */
    private void showPlayerPoints(){
        // Llogarit piket

        for (PeskacPlayer player: lojtaret) {
            checkIfPlayerIsDone((ShtatatPlayer) player);
        }
        // Go to the score dialog
        ValueAnimator dummy = ValueAnimator.ofInt(1);
        dummy.setStartDelay(1700);
        dummy.setDuration(500);
        dummy.addListener(new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Use.INSTANCE.runOnResume(() -> startKupatGame(), 1500);
            }
        });
        dummy.start();

    }

    /**
     * Appends this round's row, labelled "Shtatat", with each seat's piketShtatat in getPlayer
     * order 0 to 3, then picks the dialog. The winner dialog opens when VETEM_LOJA is "Shtatat"
     * and at least 5 rows exist, or whenever at least 10 rows exist; otherwise the score dialog
     * opens. Example: VETEM_LOJA "Shtatat" with this as the fifth row gives the winner dialog.
     * Both open 1500 ms later.
     */
    private void startKupatGame() {
        Use.INSTANCE.addScoreItemToList("Shtatat", getPlayer(0).piketShtatat, getPlayer(1).piketShtatat, getPlayer(2).piketShtatat, getPlayer(3).piketShtatat);
        if (    (Variables.VETEM_LOJA.equals("Shtatat") && Variables.scoreItemsList.size() >= 5) ||
                Variables.scoreItemsList.size() >= 10) {
            Use.INSTANCE.runOnResume(() -> showWinnerDialog(activity), 1500);
        } else {
            Use.INSTANCE.runOnResume(() -> showScoreDialog(activity), 1500);
        }
    }

    /**
     * Drag handler for a playable human card. While moving, it keeps the finger's offset from the
     * card's corner. On release it plays the card if it lies within tolerance of its computed
     * target; otherwise it snaps the hand back into its row.
     */
    class CardOnTouch implements View.OnTouchListener {

        /**
         * Card position minus raw touch at ACTION_DOWN; adding it to later raw touches keeps the
         * card under the same spot of the finger.
         */
        Point mStartPosition = new Point();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartPosition.x = (int) (v.getX() - event.getRawX());
                    mStartPosition.y = (int) (v.getY() - event.getRawY());
                    Use.INSTANCE.bringCardToFront(v);

                    break;
                case MotionEvent.ACTION_MOVE:

                    v.setX(event.getRawX() + mStartPosition.x);
                    v.setY(event.getRawY() + mStartPosition.y);
                    break;
                case MotionEvent.ACTION_UP:
                    Card tag = (Card) v.getTag();
                    // The target is computed for this card here, so cardOnTargetLocation compares
                    // against this card's own slot.
                    dealingCardsXY(tag);
                    // On success, listeners and tints come off every human card before the card is
                    // applied, so no second card can be dragged meanwhile; dealOneCardAnimation
                    // then schedules the next turn.
                    if (cardOnTargetLocation(v)) {
                        setGestureListeners(false);
                        playOneHumanCard(tag);
                        dealOneCardAnimation(tag, true);
                        if (nrPlayersInGame() > 1){
                            setGestureListeners(false);
                        }
                    } else {
                        // A miss leaves the game state unchanged: only the hand is laid out again,
                        // and the listeners stay on.
                        reOrderHumanCards();
                    }
                    break;

                default:
                    return false;
            }
            return true;
        }

        boolean cardOnTargetLocation(View v) {
            // check for a tolerance of 120%
            int y = (int) v.getTranslationY();
            int x = (int) v.getTranslationX();
            int yCard = Variables.CARD_Y;
            int xCard = Variables.CARD_X;
            // Compares the card's translation with the target translation; both are offsets from
            // layout position, since dealingCardsXY subtracted it. Example: card height 200 gives
            // tolerance 120, so both axes must be within 120 px of the target.
            int tolerance = (int) (Variables.cardHeightPX * 0.6);
            return (y < yCard + tolerance && y > yCard - tolerance &&
                    x < xCard + tolerance && x > xCard - tolerance);
        }

        /**
         * Lays out the hand centred along the bottom edge. Spacing is 5% of the screen width cut
         * to whole pixels, but never less than Variables.humanCardsGap, and the row width is (n -
         * 1) spacings plus one card. Example: screen 1000, gap 40 and five 100 px cards give
         * spacing 50, width 300 and x positions 350 to 550. Cards are raised in hand order, so
         * each later card overlaps the one before.
         */
        void reOrderHumanCards() {
            View cardView;
            float spaceBetweenCards;
            float humanHolderStartX, humanHolderStartY;
            int numOfCards;
            for (int i = 0; i < humanPlayer.letratNDore.size(); i++) {
                cardView = humanPlayer.getCard(i).cardView;
                // bring card to front.
                Use.INSTANCE.bringCardToFront(cardView);

                spaceBetweenCards = (int) (Variables.screenW * 0.05);
                if (spaceBetweenCards < Variables.humanCardsGap){
                    spaceBetweenCards = Variables.humanCardsGap;
                }
                numOfCards = humanPlayer.letratNDore.size();
                float totalCardsWidth = (numOfCards - 1) * spaceBetweenCards + cardView.getWidth();
                humanHolderStartX = Variables.screenW / 2f - totalCardsWidth/2f;
                float shtatat_gap = activity.getResources().getDimension(R.dimen.shtatat_middle_cards_vertical_gap);
                // The bottom margin reuses the middle-column gap dimension.
                humanHolderStartY = Variables.screenH - shtatat_gap - cardView.getHeight();
                cardView.setX(humanHolderStartX + spaceBetweenCards * i);
                cardView.setY(humanHolderStartY);
            }
        }
    }

    /**
     * Drag handler the human uses to give a card to the next player after they asked for one. Any
     * card in the hand may be given. Dropping it over the receiver's side hands it over; anywhere
     * else the hand is laid out again.
     */
    class JepLeterOnTouch implements View.OnTouchListener{

        private Point mStartPosition = new Point();
        private ShtatatPlayer humanPlayer, playerQeDoMarreLeter;

        /**
         * human is the giver and marr the receiver; showPass passes the current player as marr.
         */
        JepLeterOnTouch(PeskacPlayer human, PeskacPlayer marr){
            humanPlayer = (ShtatatPlayer) human;
            playerQeDoMarreLeter = (ShtatatPlayer) marr;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartPosition.x = (int) (v.getX() - event.getRawX());
                    mStartPosition.y = (int) (v.getY() - event.getRawY());
                    Use.INSTANCE.bringCardToFront(v);

                    break;
                case MotionEvent.ACTION_MOVE:
                    v.setY(event.getRawY() + mStartPosition.y);
                    v.setX(event.getRawX() + mStartPosition.x);
                    break;
                case MotionEvent.ACTION_UP:
                    Card tag = (Card) v.getTag();
                    if (cardOnTargetLocation(v)){ // Lesho letren tek playerQeDoMarreLeter.
                        // Listeners are cleared first, so the other cards cannot be dragged while
                        // the transfer animates.
                        removeGestureListeners();
                        playerQeDoMarreLeter.letratNDore.add(tag);
                        humanPlayer.hiqNjeLeter(tag);
                        // Giving away the last card can finish the human, so the finish check runs
                        // right after removal.
                        checkIfPlayerIsDone(humanPlayer);
                        Animator playerArrange = playerQeDoMarreLeter.reArrangeCards(tag);

                        playerArrange.addListener(new EndAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Once the receiver's cards settle, and after 1700 ms more, all
                                // four pass labels are hidden and their animations cleared. This
                                // stops the fade that showPass left running, and only then does
                                // the next turn start.
                                Use.INSTANCE.runOnResume(() ->{
                                    TextView passTextViewTop = activity.findViewById(R.id.pass_textview_top);
                                    passTextViewTop.setVisibility(View.INVISIBLE);
                                    passTextViewTop.clearAnimation();

                                    TextView passTextViewLeft = activity.findViewById(R.id.pass_textview_left);
                                    passTextViewLeft.setVisibility(View.INVISIBLE);
                                    passTextViewLeft.clearAnimation();

                                    TextView passTextViewBottom = activity.findViewById(R.id.pass_textview_down);
                                    passTextViewBottom.setVisibility(View.INVISIBLE);
                                    passTextViewBottom.clearAnimation();

                                    TextView passTextViewRight = activity.findViewById(R.id.pass_textview_right);
                                    passTextViewRight.setVisibility(View.INVISIBLE);
                                    passTextViewRight.clearAnimation();

                                    whosNext();
                                    playOneCard();
                                    }, 1700);
                            }
                        });

                        Log.d("LOG", "dhashe " + tag.shkurtesa);
                    } else {
                        // Letra nuk ka mberritur me sukses.
                        reOrderHumanCards();
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Uses absolute view position, not translation, and checks only the edge facing the
         * receiver. Left requires x within one card width plus 3 dpi, top requires y above
         * topPlayerY plus one card height, and right requires x above the screen width minus two
         * card widths. A receiver at POSHTE or any other position never matches.
         */
        private boolean cardOnTargetLocation(View v) {
            // Checks whether the card was dropped over the receiving player's area.
            int x = (int) v.getX();
            int y = (int) v.getY();
            boolean valid = false;
            switch (playerQeDoMarreLeter.screen_position){
                case "MAJTAS":
                    if ( x < (Variables.cardWidthPX + (Variables.dpi * 3))) {
                        valid = true;
                    }
                    break;

                case "LART":
                    Log.d("LOG", v.getY() + Variables.cardHeightPX / 2 + " X " + (Variables.topPlayerY + Variables.cardHeightPX));
                    if ( y < Variables.topPlayerY + Variables.cardHeightPX) {
                        valid = true;
                    }
                    break;


                case "DJATHTAS":
                    // Example: screen 1000 and card width 100 make the drop valid when x > 800.
                    if ( x + Variables.cardWidthPX > Variables.screenW - Variables.cardWidthPX){
                        valid = true;
                    }
                    break;
            }
            return valid;
        }

        /**
         * Same layout as CardOnTouch.reOrderHumanCards, so a rejected card returns to its place in
         * the row.
         */
        void reOrderHumanCards() {
            View cardView;
            float spaceBetweenCards;
            float humanHolderStartX, humanHolderStartY;
            int numOfCards;
            for (int i = 0; i < humanPlayer.letratNDore.size(); i++) {
                cardView = humanPlayer.getCard(i).cardView;
                // re-set card to front.
                Use.INSTANCE.bringCardToFront(cardView);

                spaceBetweenCards = (int) (Variables.screenW * 0.05);
                if (spaceBetweenCards < Variables.humanCardsGap){
                    spaceBetweenCards = Variables.humanCardsGap;
                }
                numOfCards = humanPlayer.letratNDore.size();
                float totalCardsWidth = (numOfCards - 1) * spaceBetweenCards + cardView.getWidth();
                humanHolderStartX = Variables.screenW / 2f - totalCardsWidth/2f;
                float shtatat_gap = activity.getResources().getDimension(R.dimen.shtatat_middle_cards_vertical_gap);
                humanHolderStartY = Variables.screenH - shtatat_gap - cardView.getHeight();
                cardView.setX(humanHolderStartX + spaceBetweenCards * i);
                cardView.setY(humanHolderStartY);
            }
        }

        /**
         * Clears only touch listeners; colour filters are not touched.
         */
        private void removeGestureListeners() {
            for (Card card: humanPlayer.letratNDore) {
                card.cardView.setOnTouchListener(null);
            }
        }
    }

    /**
     * Opening gives CardOnTouch and a colour filter only to cards Logjika calls playable and
     * leaves the rest as they are. Closing removes the listener and filter from every card in the
     * hand.
     */
    private void setGestureListeners(boolean open){
        for ( Card card: humanPlayer.letratNDore) {
            if (open){
                if (isCardPlayable(card)){
                    card.cardView.setOnTouchListener(new CardOnTouch());
                    card.cardView.setColorFilter(Color.parseColor("#1758C156"), PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                card.cardView.setOnTouchListener(null);
                card.cardView.clearColorFilter();
            }
        }
    }

    /**
     * Builds, without starting, an animator that moves the view's translation on both axes
     * together. Callers attach listeners and start it.
     */
    private AnimatorSet moveCardAnimation(View card, float cardX, float cardY, long cardDealingTime, long initialDelay){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(card, "translationX", cardX),
                ObjectAnimator.ofFloat(card, "translationY", cardY));
        animatorSet.setInterpolator(new DecelerateInterpolator(1.0f));
        animatorSet.setStartDelay(initialDelay);
        animatorSet.setDuration(cardDealingTime);
        return animatorSet;
    }

    /**
     * Shows a pass label at the current player's seat. When the human is the previous player and a
     * card is asked for, JepLeterOnTouch goes on every human card, the label fades, and the game
     * waits for the drag. Otherwise the label stays for duration ms (1500, or 500 once the human
     * is out), and afterPassLabelHidden runs 1500 ms after that.
     */
    private void showPass(String label, boolean veprim){
        TextView passTextView = null;
        switch (currentPlayer.screen_position){
            case "LART":
                passTextView = activity.findViewById(R.id.pass_textview_top);
                break;
            case "DJATHTAS":
                passTextView = activity.findViewById(R.id.pass_textview_right);
                break;
            case "MAJTAS":
                passTextView = activity.findViewById(R.id.pass_textview_left);
                break;
            case "POSHTE":
                passTextView = activity.findViewById(R.id.pass_textview_down);
                break;
        }
        passTextView.setText(label);
        passTextView.setVisibility(View.VISIBLE);
        long duration = 1500;
        if ( humanPlayer.letratNDore.size() == 0){
            duration = 500;
        }
        if (previousPlayer() == humanPlayer && veprim){ // The human player has to give a card
            for (Card card: humanPlayer.letratNDore) {
                card.cardView.setOnTouchListener(new JepLeterOnTouch(humanPlayer, currentPlayer));
            }
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in_fade_out);
            passTextView.startAnimation(anim);
        } else {
            TextView finalPass = passTextView;
            // No property is set on animate(), so it only waits duration ms before the end
            // listener fires.
            passTextView.animate().setDuration(duration).setListener(new EndAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Use.INSTANCE.runOnResume(() -> afterPassLabelHidden(finalPass, veprim), 1500);
                }
            }).start();
        }
    }

    /**
     * Hides the label, then either has the current player take a card from the previous player
     * through duaLeter and waits for that animation, or goes straight on. Both paths start the
     * next turn 1700 ms later.
     */
    private void afterPassLabelHidden(View passTextView, boolean veprim){
        passTextView.setVisibility(View.INVISIBLE);
        if (veprim){
            duaLeter().addListener(new EndAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Use.INSTANCE.runOnResume(() ->{
                                whosNext();
                                playOneCard();
                            },
                            1700);
                }
            });
        } else {
            Use.INSTANCE.runOnResume(() ->{
                        whosNext();
                        playOneCard();
                    },
                    1700);
        }
    }


    /**
     * Makes the score holder fully opaque.
     */
    private void show_Pot_Icons(){
        activity.findViewById(R.id.score_holder_layout).setAlpha(1f);
    }

    /**
     * Starts the round. If kaShtatenKarro returns a card, only that card gets a drag listener, so
     * the human must play it first and the loop continues from its animation. Otherwise
     * playOneCard starts with the current player.
     */
    public void showStartLayout() {
        show_Pot_Icons();
        Card karro = humanPlayer.kaShtatenKarro();
        if (karro != null) {
            karro.cardView.setOnTouchListener(new CardOnTouch());
        } else {

            playOneCard();

        }
    }
}
