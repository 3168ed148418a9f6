/*
 * Holds what an online match shares: the activity, my user id, the game id, a callback that resets
 * the avatars' points, and the table. It also holds the four players by screen position, which
 * MultiplayerGame fills from the table's seats.
 */
package com.galvivo.katesh.multiplayer;

import androidx.appcompat.app.AppCompatActivity;

import com.galvivo.katesh.Callback;
import com.galvivo.katesh.firebase.models.GameTable;

public class MultiPlayerVariables {
    /**
     * Private with a getter, so Kotlin code reads it as vars.activity.
     */
    private final AppCompatActivity activity;
    public final String myPlayerId;
    public final String gameID;
    public final Callback resetAvatarPoints;
    public final GameTable table;
    /**
     * Set by MultiplayerGame: myPlayer is always the bottom seat, and the others follow around the
     * table from it.
     */
    public PeskacOnlinePlayer myPlayer, rightPlayer, topPlayer, leftPlayer;

    public MultiPlayerVariables(AppCompatActivity activity, String myPlayerId, String gameID, Callback resetAvatarPoints, GameTable table) {
        this.activity = activity;
        this.myPlayerId = myPlayerId;
        this.gameID = gameID;
        this.resetAvatarPoints = resetAvatarPoints;
        this.table = table;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }
}
