// Stand-in for the Firebase Auth client's PhoneAuthCredential, written from this app's calls:
// a verification id and the code the user typed, made by PhoneAuthProvider.getCredential.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
