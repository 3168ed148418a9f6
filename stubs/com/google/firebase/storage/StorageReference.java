// Stand-in for Firebase Storage's StorageReference: in-memory, see stubs/README note in the project README.
package com.google.firebase.storage;

/** A path in the stand-in bucket, which holds no files. */
public class StorageReference {
    private final String path; // "" for the root, otherwise "/a/b"

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) child.append('/').append(part);
        }
        return new StorageReference(child.toString());
    }

    /** "/a/b", or "/" for the root. */
    public String getPath() {
        return path.isEmpty() ? "/" : path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return "gs://stand-in.appspot.local" + getPath();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && path.equals(((StorageReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
