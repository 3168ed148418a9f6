// Stand-in for Google Sign-In's account: the local player of this device.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    static final String LOCAL_PLAYER_ID = "local-player";
    static final String LOCAL_PLAYER_NAME = "Lojtari";

    private final String id, displayName;

    GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
