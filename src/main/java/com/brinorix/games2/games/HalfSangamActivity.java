/*
 * Lets the user build a list of half sangam bids, each pairing a three-digit panel with one digit,
 * and then submits them to a Firebase Realtime Database. Startup runs as a chain of callbacks.
 * init binds the views, RETRIEVE_POINT loads the balance and name, RETRIEVE_MIN_BID loads the
 * minimum, and OUTCOMES fills the panel list. Only after that does onClick wire the buttons and
 * hide the spinner. Queued bids live in the static BID_LIST, with the parallel BID_INDEX of keys
 * and the running TOTAL. Confirming checks the market time, then the balance and two dialogs, and
 * then BID_TIMER and BID_NUMBERS write the bids one at a time while recording progress in the
 * "BID_STAGE" preference.
 */
package com.brinorix.games2.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.activity.BidProcessActivity;
import com.brinorix.games2.game_adapter.HalfSangamAdapter;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HalfSangamActivity extends AppCompatActivity {

    ListView LIST_GAME_ADDED;
    /**
     * Static, so it outlives a single instance; onDestroy clears it only while it still refers to
     * this activity's own view.
     */
    public static TextView TXT_TOTAL;
    TextView TXT_TOTAL_NUMBER;
    /**
     * BID_LIST holds the queued bids and shrinks during submission. BID_LIST_CLONE is a snapshot
     * taken just before submission, so BID_NUMBERS can compare what remains against the original
     * count.
     */
    public static ArrayList<BidModel> BID_LIST, BID_LIST_CLONE;
    /**
     * Holds the "open-close" key of each bid at the same position as its entry in BID_LIST.
     * CALC_MID uses indexOf here to find the BID_LIST slot, so both lists must stay in the same
     * order and length.
     */
    public static ArrayList<String> BID_INDEX;
    public static HalfSangamAdapter BID_ADAPTER;
    /**
     * Sum of POINTS over BID_LIST. CALC_MID adds or adjusts it on every add or replace, and it is
     * reset to 0 on init, delete-all and exit.
     */
    public static double TOTAL = 0;
    /**
     * Position 0 is a placeholder, and positions 1 to 10 hold the digits "0" to "9", so position p
     * shows the digit p-1.
     */
    String[] SPIN_ITEMS = {"Single Digits", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    ImageView BTN_BACK;
    TextView TXT_TITLE, TXT_AMOUNT;
    ConstraintLayout PROGRESS, CONS_OPEN, CONS_CLOSE;
    CardView BTN_CONFIRM, BTN_ADD, BTN_DELETE_ALL, BTN_CHANGE;
    EditText ET_OPEN_PANEL, ET_OPEN_POINTS, ET_CLOSE_PANEL, ET_CLOSE_POINTS;
    Spinner SPIN_OPEN, SPIN_CLOSE;
    Dialog BID_DIALOG;
    /**
     * STR_CHANGE is either "OPEN" or "CLOSE". It decides which input group is visible and which
     * fields BTN_ADD and CALC_MID read.
     */
    String MARKET_ID, MARKET_NAME, STR_CHANGE = "OPEN";
    DatabaseReference ROOT;
    String UID;
    /**
     * AMOUNT is the balance read from the database, reduced locally as each bid is written. MIN is
     * the minimum points per bid, and it falls back to 10 when the setting is absent or cannot be
     * read.
     */
    double AMOUNT = 0, MIN = 0;
    int COUNT = 0;
    /**
     * OPEN_CLOSE labels each submitted record and picks both the analytics branch and the time
     * checked by isBeforeAfter. Nothing in this class assigns it after its initializer.
     */
    String OPEN_CLOSE = "OPEN", NAME = "";
    /**
     * Filled by OUTCOMES and searched with contains when a panel is added.
     */
    List<Integer> TOTAL_OUTCOMES = new ArrayList<>();
    int TIMER_COUNTER = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_half_sangam);
        // Lets the layout draw behind the status bar. The translucent-status flag is cleared next,
        // because the transparent status bar colour only takes effect when that flag is off.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(HalfSangamActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    @Override
    protected void onDestroy() {
        // The reference is compared with this activity's view so that a newer instance, which has
        // already reassigned the static field in its init, is not left with null.
        if (TXT_TOTAL != null && TXT_TOTAL == findViewById(R.id.TXT_TOTAL)) {
            TXT_TOTAL = null;
        }
        super.onDestroy();
    }

    /**
     * Static fields survive from any earlier instance, so TOTAL and both lists are reset before
     * anything reads them.
     */
    public void init(){
        // The back callback is registered first, so back presses are handled consistently even
        // while loading.
        setOnBackPressDispatcher();
        TOTAL = 0;
        BID_LIST = new ArrayList<>();
        BID_INDEX = new ArrayList<>();
        Intent intent = getIntent();
        MARKET_ID = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");
        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CHANGE = findViewById(R.id.BTN_CHANGE);
        CONS_OPEN = findViewById(R.id.CONS_OPEN);
        CONS_CLOSE = findViewById(R.id.CONS_CLOSE);
        ET_OPEN_PANEL = findViewById(R.id.ET_OPEN_PANEL);
        ET_OPEN_POINTS = findViewById(R.id.ET_OPEN_POINTS);
        ET_CLOSE_PANEL = findViewById(R.id.ET_CLOSE_PANEL);
        ET_CLOSE_POINTS = findViewById(R.id.ET_CLOSE_POINTS);
        SPIN_OPEN = findViewById(R.id.SPINNER_OPEN);
        SPIN_CLOSE = findViewById(R.id.SPINNER_CLOSE);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);
        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        TXT_TITLE.setText(MARKET_NAME);
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);
        PROGRESS = findViewById(R.id.PROGRESS);
        // The progress overlay stays visible until onClick finishes at the end of the loading
        // chain.
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);
        TXT_TOTAL.setText("Total Points\n0");
        BTN_BACK = findViewById(R.id.BTN_BACK);
        BTN_DELETE_ALL = findViewById(R.id.BTN_DELETE_ALL);
        // This adapter is not attached to LIST_GAME_ADDED here; CALC_MID and delete-all create and
        // attach their own.
        BID_ADAPTER = new HalfSangamAdapter(getApplicationContext(), BID_LIST);
        TXT_TOTAL_NUMBER = findViewById(R.id.TXT_TOTAL_NUMBER);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n0");
        // One spinner adapter is shared by both spinners, so both offer the same placeholder and
        // digits.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, SPIN_ITEMS);
        SPIN_OPEN.setAdapter(adapter);
        SPIN_CLOSE.setAdapter(adapter);
        // Starts in open mode, matching the initial STR_CHANGE of "OPEN".
        CONS_OPEN.setVisibility(View.VISIBLE);
        CONS_CLOSE.setVisibility(View.GONE);
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // The stored username serves as the key of this user's node under USERS and in every
        // record written later.
        UID = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).getString("USERNAME", "");
        // Starts the loading chain. Each step calls the next from its own callback, so the order
        // is fixed.
        RETRIEVE_POINT();
    }

    public void RETRIEVE_POINT(){
        // A one-shot read of the user node. The shown balance is the stored text, and AMOUNT is
        // that text parsed, so "500" becomes 500.0. The chain then continues to the minimum-bid
        // read.
        ROOT.child("USERS").child(UID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        TXT_AMOUNT.setText(snapshot.child("AMOUNT").getValue().toString());
                        AMOUNT = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());
                        NAME = snapshot.child("NAME").getValue().toString();
                        RETRIEVE_MIN_BID();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // Without a balance the screen cannot work, so a failed read closes it
                        // instead of continuing the chain.
                        Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                        finish();
                    }
                });
    }

    public void RETRIEVE_MIN_BID(){
        // Both the success and the cancel paths go on to OUTCOMES, so loading always completes
        // once the balance has been read.
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("BID_RATE")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()) {
                            // The stored setting is converted with toString and parseDouble, so a
                            // stored 10 or "10" both give 10.0.
                            MIN = Double.parseDouble(snapshot.getValue().toString());
                        } else {
                            MIN = 10;
                        }
                        OUTCOMES();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                        MIN = 10;
                        OUTCOMES();
                    }
                });
    }

    // Fills the list of valid panel numbers used to validate entered panels
    public void OUTCOMES(){
        // Panels are checked by List.contains on boxed Integers, which compares by numeric value
        // with a linear scan of this list.
        TOTAL_OUTCOMES.add(137);
        TOTAL_OUTCOMES.add(128);
        TOTAL_OUTCOMES.add(146);
        TOTAL_OUTCOMES.add(236);
        TOTAL_OUTCOMES.add(245);
        TOTAL_OUTCOMES.add(290);
        TOTAL_OUTCOMES.add(380);
        TOTAL_OUTCOMES.add(470);
        TOTAL_OUTCOMES.add(489);
        TOTAL_OUTCOMES.add(560);
        TOTAL_OUTCOMES.add(678);
        TOTAL_OUTCOMES.add(579);
        TOTAL_OUTCOMES.add(119);
        TOTAL_OUTCOMES.add(155);
        TOTAL_OUTCOMES.add(227);
        TOTAL_OUTCOMES.add(335);
        TOTAL_OUTCOMES.add(344);
        TOTAL_OUTCOMES.add(399);
        TOTAL_OUTCOMES.add(588);
        TOTAL_OUTCOMES.add(669);
        TOTAL_OUTCOMES.add(777);
        TOTAL_OUTCOMES.add(100);
        TOTAL_OUTCOMES.add(129);
        TOTAL_OUTCOMES.add(138);
        TOTAL_OUTCOMES.add(147);
        TOTAL_OUTCOMES.add(156);
        TOTAL_OUTCOMES.add(237);
        TOTAL_OUTCOMES.add(246);
        TOTAL_OUTCOMES.add(345);
        TOTAL_OUTCOMES.add(390);
        TOTAL_OUTCOMES.add(480);
        TOTAL_OUTCOMES.add(570);
        TOTAL_OUTCOMES.add(589);
        TOTAL_OUTCOMES.add(679);
        TOTAL_OUTCOMES.add(110);
        TOTAL_OUTCOMES.add(228);
        TOTAL_OUTCOMES.add(255);
        TOTAL_OUTCOMES.add(336);
        TOTAL_OUTCOMES.add(499);
        TOTAL_OUTCOMES.add(660);
        TOTAL_OUTCOMES.add(688);
        TOTAL_OUTCOMES.add(778);
        TOTAL_OUTCOMES.add(200);
        TOTAL_OUTCOMES.add(444);
        TOTAL_OUTCOMES.add(120);
        TOTAL_OUTCOMES.add(139);
        TOTAL_OUTCOMES.add(148);
        TOTAL_OUTCOMES.add(157);
        TOTAL_OUTCOMES.add(238);
        TOTAL_OUTCOMES.add(247);
        TOTAL_OUTCOMES.add(256);
        TOTAL_OUTCOMES.add(346);
        TOTAL_OUTCOMES.add(490);
        TOTAL_OUTCOMES.add(580);
        TOTAL_OUTCOMES.add(670);
        TOTAL_OUTCOMES.add(689);
        TOTAL_OUTCOMES.add(166);
        TOTAL_OUTCOMES.add(229);
        TOTAL_OUTCOMES.add(337);
        TOTAL_OUTCOMES.add(355);
        TOTAL_OUTCOMES.add(445);
        TOTAL_OUTCOMES.add(599);
        TOTAL_OUTCOMES.add(779);
        TOTAL_OUTCOMES.add(788);
        TOTAL_OUTCOMES.add(300);
        TOTAL_OUTCOMES.add(111);
        TOTAL_OUTCOMES.add(130);
        TOTAL_OUTCOMES.add(149);
        TOTAL_OUTCOMES.add(158);
        TOTAL_OUTCOMES.add(167);
        TOTAL_OUTCOMES.add(239);
        TOTAL_OUTCOMES.add(248);
        TOTAL_OUTCOMES.add(257);
        TOTAL_OUTCOMES.add(347);
        TOTAL_OUTCOMES.add(356);
        TOTAL_OUTCOMES.add(590);
        TOTAL_OUTCOMES.add(680);
        TOTAL_OUTCOMES.add(789);
        TOTAL_OUTCOMES.add(112);
        TOTAL_OUTCOMES.add(220);
        TOTAL_OUTCOMES.add(266);
        TOTAL_OUTCOMES.add(338);
        TOTAL_OUTCOMES.add(446);
        TOTAL_OUTCOMES.add(455);
        TOTAL_OUTCOMES.add(699);
        TOTAL_OUTCOMES.add(770);
        TOTAL_OUTCOMES.add(400);
        TOTAL_OUTCOMES.add(888);
        TOTAL_OUTCOMES.add(140);
        TOTAL_OUTCOMES.add(159);
        TOTAL_OUTCOMES.add(168);
        TOTAL_OUTCOMES.add(230);
        TOTAL_OUTCOMES.add(249);
        TOTAL_OUTCOMES.add(258);
        TOTAL_OUTCOMES.add(267);
        TOTAL_OUTCOMES.add(348);
        TOTAL_OUTCOMES.add(357);
        TOTAL_OUTCOMES.add(456);
        TOTAL_OUTCOMES.add(690);
        TOTAL_OUTCOMES.add(780);
        TOTAL_OUTCOMES.add(113);
        TOTAL_OUTCOMES.add(122);
        TOTAL_OUTCOMES.add(177);
        TOTAL_OUTCOMES.add(339);
        TOTAL_OUTCOMES.add(366);
        TOTAL_OUTCOMES.add(447);
        TOTAL_OUTCOMES.add(799);
        TOTAL_OUTCOMES.add(889);
        TOTAL_OUTCOMES.add(500);
        TOTAL_OUTCOMES.add(555);
        TOTAL_OUTCOMES.add(123);
        TOTAL_OUTCOMES.add(150);
        TOTAL_OUTCOMES.add(169);
        TOTAL_OUTCOMES.add(178);
        TOTAL_OUTCOMES.add(240);
        TOTAL_OUTCOMES.add(259);
        TOTAL_OUTCOMES.add(268);
        TOTAL_OUTCOMES.add(349);
        TOTAL_OUTCOMES.add(358);
        TOTAL_OUTCOMES.add(367);
        TOTAL_OUTCOMES.add(457);
        TOTAL_OUTCOMES.add(790);
        TOTAL_OUTCOMES.add(114);
        TOTAL_OUTCOMES.add(277);
        TOTAL_OUTCOMES.add(330);
        TOTAL_OUTCOMES.add(448);
        TOTAL_OUTCOMES.add(466);
        TOTAL_OUTCOMES.add(556);
        TOTAL_OUTCOMES.add(880);
        TOTAL_OUTCOMES.add(899);
        TOTAL_OUTCOMES.add(600);
        TOTAL_OUTCOMES.add(222);
        TOTAL_OUTCOMES.add(124);
        TOTAL_OUTCOMES.add(160);
        TOTAL_OUTCOMES.add(179);
        TOTAL_OUTCOMES.add(250);
        TOTAL_OUTCOMES.add(269);
        TOTAL_OUTCOMES.add(278);
        TOTAL_OUTCOMES.add(340);
        TOTAL_OUTCOMES.add(359);
        TOTAL_OUTCOMES.add(368);
        TOTAL_OUTCOMES.add(458);
        TOTAL_OUTCOMES.add(467);
        TOTAL_OUTCOMES.add(890);
        TOTAL_OUTCOMES.add(115);
        TOTAL_OUTCOMES.add(133);
        TOTAL_OUTCOMES.add(188);
        TOTAL_OUTCOMES.add(223);
        TOTAL_OUTCOMES.add(377);
        TOTAL_OUTCOMES.add(449);
        TOTAL_OUTCOMES.add(557);
        TOTAL_OUTCOMES.add(566);
        TOTAL_OUTCOMES.add(700);
        TOTAL_OUTCOMES.add(999);
        TOTAL_OUTCOMES.add(125);
        TOTAL_OUTCOMES.add(134);
        TOTAL_OUTCOMES.add(189);
        TOTAL_OUTCOMES.add(260);
        TOTAL_OUTCOMES.add(279);
        TOTAL_OUTCOMES.add(350);
        TOTAL_OUTCOMES.add(369);
        TOTAL_OUTCOMES.add(378);
        TOTAL_OUTCOMES.add(459);
        TOTAL_OUTCOMES.add(468);
        TOTAL_OUTCOMES.add(567);
        TOTAL_OUTCOMES.add(116);
        TOTAL_OUTCOMES.add(224);
        TOTAL_OUTCOMES.add(233);
        TOTAL_OUTCOMES.add(288);
        TOTAL_OUTCOMES.add(440);
        TOTAL_OUTCOMES.add(477);
        TOTAL_OUTCOMES.add(558);
        TOTAL_OUTCOMES.add(990);
        TOTAL_OUTCOMES.add(800);
        TOTAL_OUTCOMES.add(666);
        TOTAL_OUTCOMES.add(170);
        TOTAL_OUTCOMES.add(126);
        TOTAL_OUTCOMES.add(135);
        TOTAL_OUTCOMES.add(180);
        TOTAL_OUTCOMES.add(234);
        TOTAL_OUTCOMES.add(270);
        TOTAL_OUTCOMES.add(289);
        TOTAL_OUTCOMES.add(360);
        TOTAL_OUTCOMES.add(379);
        TOTAL_OUTCOMES.add(450);
        TOTAL_OUTCOMES.add(469);
        TOTAL_OUTCOMES.add(478);
        TOTAL_OUTCOMES.add(568);
        TOTAL_OUTCOMES.add(117);
        TOTAL_OUTCOMES.add(144);
        TOTAL_OUTCOMES.add(199);
        TOTAL_OUTCOMES.add(225);
        TOTAL_OUTCOMES.add(388);
        TOTAL_OUTCOMES.add(559);
        TOTAL_OUTCOMES.add(577);
        TOTAL_OUTCOMES.add(667);
        TOTAL_OUTCOMES.add(900);
        TOTAL_OUTCOMES.add(333);
        TOTAL_OUTCOMES.add(127);
        TOTAL_OUTCOMES.add(136);
        TOTAL_OUTCOMES.add(145);
        TOTAL_OUTCOMES.add(190);
        TOTAL_OUTCOMES.add(235);
        TOTAL_OUTCOMES.add(280);
        TOTAL_OUTCOMES.add(370);
        TOTAL_OUTCOMES.add(389);
        TOTAL_OUTCOMES.add(460);
        TOTAL_OUTCOMES.add(479);
        TOTAL_OUTCOMES.add(569);
        TOTAL_OUTCOMES.add(578);
        TOTAL_OUTCOMES.add(118);
        TOTAL_OUTCOMES.add(226);
        TOTAL_OUTCOMES.add(244);
        TOTAL_OUTCOMES.add(299);
        TOTAL_OUTCOMES.add(334);
        TOTAL_OUTCOMES.add(488);
        TOTAL_OUTCOMES.add(668);
        TOTAL_OUTCOMES.add(677);
        // The 0 entry is what accepts a typed "000", because BTN_ADD compares Integer.parseInt of
        // the text, and that turns "000" into 0.
        TOTAL_OUTCOMES.add(0);
        TOTAL_OUTCOMES.add(550);

        // Button wiring happens only after the list is full, so no panel is ever checked against a
        // partly filled list.
        onClick();
    }

    /**
     * Registers every input and button listener. It runs once per screen, as the last step of the
     * loading chain.
     */
    public void onClick(){
        ET_OPEN_PANEL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After three characters, focus jumps to the points field. The length is read from
                // the field itself rather than from the Editable argument.
                if(ET_OPEN_PANEL.getText().length() == 3){
                    ET_OPEN_POINTS.requestFocus();
                }
            }
        });
        ET_CLOSE_PANEL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the open-panel watcher: three characters in the close panel move focus
                // to the close points field.
                if(ET_CLOSE_PANEL.getText().length() == 3){
                    ET_CLOSE_POINTS.requestFocus();
                }
            }
        });

        // Flips between open and close mode. Both branches clear every field and reset both
        // spinners to the placeholder, so no half-typed value from the hidden group carries over.
        BTN_CHANGE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(STR_CHANGE.equals("OPEN")){
                    ET_OPEN_PANEL.setText("");
                    ET_OPEN_POINTS.setText("");
                    SPIN_OPEN.setSelection(0);
                    ET_CLOSE_PANEL.setText("");
                    ET_CLOSE_POINTS.setText("");
                    SPIN_CLOSE.setSelection(0);
                    STR_CHANGE = "CLOSE";
                    CONS_OPEN.setVisibility(View.GONE);
                    CONS_CLOSE.setVisibility(View.VISIBLE);
                } else {
                    ET_OPEN_PANEL.setText("");
                    ET_OPEN_POINTS.setText("");
                    SPIN_OPEN.setSelection(0);
                    ET_CLOSE_PANEL.setText("");
                    ET_CLOSE_POINTS.setText("");
                    SPIN_CLOSE.setSelection(0);
                    STR_CHANGE = "OPEN";
                    CONS_OPEN.setVisibility(View.VISIBLE);
                    CONS_CLOSE.setVisibility(View.GONE);
                }
            }
        });

        // Checks run in order: panel present, panel valid, digit chosen, then points. For example,
        // in open mode, panel "137" with spinner position 4 (digit "3") and points "50" passes
        // every check when MIN is 10.
        BTN_ADD.setOnClickListener(v -> {
            String OPEN="", CLOSE = "", POINTS="";
            if(STR_CHANGE.equals("OPEN")){
                OPEN = ET_OPEN_PANEL.getText().toString();
                // In open mode the digit comes from the close spinner, and in close mode from the
                // open spinner, so each bid always pairs one typed panel with one chosen digit.
                CLOSE = SPIN_CLOSE.getSelectedItem().toString();
                POINTS = ET_OPEN_POINTS.getText().toString();
                if(OPEN.isEmpty()){
                    Toast.makeText(getApplicationContext(), "Please Enter Open Panel", Toast.LENGTH_SHORT).show();
                    return;
                } else if(OPEN.length() != 3 || !TOTAL_OUTCOMES.contains(Integer.parseInt(OPEN))){
                    Toast.makeText(getApplicationContext(), "Invalid Open Panel Inputs", Toast.LENGTH_SHORT).show();
                    return;
                } else if(CLOSE.isEmpty() || SPIN_CLOSE.getSelectedItemPosition() == 0)  {
                    // position 0 is the "Single Digits" placeholder
                    Toast.makeText(getApplicationContext(), "Please Select Close Digit", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                OPEN = SPIN_OPEN.getSelectedItem().toString();
                CLOSE = ET_CLOSE_PANEL.getText().toString();
                POINTS = ET_CLOSE_POINTS.getText().toString();
                // Position 0 is the placeholder text, which is not empty, so the position test is
                // what actually enforces a digit choice.
                if(OPEN.isEmpty() || SPIN_OPEN.getSelectedItemPosition() == 0)  {
                    // position 0 is the "Single Digits" placeholder
                    Toast.makeText(getApplicationContext(), "Please Select Open Digit", Toast.LENGTH_SHORT).show();
                    return;
                } else if(CLOSE.isEmpty()){
                    Toast.makeText(getApplicationContext(), "Please Enter Close Panel", Toast.LENGTH_SHORT).show();
                    return;
                } else if(CLOSE.length() != 3 || !TOTAL_OUTCOMES.contains(Integer.parseInt(CLOSE))){
                    Toast.makeText(getApplicationContext(), "Invalid Close Panel Inputs", Toast.LENGTH_SHORT).show();
                    return;
                } 
            }

            if(POINTS.isEmpty()){
                Toast.makeText(getApplicationContext(), "Please Enter Points", Toast.LENGTH_SHORT).show();
                return;
            } else if (Double.parseDouble(POINTS) < MIN) {
                Toast.makeText(getApplicationContext(), "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(POINTS.length() > AppConstant.MAX_BID_DIGIT_LIMIT){
                Toast.makeText(getApplicationContext(), "Only " + AppConstant.MAX_BID_DIGIT_LIMIT +" digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } 

            // CALC_MID reads the fields again itself instead of receiving the values checked
            // above, so nothing may change the fields in between.
            CALC_MID();
        });

        BTN_CONFIRM.setOnClickListener(v -> {
            PROGRESS.setVisibility(View.VISIBLE);
            // Reads the market's OPEN and CLOSE times, stored as epoch milliseconds, and only
            // moves on to BID when isBeforeAfter reports that the relevant time has not yet passed
            // today.
            ROOT.child("GAMES").child(MARKET_ID)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                            long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());
                            if(!isBeforeAfter(OPEN_TIME, CLOSE_TIME)){
                                BID();
                            } else {
                                Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                            }
                            // The overlay is hidden as soon as this read returns. BID then runs
                            // its own separate read before showing any dialog.
                            PROGRESS.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                            PROGRESS.setVisibility(View.GONE);
                        }
                    });

        });

        // Goes through the dispatcher, so the on-screen back button gets the same exit-dialog
        // handling as the system back.
        BTN_BACK.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        // Uses new lists and a new adapter rather than clearing the old ones, then registers an
        // observer so that later adapter changes keep both total labels in step.
        BTN_DELETE_ALL.setOnClickListener(v -> {
            TOTAL = 0;
            BID_LIST = new ArrayList<>();
            BID_INDEX = new ArrayList<>();
            BID_ADAPTER = new HalfSangamAdapter(getApplicationContext(), BID_LIST);
            LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
            TXT_TOTAL.setText("Total Points\n" + TOTAL);
            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
            BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    TXT_TOTAL.setText("Total Points\n" + TOTAL);
                    TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                }
            });
        });

        // Hiding the overlay here marks the end of startup, because everything before it ran
        // inside the loading chain.
        PROGRESS.setVisibility(View.GONE);
    }

    /**
     * The key is the open part plus "-" plus the close part. Panel "137" with digit "3" gives
     * "137-3" in open mode, while digit "3" with panel "137" gives "3-137" in close mode, so the
     * two modes never collide.
     */
    public void CALC_MID(){
        if(STR_CHANGE.equals("OPEN")){
            String OPEN = ET_OPEN_PANEL.getText().toString();
            String CLOSE = SPIN_CLOSE.getSelectedItem().toString();
            String POINTS = ET_OPEN_POINTS.getText().toString();
            String NUMBER = OPEN+"-"+CLOSE;
            // A repeated key replaces the existing bid instead of adding a second one. TOTAL moves
            // by the difference: an old 50 replaced by 20 lowers TOTAL by 30.
            if(BID_INDEX.contains(NUMBER)){
                int i = BID_INDEX.indexOf(NUMBER);
                double AMOUNT = BID_LIST.get(i).getPOINTS();
                TOTAL = TOTAL - AMOUNT;
                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_LIST.set(i, new BidModel(NUMBER, Double.parseDouble(POINTS)));
                // A fresh adapter over the same BID_LIST is built and attached on each change,
                // replacing the static BID_ADAPTER.
                BID_ADAPTER = new HalfSangamAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                BID_ADAPTER.notifyDataSetChanged();
            } else {
                // A new key is appended to BID_INDEX and BID_LIST together, keeping their
                // positions aligned.
                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_INDEX.add(NUMBER);
                BID_LIST.add(new BidModel(NUMBER, Double.parseDouble(POINTS)));
                BID_ADAPTER = new HalfSangamAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
            }
            // Only the panel and points fields are cleared. The digit spinner keeps its selection,
            // so the next bid can reuse the same digit.
            ET_OPEN_PANEL.setText("");
            ET_OPEN_POINTS.setText("");
            ET_OPEN_PANEL.requestFocus();
        } else {
            String OPEN = SPIN_OPEN.getSelectedItem().toString();
            String CLOSE = ET_CLOSE_PANEL.getText().toString();
            String POINTS = ET_CLOSE_POINTS.getText().toString();
            String NUMBER = OPEN+"-"+CLOSE;

            if(BID_INDEX.contains(NUMBER)){
                int i = BID_INDEX.indexOf(NUMBER);
                double AMOUNT = BID_LIST.get(i).getPOINTS();
                TOTAL = TOTAL - AMOUNT;
                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_LIST.set(i, new BidModel(NUMBER, Double.parseDouble(POINTS)));
                BID_ADAPTER = new HalfSangamAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                BID_ADAPTER.notifyDataSetChanged();
            } else {
                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_INDEX.add(NUMBER);
                BID_LIST.add(new BidModel(NUMBER, Double.parseDouble(POINTS)));
                BID_ADAPTER = new HalfSangamAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
            }
            ET_CLOSE_PANEL.setText("");
            ET_CLOSE_POINTS.setText("");
            ET_CLOSE_PANEL.requestFocus();
        }

        // The observer is registered on the adapter just created, so later notifyDataSetChanged
        // calls on it refresh both labels from TOTAL and BID_LIST.
        TXT_TOTAL.setText("Total Points\n" + TOTAL);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
        BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
            }
        });
    }

    /**
     * The balance is read again immediately before spending, instead of trusting the value loaded
     * at startup.
     */
    public void BID(){
        COUNT = 0;
        ROOT.child("USERS").child(UID).child("AMOUNT")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                AMOUNT = Double.parseDouble(snapshot.getValue().toString());
                String CURRENT_DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

                // The balance is checked first. For example, with TOTAL 150 and a balance of 100
                // the user sees "Low Balance". An empty list has TOTAL 0 and falls through to the
                // "No Bid" check.
                if(TOTAL > AMOUNT){
                    Toast.makeText(getApplicationContext(), "Low Balance", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else if(BID_LIST.size() == 0){
                    Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else {
                    Dialog CONFIRM_DIALOG = new Dialog(HalfSangamActivity.this);
                    CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CONFIRM_DIALOG.setContentView(R.layout.confirm_dialog);
                    CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                    // This local button belongs to the dialog and shadows the activity's
                    // BTN_CONFIRM field.
                    CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                    BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CONFIRM_DIALOG.dismiss();
                        }
                    });
                    BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first dialog is dismissed before the non-cancelable submission
                            // dialog opens, so only one of them is ever on screen.
                            CONFIRM_DIALOG.dismiss();
                            SHOW_DIALOG();
                        }
                    });
                    CONFIRM_DIALOG.show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so it stays up while BID_NUMBERS runs. It shows a summary:
     * with AMOUNT 500 and TOTAL 120, the balance after reads 380.0 Points.
     */
    public void SHOW_DIALOG(){
        BID_DIALOG = new Dialog(this);
        BID_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BID_DIALOG.setCancelable(false);
        BID_DIALOG.setContentView(R.layout.bid_confrim_dialog);
        BID_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView TXT_BID = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID);
        TextView TXT_BID_AMOUNT = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID_AMOUNT);
        TextView TXT_BALANCE_BEFORE = BID_DIALOG.findViewById(R.id.TXT_BALANCE_BEFORE);
        TextView TXT_BALANCE_AFTER = BID_DIALOG.findViewById(R.id.TXT_BALANCE_AFTER);
        // This local PROGRESS is the dialog's own overlay and shadows the activity field. It is
        // handed to BID_TIMER.
        ConstraintLayout PROGRESS = BID_DIALOG.findViewById(R.id.PROGRESS);

        TXT_BID.setText(BID_LIST.size()+" Bids");
        TXT_BID_AMOUNT.setText(TOTAL + " Points");
        TXT_BALANCE_BEFORE.setText(AMOUNT + " Points");
        TXT_BALANCE_AFTER.setText((AMOUNT - TOTAL) + " Points");
        
        TIMER_COUNTER = 5;
        // Submission starts at once from here, before the dialog is even shown on the next line.
        BID_TIMER(PROGRESS);
        BID_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();
    }

    /**
     * The stage is set to "NA" and the list is snapshotted, then BidProcessActivity is started
     * with the bid info and the list. After a one-second delay the dialog's overlay is shown and
     * BID_NUMBERS begins writing.
     */
    public void BID_TIMER(ConstraintLayout PROGRESS){
        SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        preferences.edit().putString("BID_STAGE", "NA").apply();
        // The copy keeps the original count, so BID_NUMBERS can measure progress as it removes
        // entries from BID_LIST.
        BID_LIST_CLONE = new ArrayList<>(BID_LIST);
        Intent intent = new Intent(getApplicationContext(), BidProcessActivity.class);
        intent.putExtra("BID_INFO",  MARKET_NAME + " - (" + OPEN_CLOSE + ")");
        intent.putExtra("BID_LIST", BID_LIST);
        startActivity(intent);
        Handler handler = new Handler(Looper.getMainLooper());
        // Inside this lambda, PROGRESS is the dialog overlay passed in, not the activity's field.
        handler.postDelayed(() -> {
            PROGRESS.setVisibility(View.VISIBLE);
            BID_NUMBERS();
        },1000);
    }

    // Submits the queued bids one at a time, recursing after each write completes
    public void BID_NUMBERS(){
        // An empty list means every bid was written. The stage becomes "FULL", the dialog closes,
        // and the screen goes back.
        if(BID_LIST.isEmpty()){
            SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
            preferences.edit().putString("BID_STAGE", "FULL").apply();
            BID_LIST = new ArrayList<>();
            BID_DIALOG.dismiss();
            PROGRESS.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Bid Successfully", Toast.LENGTH_SHORT).show();
            // BID_LIST is empty by now, so the back callback finishes the activity directly,
            // without the exit dialog.
            getOnBackPressedDispatcher().onBackPressed();
            return ;
        }

        // Integer division sets the halfway mark. With 5 bids, 5/2 is 2, so "HALF" is written once
        // 2 or fewer remain. With 1 bid, 1/2 is 0, so the stage goes straight from "NA" to "FULL".
        if(BID_LIST.size() <= (BID_LIST_CLONE.size()/2)){
            SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
            preferences.edit().putString("BID_STAGE", "HALF").apply();
        }

        // The loop always works on the head of the list, and the head is removed only after its
        // record write succeeds.
        BidModel bid = BID_LIST.get(0);
        long TIME = System.currentTimeMillis();
        // One format is a readable timestamp stored in the record. The other, "yyyy/MM/dd", is
        // used in paths, where the slashes nest the data as year, then month, then day children.
        String date = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa",
                new Locale("EN")).format(new Date());
        String DATE = new SimpleDateFormat("yyyy/MM/dd",
                new Locale("EN")).format(new Date());
        HashMap<String, Object> map = new HashMap<>();
        map.put("UID", UID);
        map.put("NAME", NAME);
        map.put("NUMBER", bid.getNUMBER());
        map.put("POINTS", bid.getPOINTS());
        map.put("MARKET_NAME", MARKET_NAME);
        map.put("DATE", date);
        map.put("TYPE", "Half Sangam");
        map.put("OPEN_CLOSE", OPEN_CLOSE);
        // PREVIOUS_POINTS is stored before the local deduction below, so it holds the balance as
        // it was before this bid.
        map.put("PREVIOUS_POINTS", AMOUNT);
        map.put("GAME", "Half Sangam");
        // ServerValue.increment subtracts on the server, so concurrent changes to the balance are
        // combined rather than overwritten. The local AMOUNT is reduced to match.
        ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-bid.getPOINTS()));
        AMOUNT = AMOUNT - bid.getPOINTS();
        // OPEN_CLOSE decides whether the open or the close counters are incremented, both in the
        // all-time branch and in the per-date branch.
        if(OPEN_CLOSE.equals("OPEN")){
            ROOT.child("ANALYTICS")
                    .child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED")
                    .setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE)
                    .child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED")
                    .setValue(ServerValue.increment(bid.getPOINTS()));
        } else {
            ROOT.child("ANALYTICS")
                    .child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED")
                    .setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE)
                    .child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED")
                    .setValue(ServerValue.increment(bid.getPOINTS()));
        }
        // Market-wide totals are incremented for every bid, whatever its mode.
        ROOT.child("ANALYTICS")
                .child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED")
                .setValue(ServerValue.increment(bid.getPOINTS()));
        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE)
                .child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED")
                .setValue(ServerValue.increment(bid.getPOINTS()));

        // Marks that this user played this market, mode and game type on this date.
        ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE)
                .child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("Half Sangam")
                .setValue(true);
        // Keeps per-number totals for the day, plus each user's share under that number. Both use
        // increments, so repeated bids on the same key add up.
        ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE)
                .child(MARKET_ID).child(OPEN_CLOSE).child("Half Sangam")
                .child(bid.getNUMBER()).child("POINTS").setValue(ServerValue.increment(bid.getPOINTS()));
        ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE)
                .child(MARKET_ID).child(OPEN_CLOSE).child("Half Sangam")
                .child(bid.getNUMBER()).child("USERS").child(UID).setValue(ServerValue.increment(bid.getPOINTS()));


        // Both transaction records use the same millisecond TIME key, so the all-time entry and
        // the dated entry can be matched to each other.
        ROOT.child("USERS TRANSACTION").child(UID)
                .child("BID").child("TOTAL").child(MARKET_ID).child(TIME+"").updateChildren(map);
        // Only this last write's completion drives the loop. The earlier writes in this method are
        // issued without waiting for them.
        ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE")
                .child(DATE).child(MARKET_ID).child(TIME+"").updateChildren(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure, the deducted points are given back with an increment and
                        // AMOUNT is restored. The head bid stays in the list and the loop stops,
                        // while the failure listener below closes the dialog.
                        if (!task.isSuccessful()) {
                            ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(bid.getPOINTS()));
                            AMOUNT = AMOUNT + bid.getPOINTS();
                            return;
                        }
                        // Success removes the head and recurses, so each bid starts only after the
                        // previous record write has finished.
                        BID_LIST.remove(0);
                        BID_NUMBERS();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), "Failed to Bid", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                        BID_DIALOG.dismiss();
                    }
                });

    }

    // Returns true when the current time of day is past the market's open (or close) time
    public boolean isBeforeAfter(long OPEN, long CLOSE){
        // Builds today's date at the hour and minute of the stored time, in the device time zone.
        // For example, a stored 15:30 becomes today at 15:30:00, so at 15:31 the result is true
        // and the bid is refused.
        Calendar now = Calendar.getInstance();
        if(OPEN_CLOSE.equals("OPEN")){
            Calendar openHour = Calendar.getInstance();
            // The "kk" pattern gives hours 1 to 24, so a stored midnight yields 24, which the
            // lenient Calendar rolls into 00:00 of the next day.
            openHour.set(now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(OPEN))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(OPEN))), 0);
            return now.after(openHour);
        } else {
            Calendar closedHour = Calendar.getInstance();
            closedHour.set(now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(CLOSE))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(CLOSE))), 0);
            return now.after(closedHour);
        }
    }

    /**
     * Changes only the given bits. With on false, flags &= ~bits clears just those bits and leaves
     * every other window flag as it was, then writes the attributes back.
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();

        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        win.setAttributes(winParams);
    }

    private void setOnBackPressDispatcher() {
        // Tied to this activity's lifecycle and enabled from the start. With no queued bids it
        // closes immediately; otherwise it asks for confirmation first.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The shared static bid state and TOTAL are reset before finishing, so they do not
                // linger after the screen closes.
                if(BID_LIST.isEmpty()){
                    BID_ADAPTER.clear();
                    BID_LIST.clear();
                    TOTAL = 0;
                    finish();
                } else {
                    Dialog EXIT_DIALOG = new Dialog(HalfSangamActivity.this);
                    EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    EXIT_DIALOG.setContentView(R.layout.exit_dialog);
                    EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    EXIT_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    CardView BTN_CANCEL = EXIT_DIALOG.findViewById(R.id.BTN_CANCEL);
                    CardView BTN_EXIT = EXIT_DIALOG.findViewById(R.id.BTN_EXIT);
                    BTN_CANCEL.setOnClickListener(v -> {
                        EXIT_DIALOG.dismiss();
                    });
                    // Confirming exit discards the queued bids and TOTAL the same way as the
                    // empty-list path, then closes the screen.
                    BTN_EXIT.setOnClickListener(v -> {
                        BID_ADAPTER.clear();
                        BID_LIST.clear();
                        TOTAL = 0;
                        finish();
                    });
                    EXIT_DIALOG.show();
                }
            }
        });
    }
}
