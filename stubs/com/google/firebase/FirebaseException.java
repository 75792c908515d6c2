// Stand-in for com.google.firebase.FirebaseException from the Firebase client libraries, which
// Maven Central does not serve: the failure the sign-in and storage stand-ins report.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
