// Stand-in for the Firebase Auth client's FirebaseUser, written from this app's calls: the user
// the sign-in stand-in (FirebaseAuth) signs in.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
