// A small working in-memory replacement of the Firebase Realtime Database client for this project (no server),
// written from the app's calls: only the members the app uses.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each builder method returns a new immutable Query over FirebaseDatabase's in-process tree,
 * read() filters that tree on demand, and each listener is a callback registered through db.watch
 * that reruns after every write and posts its results to the main looper.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Object start, end;
    private final int limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Object start, Object end, int limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    public Query orderByChild(@NonNull String child) {
        return new Query(db, path, child, start, end, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, value, limit);
    }

    public Query equalTo(boolean value) {
        return new Query(db, path, orderBy, value, value, limit);
    }

    public Query equalTo(double value) {
        return new Query(db, path, orderBy, value, value, limit);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end, limit);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value, limit);
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, start, end, limit);
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(ref(), read());
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    // Called back now and after every write that changes what this query sees.
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        Object[] last = {new Object()};
        db.watch(listener, () -> {
            Object now = read();
            if (Objects.equals(now, last[0])) return;
            last[0] = now;
            DataSnapshot snapshot = new DataSnapshot(ref(), now);
            FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
        });
        return listener;
    }

    // onChildAdded for every child now, then added, changed and removed children after each write.
    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        Map<?, ?>[] last = {Map.of()};
        // Unlike the real client, this stub never calls onChildMoved, even when a write changes
        // the order of an orderByChild query's children.
        db.watch(listener, () -> {
            Object value = read();
            Map<?, ?> now = value instanceof Map ? (Map<?, ?>) value : Map.of();
            for (Map.Entry<?, ?> e : last[0].entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(ref().child((String) e.getKey()), e.getValue());
                    FirebaseDatabase.post(() -> listener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> e : now.entrySet()) {
                String key = (String) e.getKey(), before = previous;
                DataSnapshot snapshot = new DataSnapshot(ref().child(key), e.getValue());
                if (!last[0].containsKey(key)) FirebaseDatabase.post(() -> listener.onChildAdded(snapshot, before));
                else if (!e.getValue().equals(last[0].get(key))) FirebaseDatabase.post(() -> listener.onChildChanged(snapshot, before));
                previous = key;
            }
            last[0] = now;
        });
        return listener;
    }

    /**
     * db.unwatch drops this listener from every location it was added to, whereas the real client
     * removes it only from this query's location.
     */
    public void removeEventListener(@NonNull ValueEventListener listener) {
        db.unwatch(listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        db.unwatch(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    // What the query sees: the node itself for a plain reference, else its children filtered,
    // ordered and limited, kept in that order (null when none is left).
    Object read() {
        Object node = db.get(path);
        if (orderBy == null && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            children.removeIf(e -> start != null && compare(sortValue(e), start) < 0 || end != null && compare(sortValue(e), end) > 0);
            children.sort(Comparator.comparing(this::sortValue, Query::compare)); // stable: ties stay in key order
        }
        if (limit > 0 && children.size() > limit) children = children.subList(children.size() - limit, children.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    // Firebase's order of values: null, false, true, numbers, strings, then objects.
    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
