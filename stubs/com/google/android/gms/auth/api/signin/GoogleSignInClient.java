// Stand-in for Google Sign-In's client: the silent sign-in of this device's local player.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastSignedInAccount == null)
            GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(GoogleSignInAccount.LOCAL_PLAYER_ID, GoogleSignInAccount.LOCAL_PLAYER_NAME);
        return Tasks.forResult(GoogleSignIn.lastSignedInAccount);
    }
}
