/*
 * Drives Shtatat rounds of the single-player GameActivity the way a user would, by dragging cards,
 * and checks the prizes, passing, taking a card and where a card may be dropped. setUp forces
 * VETEM_LOJA to "Shtatat" after the reset, so every round here is of that kind. Tests that need
 * fixed hands rebuild them right after the start click, while the cards are still being dealt:
 * each card is collected by its shkurtesa, and every letratNDore list is emptied and refilled.
 * playRound and playTurns are shared with MatchEndTest; playTurns keeps taking the human's first
 * draggable card and either plays it or gives it away, depending on its touch listener.
 */
package com.galvivo.katesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galvivo.katesh.cards.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(HostRunner.class)
public class ShtatatRoundTest {

    @Before
    public void setUp() {
        Host.reset();
        Variables.VETEM_LOJA = "Shtatat";
    }

    @Test
    public void userPlaysAShtatatRoundByDraggingAndThePrizesAre32_16_8_4() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        playRound(activity);

        Variables.ScoreItem row = Variables.scoreItemsList.get(0);
        assertEquals("Shtatat", row.loja);
        // Compared as sets, because which player gets which prize depends on the deal.
        assertEquals(new HashSet<>(Arrays.asList("32", "16", "8", "4")), new HashSet<>(Arrays.asList(row.p1, row.p2, row.p3, row.p4)));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ScoreDialogFragment);
    }

    @Test
    public void aPlayerWithNoPlayableCardPassesThenTakesACardFromThePreviousPlayer() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        // while the cards are dealt, the hands become: 7♢ / K♠ / 8♢ 10♢ / 9♢ in playing order
        PeskacPlayer opener = activity.shtatatGame.currentPlayer;
        // The player after the opener; holding only K♠, it cannot play on 7♢.
        PeskacPlayer passer = opener.nextPlayer;
        Map<String, Card> cards = new HashMap<>();
        for (PeskacPlayer p : activity.shtatatGame.lojtaret) {
            // The lookup of every Card object by shkurtesa is built before the lists are emptied,
            // so the same objects and their views are dealt again.
            for (Card c : p.letratNDore) cards.put(c.shkurtesa, c);
            p.letratNDore.clear();
        }
        opener.letratNDore.add(cards.get("7♢"));
        passer.letratNDore.add(cards.get("K♠"));
        passer.nextPlayer.letratNDore.addAll(Arrays.asList(cards.get("8♢"), cards.get("10♢")));
        passer.nextPlayer.nextPlayer.letratNDore.add(cards.get("9♢"));
        // The label id is pass_textview_ plus the side name of the passer's screen_position; for
        // example DJATHTAS gives pass_textview_right.
        int passLabel = activity.getResources().getIdentifier("pass_textview_" + Map.of("POSHTE", "down", "DJATHTAS", "right", "LART", "top", "MAJTAS", "left").get(passer.screen_position), "id", activity.getPackageName());
        List<String> said = new ArrayList<>();
        ((TextView) activity.findViewById(passLabel)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records each text the label is given, in order.
                said.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        playTurns(activity);

        assertEquals(Arrays.asList("Pass!", "Dua Letër!"), said);
        // The passer ends with its own K♠ and the 10♢ that was dealt to the player after it.
        assertEquals(new HashSet<>(Arrays.asList(cards.get("K♠"), cards.get("10♢"))), new HashSet<>(passer.letratNDore));
        Variables.ScoreItem row = Variables.scoreItemsList.get(0);
        assertEquals(new HashSet<>(Arrays.asList("32", "16", "8", "4")), new HashSet<>(Arrays.asList(row.p1, row.p2, row.p3, row.p4)));
    }

    @Test
    public void theUsersAceIsTakenBelowTheTwoWhenBothEndsOfItsSuitAreOpen() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        // while the cards are dealt, the hands become these: after 7♢ and the diamonds that bring
        // the turn round, the spades go out from the seven on both sides up to 2♠ and K♠, then the
        // user plays A♠; the 2♡ of the player before keeps the round open for it
        List<PeskacPlayer> seats = new ArrayList<>();
        // Seats in playing order, starting from the player whose turn comes first.
        for (PeskacPlayer p = activity.shtatatGame.currentPlayer; seats.size() < 4; p = p.nextPlayer) seats.add(p);
        Map<String, Card> cards = new HashMap<>();
        for (PeskacPlayer p : seats) {
            for (Card c : p.letratNDore) cards.put(c.shkurtesa, c);
            p.letratNDore.clear();
        }
        // Picks how many diamonds open the round so that A♠ falls to the human. A♠ is play (1 +
        // diamonds) + 12 and goes to seat (13 + diamonds) % 4, which equals the human's index.
        // With the human at index 2, diamonds is 1, two diamonds are played, and A♠ is play 14,
        // which goes to seat 2.
        int diamonds = (seats.indexOf(activity.shtatatGame.humanPlayer) + 3) % 4;
        List<String> plays = new ArrayList<>(Arrays.asList("7♢", "8♢", "9♢", "10♢").subList(0, 1 + diamonds));
        plays.addAll(Arrays.asList("7♠", "6♠", "8♠", "5♠", "9♠", "4♠", "10♠", "3♠", "J♠", "2♠", "Q♠", "K♠", "A♠"));
        // Round-robin: play i goes to seats[i % 4], so each hand holds exactly the cards that seat
        // plays in this sequence.
        for (int i = 0; i < plays.size(); i++) seats.get(i % 4).letratNDore.add(cards.get(plays.get(i)));
        // Goes to the seat that plays K♠, the one just before the human.
        seats.get((plays.size() - 2) % 4).letratNDore.add(cards.get("2♡"));
        Card ace = cards.get("A♠"), two = cards.get("2♠");
        // Returns as soon as A♠ is the human's draggable card, skipping the final idle.
        playTurns(activity, ace);

        // the user puts it just below the 2, where it belongs
        float gap = activity.getResources().getDimension(R.dimen.shtatat_middle_cards_vertical_gap);
        // Drags by the offset from the ace's position to the 2♠'s position, lowered by the gap
        // resource between the middle rows.
        Host.dragBy(ace.cardView, two.cardView.getX() - ace.cardView.getX(), two.cardView.getY() + gap - ace.cardView.getY());
        assertFalse(activity.shtatatGame.humanPlayer.letratNDore.contains(ace));
    }

    static void playRound(GameActivity activity) {
        activity.findViewById(R.id.start).performClick();
        Host.idle(3000);
        playTurns(activity);
    }

    static void playTurns(GameActivity activity) {
        playTurns(activity, null);
    }

    /**
     * Plays the user's turns of a Shtatat round by dragging, until the round's score row, or until
     * the given card is the user's to play.
     */
    static void playTurns(GameActivity activity, Card until) {
        // The round counts as over once a score row is added beyond those present at the start.
        int rows = Variables.scoreItemsList.size();
        PeskacPlayer human = activity.shtatatGame.humanPlayer;
        // At most 5000 passes, so a round that never ends fails on the caller's assertions instead
        // of looping forever.
        for (int i = 0; i < 5000 && Variables.scoreItemsList.size() == rows; i++) {
            View.OnTouchListener listener = null;
            Card card = null;
            // Takes the first card in the hand that has a touch listener; if none has one,
            // listener stays null.
            for (Card c : human.letratNDore) {
                listener = shadowOf(c.cardView).getOnTouchListener();
                card = c;
                if (listener != null) break;
            }
            // No card can be touched yet, so time is let pass.
            if (listener == null) {
                Host.idle(100);
            } else if (card == until) {
                return;
            } else if (listener.getClass().getSimpleName().equals("CardOnTouch")) {
                // a short drag shows where the card goes; then it is put there
                Host.dragBy(card.cardView, 0, -5);
                // Then drags by the rest of the way, from the card's translation to CARD_X and
                // CARD_Y.
                Host.dragBy(card.cardView, Variables.CARD_X - card.cardView.getTranslationX(), Variables.CARD_Y - card.cardView.getTranslationY());
            } else {
                // the user gives a card to the player who asked, dragging it to that side of the table
                int[] at = new int[2];
                card.cardView.getLocationOnScreen(at);
                String side = activity.shtatatGame.currentPlayer.screen_position;
                // Horizontally, the offset is to the right edge less one card width on the right,
                // or to x 0 on the left; for the top side, only a vertical offset to y 0 is used.
                Host.dragBy(card.cardView, side.equals(PeskacPlayer.DJATHTAS) ? Variables.screenW - Variables.cardWidthPX - at[0] : side.equals(PeskacPlayer.MAJTAS) ? -at[0] : 0,
                        side.equals(PeskacPlayer.LART) ? -at[1] : 0);
            }
        }
        // Lets the work that follows the new score row settle before the caller asserts.
        Host.idle(5000);
    }
}
