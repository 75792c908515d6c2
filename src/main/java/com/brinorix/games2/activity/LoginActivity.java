/*
 * Phone-and-password sign-in screen backed by the Firebase Realtime Database. The login button
 * checks the fields locally, then CHECK_USER reads USERS/<phone> once and compares its PASSWORD
 * child with the typed text. On a match, LOGIN sets isLoggedIn, stores AUTH and USERNAME in shared
 * preferences and moves on to PinActivity. sPhone and sPass are set by the click handler and read
 * by both asynchronous callbacks, and PROGRESS stays visible from a valid click until one of them
 * hides it.
 */
package com.brinorix.games2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;

public class LoginActivity extends AppCompatActivity {

    EditText ET_PHONE, ET_PASSWORD;
    CardView BTN_LOGIN;
    TextView BTN_FORGET_PASSWORD, BTN_SIGNUP;
    ConstraintLayout PROGRESS;

    DatabaseReference ROOT;

    /**
     * Latest typed values; CHECK_USER and LOGIN read them later from callbacks, so a new click
     * before a reply arrives changes what those callbacks see.
     */
    String sPhone = "", sPass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        MainActivity.setWindowFlag(LoginActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        // The transparent colour only shows while FLAG_TRANSLUCENT_STATUS is not set on the
        // window, hence the setWindowFlag call just above.
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init() {
        ET_PHONE = findViewById(R.id.ET_PHONE);
        ET_PASSWORD = findViewById(R.id.ET_PASSWORD);
        BTN_LOGIN = findViewById(R.id.BTN_LOGIN);
        BTN_FORGET_PASSWORD = findViewById(R.id.BTN_FORGET_PASSWORD);
        BTN_SIGNUP = findViewById(R.id.BTN_SIGNUP);
        PROGRESS = findViewById(R.id.PROGRESS);
        // Database root taken from the URL in AppConstant rather than from the default instance.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        // Hidden until a valid login attempt starts.
        PROGRESS.setVisibility(View.GONE);

        onClick();
    }

    public void onClick() {
        BTN_LOGIN.setOnClickListener(v -> {
            sPhone = ET_PHONE.getText().toString();
            sPass = ET_PASSWORD.getText().toString();

            // Checks run in order and stop at the first failure: "98765" fails the length test,
            // while only a 10-character phone with a non-empty password reaches the database.
            if (sPhone.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please enter phone number!", Toast.LENGTH_SHORT).show();
            } else if (sPhone.length() != 10) {
                Toast.makeText(getApplicationContext(), "Enter 10 digit valid phone number", Toast.LENGTH_SHORT).show();
            } else if (sPass.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please enter password!", Toast.LENGTH_SHORT).show();
            } else {
                PROGRESS.setVisibility(View.VISIBLE);
                CHECK_USER();
            }
        });

        BTN_FORGET_PASSWORD.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_SIGNUP.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });
    }

    public void CHECK_USER() {
        // A single-value listener fires once and is then removed, so later database changes do not
        // re-run this check.
        ROOT.child("USERS").child(sPhone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    PROGRESS.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "User does not exist!", Toast.LENGTH_SHORT).show();
                } else if (!snapshot.child("PASSWORD").getValue().toString().equals(sPass)) {
                    PROGRESS.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Enter correct password!", Toast.LENGTH_SHORT).show();
                } else {
                    LOGIN();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                PROGRESS.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Preferences and navigation happen only after the isLoggedIn write succeeds; on failure the
     * user stays here with the spinner hidden.
     */
    public void LOGIN() {
        ROOT.child("USERS").child(sPhone).child("isLoggedIn").setValue(true).addOnSuccessListener(unused -> {
            SharedPreferences.Editor editor = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).edit();
            editor.putString("AUTH", "true");
            editor.putString("USERNAME", sPhone);
            editor.apply();

            PROGRESS.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Login Successfully", Toast.LENGTH_SHORT).show();

            startActivity(new Intent(getApplicationContext(), PinActivity.class));
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
            // Removes the login screen from the back stack, so Back from PinActivity does not
            // return here.
            finish();
        }).addOnFailureListener(e -> {
            PROGRESS.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
        });
    }
}
