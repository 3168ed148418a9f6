// Stand-in for Firebase Realtime Database's ValueEventListener: in-memory, see stubs/README note in the project README.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
