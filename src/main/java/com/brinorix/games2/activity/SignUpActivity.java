/*
 * Registers a new account by phone number with Firebase. On start it reads a contact number and
 * three bonus amounts from the Realtime Database, and only then attaches the button listeners.
 * Sign-up validates the form, checks the "USERS LIST" index, sends an SMS code, and after the code
 * is verified writes the user record, index flag and analytics counters. After a 1.5 second delay
 * it records any welcome bonus as deposit transactions and saves the session to shared
 * preferences, then CHECK_REFER may credit a referrer and the new user before opening
 * MainActivity. The callbacks share the form strings, VERIFICATION_ID and the bonus doubles, which
 * are filled in that order.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;
import com.brinorix.games2.utils.SendNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * State lives in fields rather than being passed between methods, because each step continues from
 * an asynchronous Firebase callback that reads what earlier callbacks stored.
 */
public class SignUpActivity extends AppCompatActivity {

    CardView BTN_SIGNUP, BTN_VERIFY_OTP;
    EditText ET_NAME, ET_PHONE, ET_REFER, ET_PASS, ET_OTP;
    /**
     * These four layouts act as screens toggled by visibility: the sign-up form, the code-entry
     * card, the card shown once the account exists, and a progress overlay.
     */
    ConstraintLayout MAIN_CONTAINER, CARD_OTP, CARD_VERIFY, PROGRESS;
    TextView TXT_PHONE, BTN_CONTACT;

    FirebaseAuth AUTH;
    DatabaseReference ROOT;

    /**
     * The form values are copied here only when sign-up is pressed, and every later callback reads
     * these copies, not the EditTexts. sPhone is also the key under USERS, USERS LIST and USERS
     * TRANSACTION, and the messaging topic. VERIFICATION_ID stays empty until onCodeSent stores
     * the id from Firebase.
     */
    String
            sName = "",
            sPhone = "",
            sRefer = "",
            sPass = "",
            sOTP = "",
            VERIFICATION_ID = "",
            WHATSAPP = "";

    /**
     * These start at 0.0 and keep that value when GET_BONUS finds no matching child or the read is
     * cancelled. Later code treats 0.0 as "no bonus": signInWithCredential skips the welcome
     * records, and CHECK_REFER skips referral handling when both referral values are 0.0.
     */
    double
            WelcomeBonus = 0.0,
            ReferToBonus = 0.0,
            ReferByBonus = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // The content is laid out behind the status bar, which the next two lines make
        // transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // FLAG_TRANSLUCENT_STATUS is cleared so that the transparent colour set below takes
        // effect, because a window with the translucent flag draws its own scrim instead.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    /**
     * Binds the views, opens the database and starts the chain GET_WHATSAPP, then GET_BONUS, then
     * onClick. No listeners are attached here, so taps made before that chain finishes do nothing.
     */
    public void init() {
        AUTH = FirebaseAuth.getInstance();

        ET_NAME = findViewById(R.id.ET_NAME);
        ET_PHONE = findViewById(R.id.ET_PHONE);
        ET_REFER = findViewById(R.id.ET_REFER);
        ET_PASS = findViewById(R.id.ET_PASSWORD);
        BTN_SIGNUP = findViewById(R.id.BTN_SIGNUP);
        MAIN_CONTAINER = findViewById(R.id.MAIN_CONTAINER);
        CARD_OTP = findViewById(R.id.CARD_OTP);
        PROGRESS = findViewById(R.id.PROGRESS);
        ET_OTP = findViewById(R.id.ET_OTP);
        BTN_VERIFY_OTP = findViewById(R.id.BTN_VERIFY_OTP);
        TXT_PHONE = findViewById(R.id.TXT_PHONE);
        BTN_CONTACT = findViewById(R.id.BTN_CONTACT);
        CARD_VERIFY = findViewById(R.id.CARD_VERIFY);

        // ROOT is the root of the database at the URL from AppConstant, and every path in this
        // class is built from it.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        // This resets every screen to its starting state. PROGRESS is then shown again below, so
        // the overlay covers the form until onClick hides it.
        PROGRESS.setVisibility(View.GONE);
        MAIN_CONTAINER.setVisibility(View.VISIBLE);
        CARD_OTP.setVisibility(View.GONE);
        CARD_VERIFY.setVisibility(View.GONE);

        PROGRESS.setVisibility(View.VISIBLE);

        GET_WHATSAPP();
    }

    /**
     * This is a one-shot read. Every outcome (found, missing or cancelled) continues to GET_BONUS,
     * so a missing contact number never blocks sign-up and only leaves WHATSAPP empty.
     */
    public void GET_WHATSAPP() {
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("WHATSAPP").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // toString accepts a number or a string stored at this node.
                    WHATSAPP = snapshot.getValue().toString();

                    GET_BONUS();
                } else {
                    Toast.makeText(getApplicationContext(), "Whatsapp Number Not Available", Toast.LENGTH_SHORT).show();

                    GET_BONUS();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                GET_BONUS();
            }
        });
    }

    /**
     * Each bonus child is read on its own, and any that is absent keeps its previous value. For
     * example, a BONUS node holding only WELCOME_BONUS = 50 gives WelcomeBonus 50.0, while both
     * referral values stay 0.0. Both success and cancellation continue to onClick.
     */
    public void GET_BONUS() {
        ROOT.child("ADMIN").child("BONUS").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.child("WELCOME_BONUS").exists()) {
                    WelcomeBonus = snapshot.child("WELCOME_BONUS").getValue(Double.class);
                }

                if (snapshot.child("REFERRED_TO_BONUS").exists()) {
                    ReferToBonus = snapshot.child("REFERRED_TO_BONUS").getValue(Double.class);
                }

                if (snapshot.child("REFERRED_BY_BONUS").exists()) {
                    ReferByBonus = snapshot.child("REFERRED_BY_BONUS").getValue(Double.class);
                }

                // This is reached only after both configuration reads, so the bonus fields are
                // final before any button can start a registration.
                onClick();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                onClick();
            }
        });
    }

    /**
     * Despite its name, this method attaches the three button listeners and is called once per
     * load by GET_BONUS. Hiding PROGRESS at the end is what reveals the usable form.
     */
    public void onClick() {
        BTN_SIGNUP.setOnClickListener(v -> {
            // The text is taken raw. Trimming happens only when the record is written, so
            // validation sees any spaces: " 9876543210" has 11 characters and fails the length
            // check.
            sName = ET_NAME.getText().toString();
            sPhone = ET_PHONE.getText().toString();
            sRefer = ET_REFER.getText().toString();
            sPass = ET_PASS.getText().toString();

            CHECK_INPUTS();
        });

        BTN_VERIFY_OTP.setOnClickListener(v -> {
            sOTP = ET_OTP.getText().toString();

            // An empty code is rejected locally, so no credential is built from "".
            if (sOTP.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please enter OTP!", Toast.LENGTH_SHORT).show();
            } else {
                PROGRESS.setVisibility(View.VISIBLE);

                VERIFY_CODE(sOTP);
            }
        });

        // The contact button opens a chat through a URL built from the fixed "+91" prefix and
        // WHATSAPP, targeting the com.whatsapp package explicitly. If that app is absent,
        // startActivity throws, the catch only prints the trace and nothing appears on screen. An
        // empty WHATSAPP still opens a URL that ends at the prefix.
        BTN_CONTACT.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            try {
                String url = "https://api.whatsapp.com/send?phone=" + "+91" + WHATSAPP;
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        PROGRESS.setVisibility(View.GONE);
    }

    /**
     * The checks run in this order and stop at the first failure, so only one toast appears. For
     * example, "98765" with a name and password reaches the length branch. The phone check counts
     * characters only, so ten letters would pass. The referral field is optional and is not
     * checked here.
     */
    public void CHECK_INPUTS() {
        if (sName.isEmpty()) {
            Toast.makeText(this, "Please enter your name!", Toast.LENGTH_SHORT).show();
        }
        else if (sPhone.isEmpty()) {
            Toast.makeText(this, "Please enter phone number!", Toast.LENGTH_SHORT).show();
        }
        else if (sPass.isEmpty()) {
            Toast.makeText(this, "Please enter password!", Toast.LENGTH_SHORT).show();
        }
        else if (sPhone.length() != 10) {
            Toast.makeText(this, "Enter 10 digit valid phone number", Toast.LENGTH_SHORT).show();
        }
        else {
            // The overlay stays up across CHECK_USER and SEND_OTP, and every failure branch in
            // them hides it again.
            PROGRESS.setVisibility(View.VISIBLE);
            CHECK_USER();
        }
    }

    /**
     * Existence is checked against the lightweight "USERS LIST" index, not the full USERS record.
     * signInWithCredential sets that flag after creating an account.
     */
    public void CHECK_USER() {
        ROOT.child("USERS LIST").child(sPhone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    PROGRESS.setVisibility(View.GONE);
                    Toast.makeText(SignUpActivity.this, "User already exist! Try to login", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Only a phone with no index entry reaches the SMS step.
                    SEND_OTP();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                PROGRESS.setVisibility(View.GONE);
                Toast.makeText(SignUpActivity.this, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts Firebase phone verification for "+91" plus the ten typed characters, with a 60 second
     * timeout. setActivity ties the flow to this Activity. The flow moves forward only through
     * onCodeSent, which stores the verification id and swaps the form for the code card.
     */
    public void SEND_OTP() {
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(AUTH)
                .setPhoneNumber("+91" + sPhone)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    // This callback is empty, so a code Firebase detects automatically is ignored
                    // and the user must still type it in.
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        //here when sms code is automatically detected we will came into this part
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // we will come here and check what type of error happened we can use this for batter user experience
                        PROGRESS.setVisibility(View.GONE);
                        // The "" + makes the toast text a String even when the localized message
                        // is null.
                        Toast.makeText(SignUpActivity.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(verificationId, forceResendingToken);
                        // VERIFY_CODE needs this id, and it can only run from the code card that
                        // becomes visible two lines below.
                        VERIFICATION_ID = verificationId;

                        TXT_PHONE.setText("Enter verification OTP which\nsent on +91 " + sPhone);
                        CARD_OTP.setVisibility(View.VISIBLE);
                        MAIN_CONTAINER.setVisibility(View.GONE);
                        PROGRESS.setVisibility(View.GONE);
                    }
                })
                .build();

        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Pairs the typed code with the id stored by onCodeSent. The credential is checked only when
     * signInWithCredential submits it.
     */
    private void VERIFY_CODE(String code) {
        PROGRESS.setVisibility(View.VISIBLE);

        //get credential from varification id and code
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(VERIFICATION_ID, code);

        //call the method sign in
        signInWithCredential(credential);
    }

    /**
     * Signs in with the code. On success it overwrites USERS/<phone> with a fresh record, and only
     * when that write succeeds does it set the index flag, bump counters, subscribe to a topic,
     * notify, and schedule the welcome-bonus step 1.5 seconds later. Listeners of a Task run on
     * the main thread by default, so the views can be touched directly.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        AUTH.signInWithCredential(credential).addOnCompleteListener(signInTask -> {
            if (signInTask.isSuccessful()) {
                // After a successful sign-in the current user is the one just verified, and its
                // auth UID is stored in the record.
                FirebaseUser USER = FirebaseAuth.getInstance().getCurrentUser();
                String UID = USER.getUid();
                long TIME = System.currentTimeMillis();

                HashMap<String, Object> MAP = new HashMap<>();
                // The name is stored trimmed and lowercased, and the password is stored trimmed.
                MAP.put("NAME", sName.trim().toLowerCase());
                MAP.put("PASSWORD", sPass.trim());
                MAP.put("PHONE", sPhone.trim());
                MAP.put("UID", UID);
                // The balance starts at the welcome bonus. The welcome deposit records written
                // later only log this amount and do not add to it, and CHECK_REFER adds any
                // referral bonus on top.
                MAP.put("AMOUNT", WelcomeBonus);
                // One timestamp is reused, so CREATED_ON and LAST_SEEN start out equal.
                MAP.put("CREATED_ON", TIME);
                MAP.put("LAST_SEEN", TIME);
                MAP.put("isLoggedIn", true);

                ROOT.child("USERS").child(sPhone).setValue(MAP).addOnCompleteListener(setValueTask -> {
                    // On failure this listener returns early, and the separate failure listener at
                    // the end of the chain hides the overlay and shows an error.
                    if (!setValueTask.isSuccessful()) return;
                    // The "yyyy/MM/dd" format contains slashes, so used as a child path it creates
                    // nested year, month and day nodes. Every date-wise path in this method is
                    // built this way.
                    String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

                    // Setting this flag makes later CHECK_USER calls report the phone as already
                    // registered.
                    ROOT.child("USERS LIST").child(sPhone).setValue(true);

                    // ServerValue.increment is applied on the server, so counters bumped by
                    // sign-ups on several devices at once do not overwrite each other.
                    ROOT.child("ANALYTICS").child("TOTAL DATA").child("APP ANALYTICS").child("TOTAL_USERS").setValue(ServerValue.increment(1));

                    ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("APP ANALYTICS").child("NEW_USERS").setValue(ServerValue.increment(1));

                    PROGRESS.setVisibility(View.GONE);

                    CARD_VERIFY.setVisibility(View.VISIBLE);

                    //sending notification

                    FirebaseMessaging.getInstance().subscribeToTopic(sPhone);

                    // sendNotificationToDevice is called with the "ADMIN" target and the trimmed,
                    // lowercased name and trimmed phone of the new account.
                    SendNotification.getInstance().sendNotificationToDevice(this, "ADMIN", "New User Added", "Username: " + sName.trim().toLowerCase() + "\nPhone: " + sPhone.trim());

                    //end sending notification

                    Handler handler = new Handler();
                    // Runs 1500 ms later on the Looper this Handler() was created on, which is the
                    // main thread here.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The comparison with 0.0 is exact, so any other value, including a
                            // negative one, takes the bonus branch. With no bonus, the session is
                            // saved and CHECK_REFER runs at once, without writing a transaction.
                            if (WelcomeBonus == 0.0) {
                                // AUTH is stored as the string "true" and USERNAME as the phone.
                                // apply() writes to disk in the background.
                                SharedPreferences.Editor editor = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).edit();
                                editor.putString("AUTH", "true");
                                editor.putString("USERNAME", sPhone);
                                editor.apply();

                                Toast.makeText(getApplicationContext(), "Account Register Successfully", Toast.LENGTH_LONG).show();

                                CHECK_REFER();
                            }
                            else {
                                // The millisecond time is used as the transaction key, so the same
                                // record sits under one id in the user's total, user date-wise,
                                // global total and global date-wise nodes. Date1 is the readable
                                // form kept in the record, while the outer DATE supplies the path.
                                String transactionId = "" + System.currentTimeMillis();
                                String Date1 = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date());

                                HashMap<String, Object> MAP1 = new HashMap<>();

                                MAP1.put("AMOUNT", WelcomeBonus);

                                // TOTAL equals the bonus because the account record was created
                                // with AMOUNT set to WelcomeBonus.
                                MAP1.put("TOTAL", WelcomeBonus);

                                MAP1.put("DATE", Date1);

                                MAP1.put("PAYMENT_TO", "Welcome Bonus");

                                MAP1.put("PAYMENT_APP", "Welcome Bonus");

                                // The UID field here holds the trimmed phone, not the Firebase
                                // auth UID stored in the user record.
                                MAP1.put("UID", sPhone.trim());

                                MAP1.put("PAYMENT_BY", "By Admin");

                                MAP1.put("NAME", sName);

                                // The first write goes to the user's total. onComplete does not
                                // check task.isSuccessful(), so the remaining writes, preference
                                // save and CHECK_REFER run whether or not this write succeeded. On
                                // failure the failure listener's toast appears as well.
                                ROOT.child("USERS TRANSACTION").child(sPhone).child("DEPOSIT").child("TOTAL").child(transactionId).setValue(MAP1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // DATE comes from the enclosing completion listener and is
                                        // the slash form, so this path is nested by year, month
                                        // and day.
                                        ROOT.child("USERS TRANSACTION").child(sPhone.trim()).child("DEPOSIT").child("DATE WISE").child(DATE).child(transactionId).setValue(MAP1);

                                        // These are the two global copies of the same record under
                                        // the same transaction id.
                                        ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("TOTAL").child(transactionId).setValue(MAP1);
                                        ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("DATE WISE").child(DATE).child(transactionId).setValue(MAP1);

                                        //analytics

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(WelcomeBonus));

                                        // Each payment bumps two counters: TOTAL_DEPOSIT_AMOUNT by
                                        // the bonus amount, and TOTAL_PAYMENT by one.
                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_PAYMENT").setValue(ServerValue.increment(1));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("PAYMENT ANALYTICS").child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(WelcomeBonus));

                                        // The date-wise counters use the same slash path as the
                                        // records above.
                                        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("PAYMENT ANALYTICS").child("TOTAL_PAYMENT").setValue(ServerValue.increment(1));

                                        //date wish end

                                        //bonus analytics

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_BONUS_AMOUNT").setValue(ServerValue.increment(WelcomeBonus));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BONUS ANALYTICS").child("TOTAL_BONUS_AMOUNT").setValue(ServerValue.increment(WelcomeBonus));

                                        //date wish end

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_WELCOME_BONUS").setValue(ServerValue.increment(1));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BONUS ANALYTICS").child("TOTAL_WELCOME_BONUS").setValue(ServerValue.increment(1));

                                        //date wish end

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_WELCOME_AMOUNT").setValue(ServerValue.increment(WelcomeBonus));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BONUS ANALYTICS").child("TOTAL_WELCOME_AMOUNT").setValue(ServerValue.increment(WelcomeBonus));

                                        //date wish end

                                        //end analytics

                                        //notification
                                        SendNotification.getInstance().sendNotificationToDevice(SignUpActivity.this, sPhone.trim(), "Hurray! You got a welcome bonus", "You got a welcome bonus of " + (WelcomeBonus) + " Points.");

                                        // The session is saved only after the bonus records are
                                        // written, so MainActivity opened by CHECK_REFER finds
                                        // AUTH set.
                                        SharedPreferences.Editor editor = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).edit();
                                        editor.putString("AUTH", "true");
                                        editor.putString("USERNAME", sPhone.trim());
                                        editor.apply();

                                        PROGRESS.setVisibility(View.GONE);

                                        Toast.makeText(getApplicationContext(), "Account Register Successfully", Toast.LENGTH_LONG).show();

                                        // CHECK_REFER ends by finishing this Activity on every
                                        // path, so no code follows it here.
                                        CHECK_REFER();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Only a toast appears here. The overlay is hidden in
                                        // onComplete, which also runs after a failure.
                                        Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }, 1500);
                }).addOnFailureListener(e -> {
                    // This is reached when writing the USERS record fails, and nothing after that
                    // write has run.
                    PROGRESS.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_LONG).show();
                });
            }
            else {
                // Any unsuccessful sign-in task lands here with the same wrong-code message, and
                // the code card stays open for another try.
                PROGRESS.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Enter correct OTP!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every path through this method ends by opening MainActivity and finishing, whether or not a
     * referral is applied. An empty referral field skips straight there.
     */
    public void CHECK_REFER() {
        if (sRefer.isEmpty()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
            finish();
        }
        else {
            // Referral is skipped when both referral bonuses are 0.0, when users enter their own
            // phone, or when the text contains ".", "#", "$", "[", "]", "/" or a control
            // character. Firebase forbids those characters in keys, and (?s) lets the pattern
            // match a newline too. For example, "98.7654321" skips to MainActivity with no
            // message.
            if ((ReferToBonus == 0.0 && ReferByBonus == 0.0) || sRefer.equals(sPhone) || sRefer.matches("(?s).*[.#$\\[\\]/\\p{Cntrl}].*")) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                finish();
            }
            else {
                // The referrer's full record is read once. The same snapshot later supplies their
                // balance and name, and these values are taken before the increment below is
                // applied.
                ROOT.child("USERS").child(sRefer).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            //getting valid refer code
                            ROOT.child("REFERRAL_TREE").child(sRefer).child(sPhone).setValue(true);

                            //add refer by bonus
                            ROOT.child("USERS").child(sRefer).child("AMOUNT").setValue(ServerValue.increment(ReferByBonus));
                            //refer by bonus added
                            //add refer to bonus

                            ROOT.child("USERS").child(sPhone).child("AMOUNT").setValue(ServerValue.increment(ReferToBonus)).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    // The names are swapped compared with signInWithCredential:
                                    // here DATE is the readable timestamp kept in records, and
                                    // Date1 is the slash form used in paths.
                                    String DATE = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date());
                                    String Date1 = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

                                    String ReferTransactionId = "" + System.currentTimeMillis();
                                    // Adding 1000 keeps the two transaction keys apart even when
                                    // both times fall in the same millisecond. For example, with a
                                    // time of 5000 the keys are "5000" and "6000".
                                    String ReferralTransactionId = "" + (System.currentTimeMillis() + 1000);

                                    // The referrer's balance comes from the snapshot taken before
                                    // the increment, so the TOTAL below is the old balance plus
                                    // the bonus. For example, 120 plus a bonus of 10 gives 130.
                                    double REFERRAL_BALANCE = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());
                                    String REFERRAL_NAME = snapshot.child("NAME").getValue().toString();

                                    // Each side gets records and a notification only when its
                                    // bonus is positive. A zero bonus still went through the
                                    // increment above, but leaves no transaction behind.
                                    if (ReferToBonus > 0) {
                                        HashMap<String, Object> REFER_MAP = new HashMap<>();

                                        REFER_MAP.put("AMOUNT", ReferToBonus);

                                        // TOTAL assumes the new user's balance was exactly the
                                        // welcome bonus before the increment. For example, a
                                        // welcome bonus of 50 and a refer bonus of 20 give 70.
                                        REFER_MAP.put("TOTAL", WelcomeBonus + ReferToBonus);

                                        REFER_MAP.put("DATE", DATE);

                                        REFER_MAP.put("PAYMENT_TO", "Refer By +91" + sRefer);

                                        REFER_MAP.put("PAYMENT_APP", "Refer Bonus");

                                        REFER_MAP.put("UID", sPhone);

                                        REFER_MAP.put("PAYMENT_BY", "By Admin");

                                        REFER_MAP.put("NAME", sName);

                                        // The four copies follow the same layout as the welcome
                                        // bonus: user total, user date-wise, global total, global
                                        // date-wise, all under ReferTransactionId.
                                        ROOT.child("USERS TRANSACTION").child(sPhone).child("DEPOSIT").child("TOTAL").child(ReferTransactionId).setValue(REFER_MAP);

                                        ROOT.child("USERS TRANSACTION").child(sPhone).child("DEPOSIT").child("DATE WISE").child(Date1).child(ReferTransactionId).setValue(REFER_MAP);

                                        ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("TOTAL").child(ReferTransactionId).setValue(REFER_MAP);
                                        ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("DATE WISE").child(Date1).child(ReferTransactionId).setValue(REFER_MAP);

                                        //analytics

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(ReferToBonus));

                                        // The payment and bonus counters mirror the welcome
                                        // branch, but here they count under the refer-to keys.
                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_PAYMENT").setValue(ServerValue.increment(1));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("PAYMENT ANALYTICS").child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(ReferToBonus));

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("PAYMENT ANALYTICS").child("TOTAL_PAYMENT").setValue(ServerValue.increment(1));

                                        //date wish end

                                        //bonus analytics

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_BONUS_AMOUNT").setValue(ServerValue.increment(ReferToBonus));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("BONUS ANALYTICS").child("TOTAL_BONUS_AMOUNT").setValue(ServerValue.increment(ReferToBonus));

                                        //date wish end

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_REFER_TO_BONUS").setValue(ServerValue.increment(1));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("BONUS ANALYTICS").child("TOTAL_REFER_TO_BONUS").setValue(ServerValue.increment(1));

                                        //date wish end

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_REFER_TO_AMOUNT").setValue(ServerValue.increment(ReferToBonus));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("BONUS ANALYTICS").child("TOTAL_REFER_TO_AMOUNT").setValue(ServerValue.increment(ReferToBonus));

                                        //date wish end

                                        //end analytics

                                        //notification
                                        SendNotification.getInstance().sendNotificationToDevice(SignUpActivity.this, sPhone.trim(), "Congratulation! You got a refer bonus", "You got a refer bonus of " + (ReferToBonus) + " Points.");
                                    }

                                    // This block is the referrer's side. Its records are stored
                                    // under the referrer's phone and carry the referrer's name
                                    // taken from the snapshot.
                                    if (ReferByBonus > 0) {
                                        HashMap<String, Object> REFERRAL_USER_MAP = new HashMap<>();

                                        REFERRAL_USER_MAP.put("AMOUNT", ReferByBonus);

                                        // For example, a stored AMOUNT of 120 and a ReferByBonus
                                        // of 10 give a TOTAL of 130.
                                        REFERRAL_USER_MAP.put("TOTAL", REFERRAL_BALANCE + ReferByBonus);

                                        REFERRAL_USER_MAP.put("DATE", DATE);

                                        REFERRAL_USER_MAP.put("PAYMENT_TO", "Referral to +91" + sPhone);

                                        REFERRAL_USER_MAP.put("PAYMENT_APP", "Referral Bonus");

                                        // UID holds the referrer's phone, which matches the key of
                                        // their transaction node.
                                        REFERRAL_USER_MAP.put("UID", sRefer);

                                        REFERRAL_USER_MAP.put("PAYMENT_BY", "By Admin");

                                        REFERRAL_USER_MAP.put("NAME", REFERRAL_NAME);

                                        ROOT.child("USERS TRANSACTION").child(sRefer).child("DEPOSIT").child("TOTAL").child(ReferralTransactionId).setValue(REFERRAL_USER_MAP);

                                        ROOT.child("USERS TRANSACTION").child(sRefer).child("DEPOSIT").child("DATE WISE").child(Date1).child(ReferralTransactionId).setValue(REFERRAL_USER_MAP);

                                        ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("TOTAL").child(ReferralTransactionId).setValue(REFERRAL_USER_MAP);
                                        ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("DATE WISE").child(Date1).child(ReferralTransactionId).setValue(REFERRAL_USER_MAP);

                                        //analytics

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(ReferByBonus));

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_PAYMENT").setValue(ServerValue.increment(1));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("PAYMENT ANALYTICS").child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(ReferByBonus));

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("PAYMENT ANALYTICS").child("TOTAL_PAYMENT").setValue(ServerValue.increment(1));

                                        //date wish end

                                        //bonus analytics

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_BONUS_AMOUNT").setValue(ServerValue.increment(ReferByBonus));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("BONUS ANALYTICS").child("TOTAL_BONUS_AMOUNT").setValue(ServerValue.increment(ReferByBonus));

                                        //date wish end

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_REFER_BY_BONUS").setValue(ServerValue.increment(1));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("BONUS ANALYTICS").child("TOTAL_REFER_BY_BONUS").setValue(ServerValue.increment(1));

                                        //date wish end

                                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("BONUS ANALYTICS").child("TOTAL_REFER_BY_AMOUNT").setValue(ServerValue.increment(ReferByBonus));

                                        //date wish

                                        ROOT.child("ANALYTICS").child("DATE WISH").child(Date1).child("BONUS ANALYTICS").child("TOTAL_REFER_BY_AMOUNT").setValue(ServerValue.increment(ReferByBonus));

                                        //date wish end

                                        //end analytics

                                        //notification
                                        SendNotification.getInstance().sendNotificationToDevice(SignUpActivity.this, sRefer.trim(), "Congratulation! You got a referral bonus", "You got a referral bonus of " + (ReferByBonus) + " Points.");
                                    }

                                    // The toast and navigation follow both optional blocks and run
                                    // on every successful increment.
                                    Toast.makeText(SignUpActivity.this, "Referral bonus successfully added", Toast.LENGTH_SHORT).show();

                                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                                    finish();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // This runs when the increment on the new user's AMOUNT fails.
                                    // It reuses the invalid-code message and still continues to
                                    // MainActivity.
                                    Toast.makeText(SignUpActivity.this, "Invalid Referral Code", Toast.LENGTH_SHORT).show();

                                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                                    finish();
                                }
                            });
                        }
                        else {
                            // No record exists under the entered phone, so nothing is written and
                            // sign-up still completes.
                            Toast.makeText(SignUpActivity.this, "Invalid Referral Code", Toast.LENGTH_SHORT).show();

                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                            finish();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A cancelled read only skips the referral step, and the account created
                        // earlier stays as it is.
                        Toast.makeText(SignUpActivity.this, "Connectivity Error", Toast.LENGTH_SHORT).show();

                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Sets or clears the given bits in the window's layout flags, then reapplies the attributes so
     * the change takes effect. For example, with flags 6 and bits 4, on=false gives 6 & ~4 = 2 and
     * on=true gives 6 | 4 = 6.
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
