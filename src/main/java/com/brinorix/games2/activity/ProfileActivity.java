/*
 * Shows the user's name, phone number, point balance and initial from one read of the USERS
 * record, keyed by a username from shared preferences. It closes itself when the record is missing
 * or the read fails. init binds the views and loads the key, setValue fills the views and then
 * attaches the button handlers, and Capitalize formats the displayed name.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.graphics.Color;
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileActivity extends AppCompatActivity {
    TextView TXT_FIRST,TXT_NAME,TXT_PHONE,TXT_POINTS;
    ImageView BTN_BACK;
    ConstraintLayout PROGRESS,BTN_WALLET;
    DatabaseReference ROOT;
    String UID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getWindow().getDecorView().setSystemUiVisibility(1280);
        setWindowFlag(ProfileActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init(){
        TXT_FIRST=findViewById(R.id.TXT_FIRST);
        TXT_NAME=findViewById(R.id.TXT_NAME);
        TXT_PHONE=findViewById(R.id.TXT_NUMBER);
        TXT_POINTS=findViewById(R.id.TXT_AMOUNT);
        PROGRESS=findViewById(R.id.PROGRESS);
        PROGRESS.setVisibility(View.VISIBLE);
        BTN_BACK=findViewById(R.id.BTN_BACK);
        BTN_WALLET=findViewById(R.id.BTN_WALLET);
        ROOT=FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // The same string serves as the database key and as the displayed phone number.
        UID=getSharedPreferences("BRINORIX_GAMES",0).getString("USERNAME","");

        setValue();
    }

    public void setValue(){
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    // A fixed prefix is added in front of the key.
                    TXT_PHONE.setText("+91 "+UID);
                    // NAME and AMOUNT must both exist in the record, because their values are
                    // converted with toString.
                    TXT_NAME.setText(Capitalize(snapshot.child("NAME").getValue().toString()));
                    TXT_POINTS.setText(snapshot.child("AMOUNT").getValue().toString()+" Points");
                    // The initial is the first character of the raw name, uppercased, so NAME must
                    // not be empty.
                    TXT_FIRST.setText(snapshot.child("NAME").getValue().toString().substring(0,1).toUpperCase());

                    PROGRESS.setVisibility(View.GONE);
                }
                else{
                    // The activity finishes here, yet onClick below still runs and attaches
                    // handlers to the closing screen.
                    Toast.makeText(ProfileActivity.this, "User does not exist", Toast.LENGTH_SHORT).show();
                    finish();
                }

                onClick();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(ProfileActivity.this, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Rewrites each run of letters, hyphens, é or á with its first character uppercased and the
     * rest lowercased, copying everything else unchanged; for example, aNNA maRIE becomes Anna
     * Marie.
     */
    private String Capitalize(String capString){
        StringBuffer capBuffer = new StringBuffer();
        Matcher capMatcher = Pattern.compile("([a-z-éá])([a-z-éá]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()){
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }
        return capMatcher.appendTail(capBuffer).toString();
    }

    public void onClick(){
        BTN_BACK.setOnClickListener(v -> finish());
        // The wallet button also just closes this screen.
        BTN_WALLET.setOnClickListener(v -> finish());
    }





    /**
     * Sets or clears the given bits in the window's flags and reapplies the attributes; with on
     * false, flags 0x0C and bits 0x04 become 0x08.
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
