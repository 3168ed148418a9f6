// Stand-in for Firebase Auth's FirebaseUser: in-memory, see stubs/README note in the project README.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Unlike Firebase's signed ID tokens, tokens here are the uid plus a fixed prefix, and
 * forceRefresh is ignored.
 */
public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("stand-in-token." + uid, anonymous ? "anonymous" : "password"));
    }
}
