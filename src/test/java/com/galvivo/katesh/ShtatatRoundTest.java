package com.galvivo.katesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galvivo.katesh.cards.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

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
        assertEquals(new HashSet<>(Arrays.asList("32", "16", "8", "4")), new HashSet<>(Arrays.asList(row.p1, row.p2, row.p3, row.p4)));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ScoreDialogFragment);
    }

    /** Starts a Shtatat round and plays the user's turns by dragging, until the round's score row. */
    static void playRound(GameActivity activity) {
        int rows = Variables.scoreItemsList.size();
        activity.findViewById(R.id.start).performClick();
        Host.idle(3000);
        PeskacPlayer human = activity.shtatatGame.humanPlayer;
        for (int i = 0; i < 5000 && Variables.scoreItemsList.size() == rows; i++) {
            View.OnTouchListener listener = null;
            Card card = null;
            for (Card c : human.letratNDore) {
                listener = shadowOf(c.cardView).getOnTouchListener();
                card = c;
                if (listener != null) break;
            }
            if (listener == null) {
                Host.idle(100);
            } else if (listener.getClass().getSimpleName().equals("CardOnTouch")) {
                // a short drag shows where the card goes; then it is put there
                Host.dragBy(card.cardView, 0, -5);
                Host.dragBy(card.cardView, Variables.CARD_X - card.cardView.getTranslationX(), Variables.CARD_Y - card.cardView.getTranslationY());
            } else {
                // the player who asked takes the card the user gives
                Host.drag(card.cardView, activity.shtatatGame.currentPlayer.letratNDore.get(0).cardView);
            }
        }
        Host.idle(5000);
    }
}
