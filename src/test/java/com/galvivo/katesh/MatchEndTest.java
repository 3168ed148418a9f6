/*
 * Plays the tenth round of a single-player match and checks what ending the match does: the
 * placings in the winner dialog, the bottom player's placing points sent both to the Play Games
 * leaderboard and to the user's Firebase record, and the reset that follows. Nine score rows are
 * added directly, so the round played by ShtatatRoundTest.playRound is the tenth. A starting value
 * of 10 is stored first, so the database check can show that the points were added rather than
 * written over.
 */
package com.galvivo.katesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(HostRunner.class)
public class MatchEndTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void theTenthRoundEndsTheMatchWithPlacingsAndTheBottomPlayersPointsSubmitted() {
        // The next line reads the current user straight away, so the sign-in must have taken
        // effect by then.
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/singlePlayerScore").setValue(10);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Host.idle(500);
        // Nine rows, Kupat for even i and Shtatat for odd i; for i = 8 the row is Kupat with 24,
        // -8, 5 and -20. The played round makes the tenth.
        for (int i = 0; i < 9; i++) Use.INSTANCE.addScoreItemToList(i % 2 == 0 ? "Kupat" : "Shtatat", 3 * i, -i, 5, -20);
        ShtatatRoundTest.playRound(activity);

        // placings of the default mode are worth 16, 32, 64 and 128 points
        List<Integer> totals = new ArrayList<>(List.of(Variables.p1_score, Variables.p2_score, Variables.p3_score, Variables.p4_score));
        Collections.sort(totals);
        // In the ascending totals the user's p1 score sits at index 0 to 3, so 2^(4 + index) gives
        // 16 for last and 128 for first; on a tie indexOf finds the first equal value, which is
        // the lower placing.
        int bottomPoints = (int) Math.pow(2, 4 + totals.indexOf(Variables.p1_score));
        AlertDialog winner = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(128), ((TextView) winner.findViewById(R.id.first_place)).getText().toString());
        assertEquals(String.valueOf(16), ((TextView) winner.findViewById(R.id.fourth_place)).getText().toString());

        Host.idle(1000);
        // A one-element array, because the listener lambda can change only the contents of an
        // effectively final local.
        long[] leaderboard = new long[1];
        Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                .loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_peskac_vetem), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(data -> leaderboard[0] = data.get().getRawScore());
        Host.idle(100);
        assertEquals(bottomPoints, leaderboard[0]);
        // The stored 10 plus the placing points, for example 10 + 64 = 74 when the user's total is
        // second highest.
        assertEquals(10L + bottomPoints, Host.dbValue("users/" + uid + "/singlePlayerScore"));

        winner.findViewById(R.id.okBtnWinnerDialog).performClick();
        Host.idle(500);
        ScoreDialogFragment scores = (ScoreDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // At the end of a match the table's button reads "Ok"; SinglePlayerMenuTest expects other
        // text mid-match.
        assertEquals("Ok", ((TextView) scores.requireView().findViewById(R.id.vazhdoBtn)).getText().toString());
        // closed with the back key, the table leads on to the next match
        scores.requireDialog().onBackPressed();
        Host.idle(500);
        // The next match starts with no rows, the start button shown and the round counter back at
        // 1.
        assertTrue(Variables.scoreItemsList.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.kati)).getText().toString());
    }
}
