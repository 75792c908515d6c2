// A small working in-memory replacement of the Firebase Realtime Database client for this project (no server),
// written from the app's calls: only the members the app uses.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// One JSON tree per process, whatever URL is given. Nodes are String, Long, Double, Boolean or a
// TreeMap of children in key order; a stored map is never changed in place (a write copies the maps
// along its path), so snapshots can keep the nodes they were made from.
public class FirebaseDatabase {

    private static FirebaseDatabase INSTANCE;

    // Keys that are 32-bit integers come first in numeric order, then the others as strings, as in Firebase.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private Object root;
    private final List<Map.Entry<Object, Runnable>> watchers = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (INSTANCE == null) INSTANCE = new FirebaseDatabase();
        return INSTANCE;
    }

    public static FirebaseDatabase getInstance(String url) {
        return getInstance();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    // Applies the writes (path -> value) as one update, tells the watchers, and completes the task afterwards.
    synchronized Task<Void> write(Map<List<String>, Object> writes) {
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            root = with(root, w.getKey(), 0, normalize(w.getValue(), get(w.getKey())));
        }
        for (Map.Entry<Object, Runnable> watcher : new ArrayList<>(watchers)) watcher.getValue().run();
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    synchronized void watch(Object listener, Runnable watcher) {
        watcher.run();
        watchers.add(Map.entry(listener, watcher));
    }

    synchronized void unwatch(Object listener) {
        watchers.removeIf(watcher -> watcher.getKey() == listener);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = with(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    // Stored form of a written value: numbers as Long (whole) or Double, maps as TreeMaps without
    // empty children, ServerValue.increment added to the number stored there.
    private static Object normalize(Object value, Object current) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.containsKey(".sv")) {
                Number by = (Number) ((Map<?, ?>) map.get(".sv")).get("increment");
                Number now = current instanceof Number ? (Number) current : 0L;
                if (now instanceof Long && by instanceof Long) return now.longValue() + by.longValue();
                return normalize(now.doubleValue() + by.doubleValue(), null);
            }
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = String.valueOf(e.getKey());
                Object child = normalize(e.getValue(), current instanceof Map ? ((Map<?, ?>) current).get(key) : null);
                if (child != null) out.put(key, child);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return (double) (long) d == d ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        return value;
    }

    private static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }
}
