// Stand-in for Firebase Realtime Database's DatabaseReference: in-memory, see stubs/README note in the project README.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A location in the database; writes change the tree at once and post listener events. */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCounter;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, Collections.unmodifiableList(childPath));
    }

    /**
     * A child with a new 20-character key: 8 characters of time then 12 of a counter, in an
     * alphabet that sorts like ASCII, so keys made later sort later.
     */
    public DatabaseReference push() {
        long time = Math.max(System.currentTimeMillis(), lastPushTime);
        lastPushTime = time;
        long count = pushCounter++;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, time /= 64) id[i] = PUSH_CHARS.charAt((int) (time % 64));
        for (int i = 19; i >= 8; i--, count /= 64) id[i] = PUSH_CHARS.charAt((int) (count % 64));
        return child(new String(id));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.subList(0, path.size() - 1));
    }

    public Task<Void> setValue(Object value) {
        db.write(path, ValueMapper.toTree(value));
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Runs the handler later on the main thread against the then-current value; fireLocalEvents is ignored.
     * A write the handler itself makes at this location overrides the transaction, as in Firebase,
     * where that set is applied after the transaction and aborts it.
     */
    public void runTransaction(Transaction.Handler handler, boolean fireLocalEvents) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object before = ValueMapper.copy(db.get(path));
            MutableData current = new MutableData(ValueMapper.copy(before));
            Transaction.Result result = handler.doTransaction(current);
            boolean overridden = !Objects.equals(before, db.get(path));
            if (result.isSuccess() && !overridden) {
                MutableData data = result.getData() != null ? result.getData() : current;
                db.write(path, ValueMapper.copy(data.value));
            }
            DatabaseError error = overridden ? new DatabaseError(-9, "The transaction was overridden by a subsequent set") : null;
            handler.onComplete(error, result.isSuccess() && !overridden, new DataSnapshot(this, view()));
        });
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder("https://stand-in.firebaseio.local");
        for (String key : path) url.append('/').append(key);
        return url.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && path.equals(((DatabaseReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
