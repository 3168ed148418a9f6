/*
 * Checks the drawer items and the back key of the single-player screen, each on a fresh
 * GameActivity built after Host.reset. Score rows are added with Use.INSTANCE.addScoreItemToList,
 * and the tests expect its four numbers in the p1 to p4 columns. The screen is then read through
 * its views, through dialogs found by tag or as the latest dialog, and through Robolectric's
 * shadows for drawables, toasts and started activities. The back-key tests cover two paths: with
 * no rows, a toast and then a second press; with two rows, a question dialog.
 */
package com.galvivo.katesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvivo.katesh.cards.Card;
import com.galvivo.katesh.cards.Deck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's items and the back key of the single-player screen. */
@RunWith(HostRunner.class)
public class SinglePlayerMenuTest {
    private GameActivity activity;

    @Before
    public void setUp() {
        Host.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Host.idle(500);
    }

    /**
     * Returns the text of the TextView with this id under parent; a view of another type throws a
     * ClassCastException.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreTableListsTheRoundsTotalsAndNames() {
        Use.INSTANCE.addScoreItemToList("Kupat", -10, 2, -20, -4);
        Use.INSTANCE.addScoreItemToList("Shtatat", 32, 4, 8, 16);
        activity.findViewById(R.id.drawer_points).performClick();
        View scores = activity.getSupportFragmentManager().findFragmentByTag("dialog").requireView();
        // One child view per score row.
        assertEquals(2, ((LinearLayout) scores.findViewById(R.id.scv)).getChildCount());
        // The second child of scv is expected to read "1 / Shtatat".
        assertEquals("1 / Shtatat", text(((LinearLayout) scores.findViewById(R.id.scv)).getChildAt(1), R.id.katiNr));
        // Column totals: -10 + 32 = 22 for p1, and -20 + 8 = -12 for p3.
        assertEquals("22", text(scores, R.id.totalP1));
        assertEquals("-12", text(scores, R.id.totalP3));
        assertEquals("Niku", text(scores, R.id.scoreP1NameLbl));
        assertEquals("Ana", text(scores, R.id.scoreP4NameLbl));
        // Mid-match the button does not read "Ok", unlike at the end of a match.
        assertNotEquals("Ok", text(scores, R.id.vazhdoBtn));
    }

    @Test
    public void newGameAfterYesClearsScoresAndPoints() {
        Use.INSTANCE.addScoreItemToList("Kupat", -10, 2, -20, -4);
        ((TextView) activity.findViewById(R.id.topPlayer).findViewById(R.id.piket)).setText("-20");
        activity.findViewById(R.id.drawer_new_game).performClick();
        // The Yes button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(Variables.scoreItemsList.isEmpty());
        // The -20 that p3 got from the row goes back to 0, and so does the top panel's piket.
        assertEquals(0, Variables.p3_score);
        assertEquals("0", text(activity.findViewById(R.id.topPlayer), R.id.piket));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
    }

    @Test
    public void optionsSetModeDirectionAndLookThenStartAgain() {
        Use.INSTANCE.addScoreItemToList("Kupat", -10, 2, -20, -4);
        activity.findViewById(R.id.drawer_options).performClick();
        Host.idle(100);
        View options = ((OptionsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).requireView();
        // Each RadioButton is found by its tag, so these strings must match the tags in the
        // options layout.
        for (String choice : new String[]{"Shtatat", "true", "table_red", "card_back_red", "dark"})
            ((RadioButton) options.findViewWithTag(choice)).setChecked(true);
        options.findViewById(R.id.optionsOk).performClick();
        Host.idle(100);

        assertEquals("Shtatat", Variables.VETEM_LOJA);
        assertTrue(Variables.clockwiseDirection);
        assertEquals(Variables.DARK_BLACK, Variables.card_frontface_bg);
        // Applying the options also throws away the score row added above.
        assertTrue(Variables.scoreItemsList.isEmpty());
        // getCreatedFromResId tells which drawable resource the background was loaded from.
        assertEquals(R.drawable.table_red, shadowOf(activity.findViewById(R.id.main_bg).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.card_back_red, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.as_kup)).getDrawable()).getCreatedFromResId());
        assertEquals("Shtatat", text(activity.findViewById(R.id.main_bg), R.id.gameTypeHeader));
    }

    @Test
    public void exitAsksFirstAndTheBackKeyWantsASecondPress() {
        activity.findViewById(R.id.drawer_exit).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.close_game), ((TextView) exit.findViewById(R.id.title)).getText().toString());
        // "No" closes the dialog and leaves the activity running.
        exit.findViewById(R.id.btnNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // With no score rows, the first press only shows a toast, and the second press finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromTheSecondRoundTheBackKeyAsksToExit() {
        Use.INSTANCE.addScoreItemToList("Kupat", -10, 2, -20, -4);
        Use.INSTANCE.addScoreItemToList("Shtatat", 32, 4, 8, 16);
        // A full press of the back key, down then up, sent through dispatchKeyEvent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exitGameQuestion), ((TextView) exit.findViewById(R.id.textViewTitle)).getText().toString());
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeAdsOpensTheStoreOrElseTheWebPage() {
        activity.findViewById(R.id.drawer_remove_ads).performClick();
        // The first click opens the market link, which Robolectric records without checking that
        // any app can take it.
        assertEquals(Uri.parse("market://details?id=com.galvivo.katesh.paid"), shadowOf(activity).getNextStartedActivity().getData());

        // no app takes market links: the web page opens
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, an intent that no activity resolves makes startActivity throw.
        // Only this web intent is given a resolver, so the second click must fall back to it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galvivo.katesh.paid"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.drawer_remove_ads).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void testTableSwapsAndRemovesCardsDealsAgainAndLogsTheComputerPlayers() {
        activity.findViewById(R.id.drawer_test).performClick();
        Host.idle(500);
        TestGame test = activity.testGame;
        Card mine = test.humanPlayer.letratNDore.get(0);
        Card right = test.djathtasPlayer.letratNDore.get(0);
        // Clicking p0 and then d0 picks the first card of the human and of the right player, and
        // the two cards are swapped.
        activity.findViewById(R.id.p0).performClick();
        activity.findViewById(R.id.d0).performClick();
        assertTrue(test.humanPlayer.letratNDore.contains(right));
        assertTrue(test.djathtasPlayer.letratNDore.contains(mine));

        // After this click, clicking a card removes it from its hand.
        activity.findViewById(R.id.test_remove_cards).performClick();
        // The card is read from the view's tag before the click removes it.
        Card left = (Card) activity.findViewById(R.id.m0).getTag();
        activity.findViewById(R.id.m0).performClick();
        assertFalse(test.majtasPlayer.letratNDore.contains(left));
        // The 13 dealt cards less the one removed.
        assertEquals(12, test.majtasPlayer.letratNDore.size());

        activity.findViewById(R.id.test_new_game).performClick();
        Host.idle(500);
        assertEquals(13, test.majtasPlayer.letratNDore.size());
        activity.findViewById(R.id.test_start).performClick();
        Host.idle(500);
        // The round opens with gameStartCard, so when the human holds it, the test plays it by
        // dragging it onto ghost_posht.
        if (test.humanPlayer.letratNDore.contains(Deck.gameStartCard))
            Host.drag(Deck.gameStartCard.cardView, activity.findViewById(R.id.ghost_posht));
        Host.idle(5000);
        // After the computer players' turns, the log has rows and its label no longer reads "Log".
        assertTrue(((LinearLayout) activity.findViewById(R.id.log)).getChildCount() > 0);
        assertNotEquals("Log", text(activity.findViewById(R.id.test_bg), R.id.logTxt));
    }

    @Test
    public void thePlayGamesPlayerIsShownOnTheMenuAvatar() {
        // The menu avatar is expected to show "Lojtari" as its name.
        assertEquals("Lojtari", text(activity.findViewById(R.id.my_avatar), R.id.avatarName));
    }
}
