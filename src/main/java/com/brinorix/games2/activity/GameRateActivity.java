/*
 * Displays the seven game rates stored under "ADMIN/GAME RATE" and lets the user open a WhatsApp
 * chat with the contact number. init shows the spinner and starts LOAD_RATE. When that single read
 * returns, each rate key fills its own text view or shows "Not Set", and GET_WHATSAPP then reads
 * the number from "ADMIN/GENERAL SETTINGS/WHATSAPP". Only after that second read does onClick
 * attach the button handlers and hide the spinner. If either read fails, a toast is shown and the
 * screen closes.
 */
package com.brinorix.games2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;

public class GameRateActivity extends AppCompatActivity {

    ImageView BTN_BACK;
    ConstraintLayout PROGRESS;
    TextView BTN_CONTACT, TXT_SD, TXT_JD, TXT_SP, TXT_DP, TXT_TP, TXT_HS, TXT_FS;
    DatabaseReference ROOT;

    /**
     * Always set by GET_WHATSAPP before onClick attaches the contact handler, so the handler never
     * reads it unset.
     */
    String WHATSAPP;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_rate);

        // set the status bar color to the primary color
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.PRIMARY_COLOR));

        // The content is then laid out behind the status bar and the bar made transparent; this
        // last setStatusBarColor call is the one left in effect.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(GameRateActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init() {
        BTN_BACK = findViewById(R.id.BTN_BACK);
        PROGRESS = findViewById(R.id.PROGRESS);
        // Stays visible through both reads and is hidden only in GET_WHATSAPP's success callback.
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_SD = findViewById(R.id.TXT_SD);
        TXT_JD = findViewById(R.id.TXT_JD);
        TXT_SP = findViewById(R.id.TXT_SP);
        TXT_DP = findViewById(R.id.TXT_DP);
        TXT_TP = findViewById(R.id.TXT_TP);
        TXT_HS = findViewById(R.id.TXT_HS);
        TXT_FS = findViewById(R.id.TXT_FS);
        BTN_CONTACT = findViewById(R.id.BTN_CONTACT);
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        LOAD_RATE();
    }

    public void LOAD_RATE() {
        ROOT.child("ADMIN").child("GAME RATE").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // exists() guarantees a non-null value, so toString shows numbers and strings
                // alike; a missing key shows "Not Set". The same pattern repeats for each of the
                // seven rate keys below.
                if (snapshot.child("SD").exists()) {
                    TXT_SD.setText(snapshot.child("SD").getValue().toString());
                } else {
                    TXT_SD.setText("Not Set");
                }

                if (snapshot.child("JD").exists()) {
                    TXT_JD.setText(snapshot.child("JD").getValue().toString());
                } else {
                    TXT_JD.setText("Not Set");
                }

                if (snapshot.child("SP").exists()) {
                    TXT_SP.setText(snapshot.child("SP").getValue().toString());
                } else {
                    TXT_SP.setText("Not Set");
                }

                if (snapshot.child("DP").exists()) {
                    TXT_DP.setText(snapshot.child("DP").getValue().toString());
                } else {
                    TXT_DP.setText("Not Set");
                }

                if (snapshot.child("TP").exists()) {
                    TXT_TP.setText(snapshot.child("TP").getValue().toString());
                } else {
                    TXT_TP.setText("Not Set");
                }

                if (snapshot.child("HS").exists()) {
                    TXT_HS.setText(snapshot.child("HS").getValue().toString());
                } else {
                    TXT_HS.setText("Not Set");
                }

                if (snapshot.child("FS").exists()) {
                    TXT_FS.setText(snapshot.child("FS").getValue().toString());
                } else {
                    TXT_FS.setText("Not Set");
                }
                // The second read starts only after every rate view has been filled; a failed
                // first read never reaches it.
                GET_WHATSAPP();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(GameRateActivity.this, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                // Closing the screen on a failed read avoids leaving the spinner up with no
                // handlers attached.
                finish();
            }
        });
    }

    public void GET_WHATSAPP() {
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("WHATSAPP").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    WHATSAPP = snapshot.getValue().toString();
                } else {
                    // When the setting is absent, a fixed fallback number is used so the contact
                    // button still has a target.
                    WHATSAPP = "9876543210";
                }
                // Handlers are attached only now, after WHATSAPP holds a value.
                onClick();
                PROGRESS.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    public void onClick() {
        BTN_BACK.setOnClickListener(v -> finish());

        BTN_CONTACT.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            try {
                // The number is prefixed with +91 and sent as the phone parameter of WhatsApp's
                // send link. setPackage limits the intent to the WhatsApp app, so if it is
                // missing, startActivity throws ActivityNotFoundException; the catch only prints
                // the trace and the click does nothing visible.
                String url = "https://api.whatsapp.com/send?phone=" + "+91" + WHATSAPP;
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Sets or clears flag bits on the window and writes the attributes back; used here only to
     * clear the translucent-status flag.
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
