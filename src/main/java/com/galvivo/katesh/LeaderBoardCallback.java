/*
 * Passes a score on; Variables holds one as leaderBoardCallback.
 */
package com.galvivo.katesh;

public interface LeaderBoardCallback {
    void submitScore(int score);
}
