// A small working in-memory replacement of the Firebase Realtime Database client for this project (no server),
// written from the app's calls: only the members the app uses.
package com.google.firebase.database;

// The app only receives it in onCancelled and reads nothing from it. The in-memory tree has no
// permissions and no network, so no read is ever cancelled and none is made.
public class DatabaseError {

    private DatabaseError() {
    }
}
