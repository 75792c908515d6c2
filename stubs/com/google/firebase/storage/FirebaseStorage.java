// Stand-in for the Firebase Storage client (FirebaseStorage), written from this app's calls: the
// bucket is a local folder, "firebase-storage" in the app's files dir.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    // The real client takes its context from the app it is set up with; this one asks the
    // running process for its Application.
    static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static File folder() {
        return new File(context().getFilesDir(), "firebase-storage");
    }
}
