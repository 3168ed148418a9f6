// Stand-in for a Play Games player. The local player has no icon image.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String playerId, displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return null;
    }
}
