// Stand-in for the Firebase Auth client's PhoneAuthProvider, written from this app's calls.
// No SMS can be sent here: verifyPhoneNumber makes a random 6-digit code, writes it to the log
// (tag "FirebaseAuth") as the SMS would carry it, and calls onCodeSent on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public class PhoneAuthProvider {

    private static final SecureRandom RANDOM = new SecureRandom();

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        String id = UUID.randomUUID().toString();
        options.auth.codeSent(id, options.phoneNumber, code);
        Log.i("FirebaseAuth", "SMS to " + options.phoneNumber + ": code " + code + " (verification id " + id + ")");
        new Handler(Looper.getMainLooper()).post(() -> options.callbacks.onCodeSent(id, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
