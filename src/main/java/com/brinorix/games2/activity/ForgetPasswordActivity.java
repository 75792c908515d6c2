/*
 * Walks a user through resetting a password on one screen in three stages: phone entry, OTP entry
 * and new-password entry. The send button checks the number under "USERS LIST" in Firebase
 * Realtime Database, then asks Firebase phone auth to text a code. onCodeSent stores the
 * verification id, which VERIFY_CODE later pairs with the typed code. Once signInWithCredential
 * succeeds, the reset card appears. The reset button then writes the new password under
 * "USERS/<phone>/PASSWORD", saves a logged-in flag and the phone number in shared preferences, and
 * opens MainActivity. sPhone is shared by every stage.
 */
package com.brinorix.games2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;

import java.util.concurrent.TimeUnit;

public class ForgetPasswordActivity extends AppCompatActivity {

    EditText ET_PHONE, ET_OTP, ET_PASSWORD;
    CardView BTN_SEND_OTP, BTN_VERIFY, BTN_RESET, MAIN_CONTAINER;
    ConstraintLayout PROGRESS, CARD_OTP, CARD_RESET;

    TextView TXT_PHONE;
    FirebaseAuth AUTH;
    DatabaseReference ROOT;

    /**
     * sPhone and VERIFICATION_ID start empty, not null. sPhone is set on each send click and is
     * the database key for both the user check and the password write. VERIFICATION_ID is filled
     * only by onCodeSent, so a verify that runs before a code was sent passes whatever id was last
     * stored.
     */
    String sPhone = "", sOTP, sPass, VERIFICATION_ID = "";

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // Lays the content out behind the status bar; the next two lines clear the translucent
        // flag and make the bar transparent so the layout's own background shows through.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(ForgetPasswordActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init() {
        AUTH = FirebaseAuth.getInstance();
        ET_PHONE = findViewById(R.id.ET_PHONE);
        BTN_SEND_OTP = findViewById(R.id.BTN_SEND_OTP);
        PROGRESS = findViewById(R.id.PROGRESS);
        CARD_OTP = findViewById(R.id.CARD_OTP);
        TXT_PHONE = findViewById(R.id.TXT_PHONE);
        MAIN_CONTAINER = findViewById(R.id.MAIN_CONTAINER);
        BTN_VERIFY = findViewById(R.id.BTN_VERIFY_OTP);
        ET_OTP = findViewById(R.id.ET_OTP);
        CARD_RESET = findViewById(R.id.CARD_RESET);
        ET_PASSWORD = findViewById(R.id.ET_REFER);
        BTN_RESET = findViewById(R.id.BTN_RESET);
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        // Start state: only the phone container is visible, and the OTP and reset cards stay
        // hidden until the async callback of their step reveals them.
        MAIN_CONTAINER.setVisibility(View.VISIBLE);
        CARD_OTP.setVisibility(View.GONE);
        PROGRESS.setVisibility(View.GONE);
        CARD_RESET.setVisibility(View.GONE);

        onClick();
    }

    public void onClick() {
        BTN_SEND_OTP.setOnClickListener(v -> {
            sPhone = ET_PHONE.getText().toString();
            if (sPhone.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please enter phone number!", Toast.LENGTH_SHORT).show();
            } else if (sPhone.length() != 10) {
                Toast.makeText(getApplicationContext(), "Enter 10 digit valid phone number", Toast.LENGTH_SHORT).show();
            } else {
                // The spinner stays up across CHECK_USER and SEND_OTP; the failure branches there
                // and onCodeSent are what hide it again.
                PROGRESS.setVisibility(View.VISIBLE);
                CHECK_USER();
            }
        });

        BTN_VERIFY.setOnClickListener(v -> {
            sOTP = ET_OTP.getText().toString();
            if (sOTP.isEmpty()) {
                Toast.makeText(ForgetPasswordActivity.this, "Enter OTP!", Toast.LENGTH_SHORT).show();
            } else {
                VERIFY_CODE(sOTP);
            }
        });

        BTN_RESET.setOnClickListener(v -> {
            sPass = ET_PASSWORD.getText().toString();
            if (sPass.isEmpty()) {
                Toast.makeText(ForgetPasswordActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
            } else {
                // Overwrites the PASSWORD child of the user record keyed by sPhone, as last set by
                // the send button, with the typed string.
                ROOT.child("USERS").child(sPhone).child("PASSWORD").setValue(sPass).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // failures are reported by the failure listener
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // On success the user is treated as logged in. "AUTH" and "USERNAME" are
                        // written to the "BRINORIX_GAMES" preferences with apply, which saves
                        // asynchronously, before MainActivity starts.
                        SharedPreferences.Editor editor = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).edit();
                        editor.putString("AUTH", "true");
                        editor.putString("USERNAME", sPhone);
                        editor.apply();
                        Toast.makeText(getApplicationContext(), "Password Reset Successfully", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                        // Removing this screen means back from MainActivity does not return to the
                        // reset flow.
                        finish();
                    }
                }).addOnFailureListener(e -> {
                    Toast.makeText(ForgetPasswordActivity.this, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    public void CHECK_USER() {
        // Reads the number's entry under "USERS LIST" once; whether that child exists is the only
        // test for the account, so an OTP is sent only for known numbers.
        ROOT.child("USERS LIST").child(sPhone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    SEND_OTP();
                } else {
                    PROGRESS.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "User does not exist!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                PROGRESS.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void SEND_OTP() {
        // The check is bound to this activity and times out after 60 seconds; the stored 10 digits
        // are sent with "+91" in front of them.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(AUTH)
                .setPhoneNumber("+91" + sPhone)       // Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                .setActivity(this)                 // Activity (for callback binding)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        // Shows Firebase's localized message and hides the spinner; the user stays
                        // on the phone container and can press send again.
                        PROGRESS.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(s, forceResendingToken);
                        // The id returned here is what VERIFY_CODE pairs with the typed code,
                        // which is why the OTP card is shown only at this point.
                        VERIFICATION_ID = s;
                        TXT_PHONE.setText("Enter verification OTP which" + "\n" + "sent on" + " +91 " + sPhone);
                        CARD_OTP.setVisibility(View.VISIBLE);
                        MAIN_CONTAINER.setVisibility(View.GONE);
                        PROGRESS.setVisibility(View.GONE);
                    }
                })          // OnVerificationStateChangedCallbacks
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    private void VERIFY_CODE(String sOTP) {
        PROGRESS.setVisibility(View.VISIBLE);
        // The credential is built locally from the stored id and the code; whether the code is
        // right is known only when signInWithCredential completes.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(VERIFICATION_ID, sOTP);
        signInWithCredential(credential);
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        // A successful sign-in is what unlocks the reset card. Any failure, whatever its cause, is
        // reported as a wrong OTP and leaves the OTP card showing.
        AUTH.signInWithCredential(credential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                MAIN_CONTAINER.setVisibility(View.GONE);
                CARD_OTP.setVisibility(View.GONE);
                CARD_RESET.setVisibility(View.VISIBLE);
                PROGRESS.setVisibility(View.GONE);
            } else {
                // Sign in failed, display a message
                PROGRESS.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Enter correct OTP!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets or clears the given flag bits on the activity window. With on true it ORs them in; with
     * on false it ANDs with their complement and leaves other bits alone. For example, flags
     * 0b1100 with bits 0b0100 and on false become 0b1000. The attributes are then written back
     * with setAttributes so the change takes effect.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
