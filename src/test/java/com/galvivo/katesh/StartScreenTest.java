/*
 * Checks the start screen of a fresh GameActivity after Use.INSTANCE.resetScores: the four player
 * names, a blue back on every card view, the green table, the Kupat header, round counter 1 and
 * the visible start button.
 */
package com.galvivo.katesh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class StartScreenTest {

    @Test
    public void startScreenShowsTableAvatarsCardBacksAndStartButton() {
        Use.INSTANCE.resetScores();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        assertEquals("Berti", ((TextView) activity.findViewById(R.id.topPlayer).findViewById(R.id.emri)).getText().toString());
        assertEquals("Niku", ((TextView) activity.findViewById(R.id.bottomPlayer).findViewById(R.id.emri)).getText().toString());
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.leftPlayer).findViewById(R.id.emri)).getText().toString());
        assertEquals("Mondi", ((TextView) activity.findViewById(R.id.rightPlayer).findViewById(R.id.emri)).getText().toString());
        for (Card c : new Deck().allCards) {
            // Each card's view id is its vlera and lulja joined by an underscore and lowercased;
            // an unknown name makes getIdentifier return 0, and the test then fails.
            ImageView view = activity.findViewById(activity.getResources().getIdentifier((c.vlera + "_" + c.lulja).toLowerCase(), "id", activity.getPackageName()));
            // Every card view shows a back, because no cards have been dealt yet.
            assertEquals(R.drawable.card_back_blue, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        assertEquals(R.drawable.table_green, shadowOf(activity.findViewById(R.id.main_bg).getBackground()).getCreatedFromResId());
        assertEquals("Kupat", ((TextView) activity.findViewById(R.id.gameTypeHeader)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.kati)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
    }
}
