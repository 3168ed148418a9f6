// Stand-in for Firebase Realtime Database's Transaction: in-memory, see stubs/README note in the project README.
package com.google.firebase.database;

/**
 * Builds handler results: success wraps the replacement MutableData, while abort gives no data and
 * isSuccess false.
 */
public class Transaction {
    private Transaction() {}

    public static Result success(MutableData resultData) {
        return new Result(true, resultData);
    }

    public static Result abort() {
        return new Result(false, null);
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean success;
        private final MutableData data;

        private Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }

        public boolean isSuccess() {
            return success;
        }

        MutableData getData() {
            return data;
        }
    }
}
