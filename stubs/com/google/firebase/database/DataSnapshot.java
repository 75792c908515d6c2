// A small working in-memory replacement of the Firebase Realtime Database client for this project (no server),
// written from the app's calls: only the members the app uses.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    // String, Long, Double, Boolean, or a HashMap of the children's values; null when absent.
    @Nullable
    public Object getValue() {
        return plain(value);
    }

    // Converts as the real client does: numbers between number types, anything else only to its own type.
    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        if (value == null) return null;
        Object out = null;
        if (valueType == String.class && value instanceof String) out = value;
        if ((valueType == Boolean.class || valueType == boolean.class) && value instanceof Boolean) out = value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (valueType == Double.class || valueType == double.class) out = n.doubleValue();
            if (valueType == Long.class || valueType == long.class) out = n.longValue();
            if ((valueType == Integer.class || valueType == int.class) && Math.abs(n.doubleValue()) <= Integer.MAX_VALUE) out = n.intValue();
        }
        if (out == null) throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + valueType.getSimpleName());
        return (T) out;
    }

    public boolean exists() {
        return value != null;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        Object node = value;
        for (String key : FirebaseDatabase.split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return new DataSnapshot(ref.child(path), node);
    }

    // In key order, or in the query's order for a query's snapshot.
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }
}
