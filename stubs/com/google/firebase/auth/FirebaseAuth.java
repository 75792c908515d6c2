// Stand-in for the Firebase Auth client (FirebaseAuth), written from this app's calls: a plain
// phone sign-in. PhoneAuthProvider.verifyPhoneNumber records the code it "sent" for each
// verification id; signInWithCredential succeeds only with that id's code.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // verification id -> {phone number, code}
    private final Map<String, String[]> sent = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    synchronized void codeSent(String verificationId, String phoneNumber, String code) {
        sent.put(verificationId, new String[]{phoneNumber, code});
    }

    public synchronized Task<FirebaseUser> signInWithCredential(PhoneAuthCredential credential) {
        String[] phoneAndCode = sent.get(credential.verificationId);
        if (phoneAndCode == null || !phoneAndCode[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        // One uid per phone number, as the real service keeps one account per number.
        String uid = UUID.nameUUIDFromBytes(phoneAndCode[0].getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid);
        return Tasks.forResult(currentUser);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
