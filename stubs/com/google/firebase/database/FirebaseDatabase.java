// Stand-in for Firebase Realtime Database's FirebaseDatabase: in-memory, see stubs/README note in the project README.
// Holds the data tree and the registered listeners; events are posted to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The whole database: null, a leaf value or a Map<String, Object>; never holds empty maps. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    /** "a//b/c/" -> [a, b, c] */
    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return Collections.unmodifiableList(parts);
    }

    /** The stored node at a path (not a copy: callers must not modify it). */
    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Replaces the node at path with a tree value (null removes it) and posts the resulting events. */
    void write(List<String> path, Object treeValue) {
        root = put(root, path, 0, treeValue);
        List<Registration> affected = new ArrayList<>(registrations);
        affected.sort(Comparator.comparing(r -> r.child == null)); // child events before value events, as in Firebase
        for (Registration r : affected) {
            if (r.single || !related(r.query.path, path)) continue;
            Object view = r.query.view();
            if (Objects.equals(view, r.lastView)) continue;
            Object old = r.lastView;
            r.lastView = view;
            if (r.child != null) {
                postChildEvents(r, children(old), children(view));
            } else {
                DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), view);
                post(r, () -> r.value.onDataChange(snapshot));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        if (!(node instanceof Map)) {
            if (value == null) return node; // nothing to remove below a leaf or missing node
            node = new HashMap<String, Object>();
        }
        Map<String, Object> map = (Map<String, Object>) node;
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** True when one path is a prefix of the other. */
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    void addListener(Query query, ValueEventListener value, ChildEventListener child, boolean single) {
        Registration r = new Registration(query, value, child, single);
        r.lastView = query.view();
        registrations.add(r);
        if (child != null) {
            postChildEvents(r, Collections.emptyMap(), children(r.lastView));
        } else {
            DataSnapshot snapshot = new DataSnapshot(query.getRef(), r.lastView);
            post(r, () -> {
                if (single) {
                    r.active = false;
                    registrations.remove(r);
                }
                value.onDataChange(snapshot);
            });
        }
    }

    /**
     * Removes registrations of the listener made with the same query; removing through a plain
     * location also removes the listener from every query on that location.
     */
    void removeListener(Query query, ValueEventListener value, ChildEventListener child) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            boolean sameListener = (value != null && r.value == value) || (child != null && r.child == child);
            boolean sameQuery = r.query.sameSpec(query) || (query.isDefault() && r.query.path.equals(query.path));
            if (sameListener && sameQuery) {
                r.active = false;
                it.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object view) {
        return view instanceof Map ? (Map<String, Object>) view : Collections.emptyMap();
    }

    /** Posts removed / added / changed events for the difference between two ordered child maps. */
    private void postChildEvents(Registration r, Map<String, Object> before, Map<String, Object> after) {
        DatabaseReference ref = r.query.getRef();
        List<Runnable> events = new ArrayList<>();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                DataSnapshot gone = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(() -> r.child.onChildRemoved(gone));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            String previousKey = previous;
            if (!before.containsKey(e.getKey())) {
                events.add(() -> r.child.onChildAdded(snapshot, previousKey));
            } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                events.add(() -> r.child.onChildChanged(snapshot, previousKey));
            }
            previous = e.getKey();
        }
        if (events.isEmpty()) return;
        post(r, () -> {
            for (Runnable event : events) {
                if (r.active) event.run();
            }
        });
    }

    /** Runs the event later on the main thread, unless the listener has been removed by then. */
    private static void post(Registration r, Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) event.run();
        });
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value; // exactly one of value / child is set
        final ChildEventListener child;
        final boolean single;
        boolean active = true;
        Object lastView; // what the listener was last told about (Query.view())

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean single) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.single = single;
        }
    }
}
