// Stand-in for Play Games' leaderboards client: scores live in memory, one per leaderboard and
// player; a submitted score replaces the stored one only when it is higher, as on the service.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> scores = new HashMap<>();
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    private String key(String leaderboardId) {
        return leaderboardId + "/" + account.getId();
    }

    /** The player's score, or a null score when the player has none on that leaderboard yet. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        Long score = scores.get(key(leaderboardId));
        return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        Long old = scores.get(key(leaderboardId));
        if (old == null || score > old) scores.put(key(leaderboardId), score);
        return Tasks.forResult(new ScoreSubmissionData(leaderboardId, account.getId()));
    }
}
