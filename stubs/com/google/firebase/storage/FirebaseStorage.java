// Stand-in for Firebase Storage's FirebaseStorage: in-memory, see stubs/README note in the project README.
package com.google.firebase.storage;

/** Hands out references only; the stand-in stores no files. */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference("").child(path);
    }
}
