// Stand-in for Firebase Realtime Database's Query: in-memory, see stubs/README note in the project README.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** An immutable view on a location: optional ordering by a child, filters and a limit. */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderChild; // null: ordered by key
    private final String equalTo;
    private final Double endAt;
    private final Integer limit;

    Query(FirebaseDatabase db, List<String> path, String orderChild, String equalTo, Double endAt, Integer limit) {
        this.db = db;
        this.path = path;
        this.orderChild = orderChild;
        this.equalTo = equalTo;
        this.endAt = endAt;
        this.limit = limit;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener, null);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(this, null, listener);
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, equalTo, endAt, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderChild, value, endAt, limit);
    }

    public Query endAt(double value) {
        return new Query(db, path, orderChild, equalTo, value, limit);
    }

    public Query limitToLast(int count) {
        return new Query(db, path, orderChild, equalTo, endAt, count);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** True for a plain location without ordering, filters or limit. */
    boolean isDefault() {
        return orderChild == null && equalTo == null && endAt == null && limit == null;
    }

    boolean sameSpec(Query other) {
        return path.equals(other.path) && Objects.equals(orderChild, other.orderChild)
                && Objects.equals(equalTo, other.equalTo) && Objects.equals(endAt, other.endAt)
                && Objects.equals(limit, other.limit);
    }

    /**
     * What this query shows now, as an ordered copy: the node itself for a plain location,
     * otherwise a map of the matching children in query order (null when nothing matches).
     */
    @SuppressWarnings("unchecked")
    Object view() {
        Object node = db.get(path);
        if (isDefault()) return sorted(node);
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        entries.sort((a, b) -> {
            int c = orderChild == null ? 0 : compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
        });
        entries.removeIf(e -> (equalTo != null && !equalTo.equals(sortValue(e)))
                || (endAt != null && compareValues(sortValue(e), endAt) > 0));
        int from = limit == null ? 0 : Math.max(0, entries.size() - limit);
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries.subList(from, entries.size())) {
            out.put(e.getKey(), sorted(e.getValue()));
        }
        return out.isEmpty() ? null : out;
    }

    /** The value a child is ordered and filtered by: its key, or the value at orderChild inside it. */
    private Object sortValue(Map.Entry<String, Object> child) {
        if (orderChild == null) return child.getKey();
        Object v = child.getValue();
        for (String part : FirebaseDatabase.split(orderChild)) {
            v = v instanceof Map ? ((Map<?, ?>) v).get(part) : null;
        }
        return v;
    }

    /** Firebase value order: missing, false, true, numbers, strings, maps. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) return c;
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** Firebase key order: 32-bit integer keys first (numerically), then the rest lexicographically. */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null || ib != null) return ia != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9]\\d{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (Integer) (int) n : null;
    }

    /** Copy of a tree value whose maps iterate in key order. */
    @SuppressWarnings("unchecked")
    static Object sorted(Object v) {
        if (!(v instanceof Map)) return v;
        List<String> keys = new ArrayList<>(((Map<String, Object>) v).keySet());
        keys.sort(Query::compareKeys);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, sorted(((Map<String, Object>) v).get(k)));
        return out;
    }
}
