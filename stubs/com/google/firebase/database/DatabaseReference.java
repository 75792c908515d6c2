// A small working in-memory replacement of the Firebase Realtime Database client for this project (no server),
// written from the app's calls: only the members the app uses.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null, 0);
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, childPath);
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, value);
        return db.write(writes);
    }

    // Each key may be a path below this location.
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(child(e.getKey()).path, e.getValue());
        return db.write(writes);
    }

    // A new child with a unique key that sorts after every earlier one: 8 characters of the time in
    // milliseconds, 4 of a counter within the same millisecond, 8 random ones.
    @NonNull
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        int count;
        synchronized (DatabaseReference.class) {
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            count = pushCount;
        }
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) (now >>> (6 * i)) & 63));
        for (int i = 3; i >= 0; i--) key.append(PUSH_CHARS.charAt((count >>> (6 * i)) & 63));
        for (int i = 0; i < 8; i++) key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        return child(key.toString());
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
