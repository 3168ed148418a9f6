// Stand-in for Firebase Auth's AuthResult: in-memory, see stubs/README note in the project README.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
