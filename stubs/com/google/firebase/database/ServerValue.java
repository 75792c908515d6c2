// A small working in-memory replacement of the Firebase Realtime Database client for this project (no server),
// written from the app's calls: only the members the app uses.
package com.google.firebase.database;

import java.util.Map;

public class ServerValue {

    // The same placeholder the real client sends; a write resolves it against the stored number (missing = 0).
    public static Object increment(long delta) {
        return Map.of(".sv", Map.of("increment", delta));
    }

    public static Object increment(double delta) {
        return Map.of(".sv", Map.of("increment", delta));
    }
}
