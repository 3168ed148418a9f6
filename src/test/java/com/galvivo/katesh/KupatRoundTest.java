/*
 * Plays one offline Kupat round through the UI, dragging the human's cards onto the table spot at
 * each turn. Along the way it tries an off-suit card while the suit led can be followed, and it
 * opens the score table once mid-round. After the round it checks the score row and the score
 * dialog. It then continues and checks that Shtatat comes next, with one interstitial ad shown.
 */
package com.galvivo.katesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

@RunWith(HostRunner.class)
public class KupatRoundTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void userPlaysAKupatRoundByDraggingLooksAtTheScoresThenTheScoreDialogLeadsToShtatat() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        // Three seconds let the deal and the laying of the cards finish.
        Host.idle(3000);
        PeskacPlayer human = activity.kupatGame.humanPlayer;
        Deck deck = activity.deck;
        View table = activity.findViewById(R.id.ghost_posht);
        // The human may already have played before this point, so 13 is the cards in hand plus
        // those from the starting hand already played.
        assertEquals(13, human.letratNDore.size() + countPlayedBy(human, deck));
        for (Card c : human.letratNDore) assertTrue(c.cardView.getDrawable() instanceof BitmapDrawable);

        boolean refused = false, scoresLooked = false;
        // The bound keeps a stuck round from hanging the test; the loop ends as soon as a score
        // row appears.
        for (int i = 0; i < 3000 && Variables.scoreItemsList.isEmpty(); i++) {
            // No touch listener on the hand means it is not the human's turn yet, so time is let
            // pass.
            if (human.letratNDore.isEmpty() || shadowOf(human.letratNDore.get(0).cardView).getOnTouchListener() == null) {
                Host.idle(100);
                continue;
            }
            if (!scoresLooked) {
                // the drawer's score table, opened at the user's turn and closed with its button,
                // starts no round and leaves the round's end leading on
                activity.findViewById(R.id.drawer_points).performClick();
                ScoreDialogFragment looked = (ScoreDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
                looked.requireView().findViewById(R.id.vazhdoBtn).performClick();
                Host.idle(1000);
                assertEquals(View.INVISIBLE, activity.findViewById(R.id.start).getVisibility());
                scoresLooked = true;
            }
            // invertedDeck lists the played cards in order, so size % 4 is the count in the open
            // trick. Example: 6 played gives 2 in the trick, led by the card at index 4.
            int inTrick = deck.invertedDeck.size() % 4;
            Card lead = inTrick == 0 ? null : deck.invertedDeck.get(deck.invertedDeck.size() - inTrick);
            Card follow = null, other = null;
            for (Card c : human.letratNDore) {
                if (lead != null && c.lulja == lead.lulja) { if (follow == null) follow = c; }
                else if (other == null) other = c;
            }
            if (follow != null && other != null) {
                // a card of another suit is refused while the hand holds the suit led
                Host.drag(other.cardView, table);
                Host.idle(1000);
                assertTrue(human.letratNDore.contains(other));
                refused = true;
            }
            // The card follows suit when it can. With nothing played yet, the human must open with
            // Deck.gameStartCard; otherwise the first card in hand is used.
            Card card = follow != null ? follow : deck.invertedDeck.isEmpty() ? Deck.gameStartCard : human.letratNDore.get(0);
            Host.drag(card.cardView, table);
            // The drag is handled at once, so the card has left the hand without idling.
            assertFalse(human.letratNDore.contains(card));
        }
        Host.idle(5000);

        assertSame(Deck.gameStartCard, deck.invertedDeck.get(0));
        assertEquals(13, deck.getHands().size());
        assertTrue(refused);
        Variables.ScoreItem row = Variables.scoreItemsList.get(0);
        assertEquals("Kupat", row.loja);
        // The four players' points for the round add up to -32.
        assertEquals(-32, Integer.parseInt(row.p1) + Integer.parseInt(row.p2) + Integer.parseInt(row.p3) + Integer.parseInt(row.p4));
        assertEquals(row.p1, ((TextView) activity.findViewById(R.id.bottomPlayer).findViewById(R.id.piket)).getText().toString());

        ScoreDialogFragment scores = (ScoreDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(scores);
        assertEquals(row.p1, ((TextView) scores.requireView().findViewById(R.id.totalP1)).getText().toString());
        int[] adsShown = new int[1];
        // A stub ad that counts its show calls, so the test can check that continuing shows
        // exactly one.
        Variables.interstitialAd = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                adsShown[0]++;
            }
        };
        scores.requireView().findViewById(R.id.vazhdoBtn).performClick();
        Host.idle(1000);
        assertEquals(1, adsShown[0]);
        assertEquals("Shtatat", ((TextView) activity.findViewById(R.id.gameTypeHeader)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.kati)).getText().toString());
    }

    private static int countPlayedBy(PeskacPlayer player, Deck deck) {
        // The played cards that came from the player's starting hand.
        ArrayList<Card> played = new ArrayList<>(deck.invertedDeck);
        played.retainAll(player.letratQeNeFillim);
        return played.size();
    }
}
