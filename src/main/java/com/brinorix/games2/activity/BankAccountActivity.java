/*
 * Lets the signed-in user view and edit their withdrawal payout details (bank account number,
 * holder name, IFSC, three wallet numbers and a UPI ID), stored under "WITHDRAW METHODS" then the
 * username in Firebase Realtime Database. onCreate draws the layout under a transparent status bar
 * and calls init, which binds the views, reads the username from the "BRINORIX_GAMES" preferences
 * and starts a one-time read. Only after that read has filled the fields does onClick attach the
 * button handlers, so a save cannot start before the stored values are shown. The progress overlay
 * stays visible during each network call and is hidden in every callback.
 */
package com.brinorix.games2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;

import java.util.HashMap;

public class BankAccountActivity extends AppCompatActivity {

    ImageView BTN_BACK;
    EditText ET_ACC_NUM, ET_GPAY, ET_PHONEPE, ET_PAYTM, ET_UPI, ET_ACC_NAME, ET_IFSC;
    ConstraintLayout PROGRESS;
    CardView BTN_UPDATE;
    /**
     * Accepts 2 to 256 letters, digits, dots or hyphens, then "@", then one letter followed by 2
     * to 64 letters; e.g. "user.1@okbank" matches, while "ab@ok1" fails because digits are not
     * allowed after "@".
     */
    String UPI_REGEX = "^[a-zA-Z0-9.-]{2,256}@[a-zA-Z][a-zA-Z]{2,64}$";

    /**
     * Database key for this user's node, read from preferences in init; it stays empty when no
     * username was saved.
     */
    String UID = "";
    DatabaseReference ROOT;

    @SuppressLint({"SourceLockedOrientationActivity", "UseCompatLoadingForDrawables", "NonConstantResourceId"})
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The translucent-status flag has to be cleared for the transparent status bar colour set
        // on the next line to take effect.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        init();
    }

    public void init() {

        BTN_BACK = findViewById(R.id.BTN_BACK);
        ET_ACC_NUM = findViewById(R.id.ET_ACC_NUM);
        ET_ACC_NAME = findViewById(R.id.ET_ACC_NAME);
        ET_IFSC = findViewById(R.id.ET_IFSC);
        ET_GPAY = findViewById(R.id.ET_GPAY);
        ET_PHONEPE = findViewById(R.id.ET_PHONEPE);
        ET_PAYTM = findViewById(R.id.ET_PAYTM);
        ET_UPI = findViewById(R.id.ET_UPI);
        BTN_UPDATE = findViewById(R.id.BTN_UPDATE);
        PROGRESS = findViewById(R.id.PROGRESS);

        // Shown before the read starts and hidden only by the LOAD_BANK_DETAILS callbacks.
        PROGRESS.setVisibility(View.VISIBLE);
        UID = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).getString("USERNAME", "");
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        LOAD_BANK_DETAILS();

    }

    /**
     * Reads the user's node once, and each field is filled only if its key exists, so missing keys
     * leave the layout's default text. On success it wires the buttons and hides the overlay. On
     * cancellation it shows an error and closes the screen, so the form is only editable after a
     * completed read.
     */
    public void LOAD_BANK_DETAILS() {
        ROOT.child("WITHDRAW METHODS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.child("ACC_NAME").exists())
                    ET_ACC_NAME.setText(snapshot.child("ACC_NAME").getValue(String.class));
                if (snapshot.child("ACC_IFSC").exists())
                    ET_IFSC.setText(snapshot.child("ACC_IFSC").getValue(String.class));
                if (snapshot.child("ACC_NUM").exists())
                    ET_ACC_NUM.setText(snapshot.child("ACC_NUM").getValue(String.class));
                if (snapshot.child("GPAY").exists())
                    ET_GPAY.setText(snapshot.child("GPAY").getValue(String.class));
                if (snapshot.child("PHONEPE").exists())
                    ET_PHONEPE.setText(snapshot.child("PHONEPE").getValue(String.class));
                if (snapshot.child("PAYTM").exists())
                    ET_PAYTM.setText(snapshot.child("PAYTM").getValue(String.class));
                if (snapshot.child("UPI").exists())
                    ET_UPI.setText(snapshot.child("UPI").getValue(String.class));

                onClick();
                PROGRESS.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(BankAccountActivity.this, "Connectivity Error", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
                finish();
            }

        });

    }

    /**
     * Back closes the screen. Update runs the checks in order and reports only the first failure.
     * Bank details are refused only when account number, name and IFSC are all empty. A wallet
     * number that is not blank after trimming must be exactly 10 characters as typed, untrimmed. A
     * non-blank UPI ID must match UPI_REGEX. For example, a GPay entry of "98765" shows the GPay
     * message even if PhonePe is also invalid.
     */
    @SuppressWarnings("deprecation")
    public void onClick(){

        BTN_BACK.setOnClickListener(v -> finish());

        BTN_UPDATE.setOnClickListener(v -> {
            if(ET_ACC_NUM.getText().toString().isEmpty() && ET_ACC_NAME.getText().toString().isEmpty() && ET_IFSC.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Bank details are compulsory", Toast.LENGTH_SHORT).show();
            } else if(!ET_GPAY.getText().toString().trim().isEmpty() && ET_GPAY.getText().length() != 10) {
                Toast.makeText(getApplicationContext(), "Enter 10 digit GPay Number", Toast.LENGTH_SHORT).show();
            } else if(!ET_PHONEPE.getText().toString().trim().isEmpty() && ET_PHONEPE.getText().length() != 10) {
                Toast.makeText(getApplicationContext(), "Enter 10 digit PhonePe Number", Toast.LENGTH_SHORT).show();
            } else if(!ET_PAYTM.getText().toString().trim().isEmpty() && ET_PAYTM.getText().length() != 10) {
                Toast.makeText(getApplicationContext(), "Enter 10 digit PayTM Number", Toast.LENGTH_SHORT).show();
            } else if(!ET_UPI.getText().toString().trim().isEmpty() && !ET_UPI.getText().toString().matches(UPI_REGEX)) {
                Toast.makeText(getApplicationContext(), "Incorrect UPI ID! Enter Valid UPI.", Toast.LENGTH_SHORT).show();
            } else {
                PROGRESS.setVisibility(View.VISIBLE);
                // setValue replaces the whole user node with these seven keys, empty strings
                // included, so any other children stored under it are removed.
                HashMap<String, Object> MAP = new HashMap<>();

                MAP.put("ACC_NUM", ET_ACC_NUM.getText().toString());
                MAP.put("ACC_NAME", ET_ACC_NAME.getText().toString());
                MAP.put("ACC_IFSC", ET_IFSC.getText().toString());
                MAP.put("GPAY", ET_GPAY.getText().toString());
                MAP.put("PHONEPE", ET_PHONEPE.getText().toString());
                MAP.put("PAYTM", ET_PAYTM.getText().toString());
                MAP.put("UPI", ET_UPI.getText().toString());

                // The success and failure callbacks each hide the overlay, so it cannot stay
                // visible after a completed write.
                ROOT.child("WITHDRAW METHODS").child(UID).setValue(MAP).addOnSuccessListener(unused -> {
                    Toast.makeText(this, "Details Updated Successfully", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                }).addOnFailureListener(e -> {
                    Toast.makeText(this, "Connectivity Error", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                });
            }
        });

    }

    /**
     * Reads the window's layout attributes, sets (on) or clears (off) only the given bits and
     * writes them back. For example, clearing FLAG_TRANSLUCENT_STATUS leaves every other flag as
     * it was.
     */
    @SuppressWarnings("deprecation")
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
