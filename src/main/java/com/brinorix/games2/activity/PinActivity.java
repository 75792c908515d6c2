/*
 * Collects a four-digit PIN from an on-screen keypad. If the user has no stored PIN, it saves the
 * new one; otherwise it compares the entry with the stored PIN and opens MainActivity when they
 * match. Startup runs init, then GET_SETTINGS, which reads a contact number, then FETCH_PIN, which
 * sets Phase from whether a PIN node exists, and finally OnClick, which attaches the keypad
 * handlers. PIN holds the digits typed so far and is shared by the keypad, the delete button and
 * the save and check methods. In the CHECK phase, typing the fourth digit runs the comparison
 * without pressing the check button.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import in.aabhasjindal.otptextview.OtpTextView;

public class PinActivity extends AppCompatActivity {
    CardView BTN_1,BTN_2,BTN_3,BTN_4,BTN_5,BTN_6,BTN_7,BTN_8,BTN_9,BTN_0,BTN_CANCEL,BTN_CHECK;
    OtpTextView PIN_VIEW;
    /**
     * Phase stays empty until FETCH_PIN gets a reply, and WHATSAPP stays empty when the settings
     * node is absent or its read fails.
     */
    String PIN="",Phase="",WHATSAPP="";
    DatabaseReference ROOT;
    ConstraintLayout PROGRESS,CARD_FORGET_PIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        getWindow().getDecorView().setSystemUiVisibility(1280);
        setWindowFlag(PinActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init(){
        BTN_1=findViewById(R.id.BTN_1);
        BTN_2=findViewById(R.id.BTN_2);
        BTN_3=findViewById(R.id.BTN_3);
        BTN_4=findViewById(R.id.BTN_4);
        BTN_5=findViewById(R.id.BTN_5);
        BTN_6=findViewById(R.id.BTN_6);
        BTN_7=findViewById(R.id.BTN_7);
        BTN_8=findViewById(R.id.BTN_8);
        BTN_9=findViewById(R.id.BTN_9);
        BTN_0=findViewById(R.id.BTN_0);
        PIN_VIEW=findViewById(R.id.PIN_VIEW);
        BTN_CANCEL=findViewById(R.id.BTN_CANCEL);
        BTN_CHECK=findViewById(R.id.BTN_CHECK);
        PROGRESS=findViewById(R.id.PROGRESS);
        CARD_FORGET_PIN=findViewById(R.id.CARD_FORGET_PIN);
        ROOT= FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        PROGRESS.setVisibility(View.VISIBLE);
        GET_SETTINGS();
    }

    public void GET_SETTINGS(){
        // The settings read comes before the PIN lookup, and both outcomes continue to FETCH_PIN,
        // so a failed settings read does not stop the screen from working.
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("WHATSAPP").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists())
                    WHATSAPP = snapshot.getValue().toString();

                FETCH_PIN();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                FETCH_PIN();
            }
        });
    }

    public void FETCH_PIN(){
        // The PIN is stored at USERS/<uid>/PIN, with the uid taken from AppConstant.UID.
        ROOT.child("USERS").child(AppConstant.UID(getApplicationContext())).child("PIN").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // An existing node means CHECK. An absent node means SAVE, and the forget-PIN card
                // is hidden because there is no stored PIN.
                if(snapshot.exists())
                    Phase="CHECK";
                else {
                    Phase = "SAVE";
                    CARD_FORGET_PIN.setVisibility(View.GONE);
                }

                OnClick();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On failure Phase stays empty, and the check button then retries FETCH_PIN
                // instead of saving or checking.
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                OnClick();
            }
        });
    }

    /**
     * Runs after every FETCH_PIN reply, including retries started by the check button; each run
     * replaces the listeners and hides the progress view.
     */
    public void OnClick(){
        BTN_1.setOnClickListener(v -> SETUP_PIN("1"));
        BTN_2.setOnClickListener(v -> SETUP_PIN("2"));
        BTN_3.setOnClickListener(v -> SETUP_PIN("3"));
        BTN_4.setOnClickListener(v -> SETUP_PIN("4"));
        BTN_5.setOnClickListener(v -> SETUP_PIN("5"));
        BTN_6.setOnClickListener(v -> SETUP_PIN("6"));
        BTN_7.setOnClickListener(v -> SETUP_PIN("7"));
        BTN_8.setOnClickListener(v -> SETUP_PIN("8"));
        BTN_9.setOnClickListener(v -> SETUP_PIN("9"));
        BTN_0.setOnClickListener(v -> SETUP_PIN("0"));
        BTN_CANCEL.setOnClickListener(v -> {
            // Removes the last digit; on an empty PIN it does nothing.
            if(!PIN.isEmpty()) {
                PIN=PIN.substring(0,PIN.length()-1);
                PIN_VIEW.setOTP(PIN);
            }
        });

        BTN_CHECK.setOnClickListener(v -> {
            // Requires exactly four digits, so an entry such as 12 only shows the toast.
            if(PIN.length()!=4)
                Toast.makeText(getApplicationContext(), "Please enter valid PIN", Toast.LENGTH_SHORT).show();
            else{
                // This branch refetches the phase and keeps the typed digits; after the reply the
                // user must press check again.
                if(Phase.isEmpty()) {
                    PROGRESS.setVisibility(View.VISIBLE);
                    FETCH_PIN();
                }
                else if(Phase.equals("SAVE"))
                    SAVE_PIN();
                else
                    CHECK_PIN();
            }
        });

        CARD_FORGET_PIN.setOnClickListener(v -> {
            Intent i=new Intent("android.intent.action.VIEW");
            try
            {
                // A fixed prefix is put before the WHATSAPP setting, so with the setting empty the
                // link carries only the prefix.
                String url="https://api.whatsapp.com/send?phone="+"+91"+WHATSAPP;
                // With the intent bound to one package, startActivity throws if that app is not
                // installed; the catch logs the error and nothing opens.
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Hides the progress view shown by init or by a check-button retry.
        PROGRESS.setVisibility(View.GONE);
    }


    /**
     * Appends at most four digits and ignores further taps. In the CHECK phase, each tap while
     * four digits are held runs CHECK_PIN again, so after a wrong entry another digit re-checks
     * the same PIN.
     */
    public void SETUP_PIN(String Char){
        if(PIN.length()<4){
            PIN+=Char;
            PIN_VIEW.setOTP(PIN);
        }
        if(PIN.length()==4 && Phase.equals("CHECK"))
            CHECK_PIN();
    }



    public void SAVE_PIN(){
        PROGRESS.setVisibility(View.VISIBLE);
        // Writes the PIN as a string. On success it waits 500 ms on the main looper before opening
        // MainActivity and finishing; on failure the digits are kept so the user can retry.
        ROOT.child("USERS").child(AppConstant.UID(getApplicationContext())).child("PIN").setValue(PIN).addOnSuccessListener(unused -> {
            PROGRESS.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "PIN Updated Successfully", Toast.LENGTH_SHORT).show();
            Handler handler=new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                finish();
            },500);
        }).addOnFailureListener(e -> {
            Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
            PROGRESS.setVisibility(View.GONE);
        });
    }

    public void CHECK_PIN(){
        PROGRESS.setVisibility(View.VISIBLE);
        ROOT.child("USERS").child(AppConstant.UID(getApplicationContext())).child("PIN").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    // The match is plain string equality between the typed digits and the stored
                    // value's toString.
                    String Pin = snapshot.getValue().toString();
                    PROGRESS.setVisibility(View.GONE);

                    if(PIN.equals(Pin)){
                        // Waits 250 ms on the main looper before opening MainActivity and
                        // finishing this activity.
                        Handler handler=new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                            finish();
                        },250);
                    }
                    else
                        Toast.makeText(getApplicationContext(), "Invalid PIN. Please retry", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
            }
        });
    }




    /**
     * Sets or clears the given bits in the window's flags and reapplies the attributes; with on
     * true, flags 0x08 and bits 0x04 become 0x0C.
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
