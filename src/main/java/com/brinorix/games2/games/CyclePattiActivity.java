/*
 * Lets a signed-in user turn a chosen two-digit cycle into a batch of three-digit number bids for
 * one market session, then submits them one entry at a time to Firebase Realtime Database. Startup
 * is a chain of callbacks: init, then RETRIEVE_POINT for balance and name, RETRIEVE_MIN_BID for
 * the minimum, TOTAL_OUTCOMES for the classification lists, and only then onClick wires the
 * buttons. The digit pads set FIRST and SECOND, CALC_MID expands them into entries in the static
 * BID_LIST and TOTAL, and confirming passes a time check, a balance check and two dialogs before
 * BID_NUMBERS writes each entry. The back handler and the last submission reset the shared static
 * state.
 */
package com.brinorix.games2.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.brinorix.games2.game_adapter.CyclePattiAdapter;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All screen state lives in fields that the click handlers and database callbacks below read and
 * change; Firebase delivers its callbacks on the main thread, so they do not race with the
 * handlers.
 */
public class CyclePattiActivity extends AppCompatActivity {

    ImageView BTN_BACK;
    TextView TXT_TITLE, TXT_AMOUNT, TXT_TOTAL, TXT_TOTAL_NUMBER, TXT_CYCLE;
    EditText ET_POINTS;
    CardView BTN_ADD, BTN_CONFIRM, BTN_1, BTN_2, BTN_3, BTN_4, BTN_5, BTN_6, BTN_7, BTN_8, BTN_9, BTN_0, BTN_SEC_1, BTN_SEC_2, BTN_SEC_3, BTN_SEC_4, BTN_SEC_5, BTN_SEC_6, BTN_SEC_7, BTN_SEC_8, BTN_SEC_9, BTN_SEC_0, BTN_DELETE_ALL;
    /**
     * UID is read from shared preferences and used as the key under USERS and the transaction
     * paths; OPEN_CLOSE is replaced by the intent extra in init, and its value selects the time
     * check and the analytics branch.
     */
    String UID, MARKET_NAME, MARKET_ID, OPEN_CLOSE = "OPEN", NAME;
    /**
     * AMOUNT is a local copy of the user's balance, refreshed before confirmation and lowered as
     * each entry is written; MIN is the minimum points per entry, set to 10 when the database has
     * no value or the read fails.
     */
    double AMOUNT = 0, MIN = 0;
    /**
     * TOTAL is the sum of points over all entries in BID_LIST; it is static, so init, the clear
     * button and the back handler set it to 0 to keep a previous visit's sum from carrying over.
     */
    public static double TOTAL = 0;
    DatabaseReference ROOT;
    int COUNT = 0;
    public static CyclePattiAdapter BID_ADAPTER;
    /**
     * BID_LIST holds the pending entries and is drained from the front during submission;
     * BID_LIST_CLONE is a copy taken when submission starts, so progress can be measured against
     * the original size.
     */
    public static ArrayList<BidModel> BID_LIST, BID_LIST_CLONE;
    RecyclerView LIST_GAME_ADDED;
    Dialog BID_DIALOG;
    ConstraintLayout PROGRESS;
    /**
     * The selected cycle digits. Both start at 1, and through the visible buttons SECOND ends up
     * either 0 or at least FIRST, which are the only cases CALC_MID handles.
     */
    int FIRST = 1, SECOND = 1;

    /**
     * Lookup lists filled once by TOTAL_OUTCOMES; BID_NUMBERS labels an entry "Single Panel" if
     * its number is in SP, "Double Panel" if it is in DP, and "Triple Panel" otherwise.
     */
    List<Integer> SP = new ArrayList<>(), DP = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_patti);

        // Lets the layout draw under the status bar; together with clearing the translucent flag
        // and a transparent status bar color, the content shows through behind it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        CyclePattiActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    /**
     * Reads the intent, resets the static list and total, binds views and starts the data load.
     * The progress overlay is shown here and is hidden only at the end of onClick, after the whole
     * load chain has finished.
     */
    public void init() {

        // Registered first, so back presses are handled by the dispatcher callback from the start.
        setOnBackPressDispatcher();

        Intent intent = getIntent();
        MARKET_ID = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");
        OPEN_CLOSE = intent.getStringExtra("OPEN_CLOSE");

        // New list and zero total, because these static fields may still hold a previous
        // instance's values.
        BID_LIST = new ArrayList<>();
        TOTAL = 0;

        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);

        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        TXT_TITLE.setText(MARKET_NAME + " (" + OPEN_CLOSE + ")");

        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);

        PROGRESS = findViewById(R.id.PROGRESS);
        PROGRESS.setVisibility(View.VISIBLE);

        ET_POINTS = findViewById(R.id.ET_POINTS);
        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);
        TXT_TOTAL.setText("Total Points\n" + "0");
        BTN_BACK = findViewById(R.id.BTN_BACK);
        TXT_CYCLE = findViewById(R.id.TXT_CYCLE);
        BTN_DELETE_ALL = findViewById(R.id.BTN_DELETE_ALL);
        TXT_TOTAL_NUMBER = findViewById(R.id.TXT_TOTAL_NUMBER);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + "0");

        BTN_0 = findViewById(R.id.BTN_0);
        BTN_1 = findViewById(R.id.BTN_1);
        BTN_2 = findViewById(R.id.BTN_2);
        BTN_3 = findViewById(R.id.BTN_3);
        BTN_4 = findViewById(R.id.BTN_4);
        BTN_5 = findViewById(R.id.BTN_5);
        BTN_6 = findViewById(R.id.BTN_6);
        BTN_7 = findViewById(R.id.BTN_7);
        BTN_8 = findViewById(R.id.BTN_8);
        BTN_9 = findViewById(R.id.BTN_9);

        BTN_SEC_0 = findViewById(R.id.BTN_SEC_0);
        BTN_SEC_1 = findViewById(R.id.BTN_SEC_1);
        BTN_SEC_2 = findViewById(R.id.BTN_SEC_2);
        BTN_SEC_3 = findViewById(R.id.BTN_SEC_3);
        BTN_SEC_4 = findViewById(R.id.BTN_SEC_4);
        BTN_SEC_5 = findViewById(R.id.BTN_SEC_5);
        BTN_SEC_6 = findViewById(R.id.BTN_SEC_6);
        BTN_SEC_7 = findViewById(R.id.BTN_SEC_7);
        BTN_SEC_8 = findViewById(R.id.BTN_SEC_8);
        BTN_SEC_9 = findViewById(R.id.BTN_SEC_9);

        // The database URL comes from AppConstant; every read and write in this class goes through
        // this root reference.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        // This local SharedPreferences variable hides the field SP list inside init only.
        SharedPreferences SP = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
        UID = SP.getString("USERNAME", "");

        // Starts the callback chain; the buttons get no listeners until it reaches onClick.
        RETRIEVE_POINT();

    }

    /**
     * Reads the user's node once and takes the balance (shown as text and parsed to AMOUNT) and
     * the name, then moves on to the minimum bid. If the read is cancelled, the screen closes.
     */
    public void RETRIEVE_POINT() {
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The same AMOUNT value is used twice: as displayed text and as a parsed double.
                TXT_AMOUNT.setText(snapshot.child("AMOUNT").getValue().toString());
                AMOUNT = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());
                NAME = snapshot.child("NAME").getValue().toString();
                // Called from inside the callback, so the minimum is loaded only after the balance
                // has arrived.
                RETRIEVE_MIN_BID();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * Loads the minimum points per entry from the admin settings. Both a missing value and a
     * cancelled read fall back to 10, and both continue the chain, so the screen stays usable
     * without the setting.
     */
    public void RETRIEVE_MIN_BID() {
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("BID_RATE").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    MIN = Double.parseDouble(snapshot.getValue().toString());
                } else {
                    MIN = 10;
                }
                TOTAL_OUTCOMES();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                MIN = 10;
                TOTAL_OUTCOMES();
            }
        });
    }

    /**
     * Appends the fixed number sets to SP and DP and then wires the buttons. It adds to the lists
     * without clearing them, so it is meant to run once per screen; the load chain calls it once.
     */
    public void TOTAL_OUTCOMES() {

        SP.add(127);
        SP.add(136);
        SP.add(145);
        SP.add(190);
        SP.add(235);
        SP.add(280);
        SP.add(370);
        SP.add(389);
        SP.add(460);
        SP.add(479);
        SP.add(569);
        SP.add(578);
        SP.add(137);
        SP.add(128);
        SP.add(146);
        SP.add(236);
        SP.add(245);
        SP.add(290);
        SP.add(380);
        SP.add(470);
        SP.add(489);
        SP.add(560);
        SP.add(678);
        SP.add(579);
        SP.add(129);
        SP.add(138);
        SP.add(147);
        SP.add(156);
        SP.add(237);
        SP.add(246);
        SP.add(345);
        SP.add(390);
        SP.add(480);
        SP.add(570);
        SP.add(589);
        SP.add(679);
        SP.add(120);
        SP.add(139);
        SP.add(148);
        SP.add(157);
        SP.add(238);
        SP.add(247);
        SP.add(256);
        SP.add(346);
        SP.add(490);
        SP.add(580);
        SP.add(670);
        SP.add(689);
        SP.add(130);
        SP.add(149);
        SP.add(158);
        SP.add(167);
        SP.add(239);
        SP.add(248);
        SP.add(257);
        SP.add(347);
        SP.add(356);
        SP.add(590);
        SP.add(680);
        SP.add(789);
        SP.add(140);
        SP.add(159);
        SP.add(168);
        SP.add(230);
        SP.add(249);
        SP.add(258);
        SP.add(267);
        SP.add(348);
        SP.add(357);
        SP.add(456);
        SP.add(690);
        SP.add(780);
        SP.add(123);
        SP.add(150);
        SP.add(169);
        SP.add(178);
        SP.add(240);
        SP.add(259);
        SP.add(268);
        SP.add(349);
        SP.add(358);
        SP.add(367);
        SP.add(457);
        SP.add(790);
        SP.add(124);
        SP.add(160);
        SP.add(179);
        SP.add(250);
        SP.add(269);
        SP.add(278);
        SP.add(340);
        SP.add(359);
        SP.add(368);
        SP.add(458);
        SP.add(467);
        SP.add(890);
        SP.add(125);
        SP.add(134);
        SP.add(170);
        SP.add(189);
        SP.add(260);
        SP.add(279);
        SP.add(350);
        SP.add(369);
        SP.add(378);
        SP.add(459);
        SP.add(468);
        SP.add(567);
        SP.add(126);
        SP.add(135);
        SP.add(180);
        SP.add(234);
        SP.add(270);
        SP.add(289);
        SP.add(360);
        SP.add(379);
        SP.add(450);
        SP.add(469);
        SP.add(478);
        SP.add(568);

        DP.add(118);
        DP.add(226);
        DP.add(244);
        DP.add(299);
        DP.add(334);
        DP.add(488);
        DP.add(668);
        DP.add(677);
        DP.add(550);
        DP.add(119);
        DP.add(155);
        DP.add(227);
        DP.add(335);
        DP.add(344);
        DP.add(399);
        DP.add(588);
        DP.add(669);
        DP.add(100);
        DP.add(110);
        DP.add(228);
        DP.add(255);
        DP.add(336);
        DP.add(499);
        DP.add(660);
        DP.add(688);
        DP.add(778);
        DP.add(200);
        DP.add(166);
        DP.add(229);
        DP.add(337);
        DP.add(355);
        DP.add(445);
        DP.add(599);
        DP.add(779);
        DP.add(788);
        DP.add(300);
        DP.add(112);
        DP.add(220);
        DP.add(266);
        DP.add(338);
        DP.add(446);
        DP.add(455);
        DP.add(699);
        DP.add(770);
        DP.add(400);
        DP.add(113);
        DP.add(122);
        DP.add(177);
        DP.add(339);
        DP.add(366);
        DP.add(447);
        DP.add(799);
        DP.add(889);
        DP.add(500);
        DP.add(114);
        DP.add(277);
        DP.add(330);
        DP.add(448);
        DP.add(466);
        DP.add(556);
        DP.add(880);
        DP.add(899);
        DP.add(600);
        DP.add(115);
        DP.add(133);
        DP.add(188);
        DP.add(223);
        DP.add(377);
        DP.add(449);
        DP.add(557);
        DP.add(566);
        DP.add(700);
        DP.add(116);
        DP.add(224);
        DP.add(233);
        DP.add(288);
        DP.add(440);
        DP.add(477);
        DP.add(558);
        DP.add(990);
        DP.add(800);
        DP.add(117);
        DP.add(144);
        DP.add(199);
        DP.add(225);
        DP.add(388);
        DP.add(559);
        DP.add(577);
        DP.add(667);
        DP.add(900);

        // Button wiring happens last, so no handler can run before AMOUNT, NAME and MIN are set.
        onClick();

    }

    /**
     * Set to 5 when the submit dialog opens.
     */
    int TIMER_COUNTER = 1;

    /**
     * Attaches every click listener, then hides the progress overlay, which init showed. Primary
     * digit buttons set both FIRST and SECOND to the digit and restrict the second pad; secondary
     * buttons change only SECOND.
     */
    public void onClick() {

        // Choosing a first digit also resets SECOND to the same digit, so a new cycle always
        // starts as a double, for example 2 gives 22.
        BTN_1.setOnClickListener(v -> {
            FIRST = 1; SECOND = 1;
            HIDE_SEC_BTNs(1);
        });
        BTN_2.setOnClickListener(v -> {
            FIRST = 2; SECOND = 2;
            HIDE_SEC_BTNs(2);
        });
        BTN_3.setOnClickListener(v -> {
            FIRST = 3; SECOND = 3;
            HIDE_SEC_BTNs(3);
        });
        BTN_4.setOnClickListener(v -> {
            FIRST = 4; SECOND = 4;
            HIDE_SEC_BTNs(4);
        });
        BTN_5.setOnClickListener(v -> {
            FIRST = 5; SECOND = 5;
            HIDE_SEC_BTNs(5);
        });
        BTN_6.setOnClickListener(v -> {
            FIRST = 6; SECOND = 6;
            HIDE_SEC_BTNs(6);
        });
        BTN_7.setOnClickListener(v -> {
            FIRST = 7; SECOND = 7;
            HIDE_SEC_BTNs(7);
        });
        BTN_8.setOnClickListener(v -> {
            FIRST = 8; SECOND = 8;
            HIDE_SEC_BTNs(8);
        });
        BTN_9.setOnClickListener(v -> {
            FIRST = 9; SECOND = 9;
            HIDE_SEC_BTNs(9);
        });
        // Zero hides every secondary button except 0, so this choice always stays at 00.
        BTN_0.setOnClickListener(v -> {
            FIRST = 0; SECOND = 0;
            HIDE_SEC_BTNs(0);
        });

        // Only buttons left visible by HIDE_SEC_BTNs can be pressed, so SECOND here is 0 or not
        // below FIRST.
        BTN_SEC_1.setOnClickListener(v -> {
            SECOND = 1;
            CLICK_SEC_BTNs(1);
        });
        BTN_SEC_2.setOnClickListener(v -> {
            SECOND = 2;
            CLICK_SEC_BTNs(2);
        });
        BTN_SEC_3.setOnClickListener(v -> {
            SECOND = 3;
            CLICK_SEC_BTNs(3);
        });
        BTN_SEC_4.setOnClickListener(v -> {
            SECOND = 4;
            CLICK_SEC_BTNs(4);
        });
        BTN_SEC_5.setOnClickListener(v -> {
            SECOND = 5;
            CLICK_SEC_BTNs(5);
        });
        BTN_SEC_6.setOnClickListener(v -> {
            SECOND = 6;
            CLICK_SEC_BTNs(6);
        });
        BTN_SEC_7.setOnClickListener(v -> {
            SECOND = 7;
            CLICK_SEC_BTNs(7);
        });
        BTN_SEC_8.setOnClickListener(v -> {
            SECOND = 8;
            CLICK_SEC_BTNs(8);
        });
        BTN_SEC_9.setOnClickListener(v -> {
            SECOND = 9;
            CLICK_SEC_BTNs(9);
        });
        BTN_SEC_0.setOnClickListener(v -> {
            SECOND = 0;
            CLICK_SEC_BTNs(0);
        });

        // Each press appends a fresh set of entries for the current cycle; repeated presses add
        // duplicates.
        BTN_ADD.setOnClickListener(v -> {
            CALC_MID();
        });

        // Reads the market's OPEN and CLOSE timestamps once and refuses the submission when the
        // current time is already past the relevant one for today.
        BTN_CONFIRM.setOnClickListener(v -> {
            PROGRESS.setVisibility(View.VISIBLE);
            ROOT.child("GAMES").child(MARKET_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // Both values are stored as epoch milliseconds; only their hour and minute are
                    // used, in isBeforeAfter.
                    long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                    long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());

                    // isBeforeAfter returns true once the cutoff has passed, so BID runs only
                    // before it.
                    if (!isBeforeAfter(OPEN_TIME, CLOSE_TIME)) {
                        BID();
                    } else {
                        Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                    }
                    // Runs right after BID is started, not after it finishes; BID's own callback
                    // handles later progress.
                    PROGRESS.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                }
            });
        });

        // Routes through the dispatcher, so the button gets the same exit confirmation as the
        // system back gesture.
        BTN_BACK.setOnClickListener(v -> {
            getOnBackPressedDispatcher().onBackPressed();
        });

        // Clears every pending entry by replacing the list and adapter rather than emptying the
        // old list, and hooks up the same label-refresh observer that CALC_MID uses.
        BTN_DELETE_ALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TOTAL = 0;
                BID_LIST = new ArrayList<>();
                BID_ADAPTER = new CyclePattiAdapter(BID_LIST, getApplicationContext());
                LIST_GAME_ADDED.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                // When the adapter reports a change, both labels are re-read from the static TOTAL
                // and BID_LIST.
                BID_ADAPTER.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        TXT_TOTAL.setText("Total Points\n" + TOTAL);
                        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                    }
                });
            }
        });

        // End of the load chain; the screen becomes usable here.
        PROGRESS.setVisibility(View.GONE);

    }

    /**
     * Validates the points text, then appends one entry per number of the current cycle to
     * BID_LIST, adding the points to TOTAL for each. Every branch appends exactly 10 entries, so
     * TOTAL grows by 10 times the points per press. Afterwards it rebuilds the adapter and
     * refreshes the labels.
     */
    public void CALC_MID() {
        String POINTS = ET_POINTS.getText().toString();

        // Checks run in order: empty text, below MIN, then more characters than
        // MAX_BID_DIGIT_LIMIT; the first failing check shows a toast and returns.
        if (POINTS.isEmpty()) {
            Toast.makeText(this, "Please Enter Points", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Double.parseDouble(POINTS) < MIN) {
            Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
            return;
        }

        // The length test counts characters of the raw text.
        if(POINTS.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
            Toast.makeText(this, "Only "+ AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
            return;
        }

        // Cycle 00 gives 100, 200, up to 900, then "000" as a literal string, since a number would
        // lose the leading zeros.
        if(FIRST == 0 & SECOND == 0) {

            for (int i = 1; i < 10; i++) {
                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel(i + "00" + "", Double.parseDouble(POINTS)));
            }

            TOTAL = TOTAL + Double.parseDouble(POINTS);
            BID_LIST.add(new BidModel(("000"), Double.parseDouble(POINTS)));

        } else {

            // Numbers ending in the cycle, with leading digits 1 to FIRST. For cycle 35: 135, 235,
            // 335. The leading digit is never 0, so parseInt keeps all three digits.
            for (int i = 1; i <= FIRST; i++) {
                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel(Integer.parseInt(i + "" + FIRST + "" + SECOND) + "", Double.parseDouble(POINTS)));
            }

            // Double cycle, for example 22: after 122 and 222 this adds 223 to 229 and then 220,
            // 10 entries in all.
            if(FIRST == SECOND) {
                for (int i = (FIRST+1); i < 10; i++) {
                    TOTAL = TOTAL + Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(Integer.parseInt(FIRST + "" + SECOND + "" + i) + "", Double.parseDouble(POINTS)));
                }

                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel(Integer.parseInt(FIRST + "" + SECOND + "" + 0) + "", Double.parseDouble(POINTS)));
            } else if(SECOND == 0) {
                for (int i = (FIRST+1); i < 10; i++) {
                    TOTAL = TOTAL + Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(Integer.parseInt(FIRST + "" + i + "" + SECOND) + "", Double.parseDouble(POINTS)));
                }

                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel(Integer.parseInt(FIRST + "" + 0 + "" + SECOND) + "", Double.parseDouble(POINTS)));
            } else {
                // Mixed cycle, for example 35: i=4 is below SECOND, giving 345; i=5 to 9 gives 355
                // to 359; then 350 is added, 10 entries in all with 135, 235 and 335.
                for (int i = (FIRST+1); i < 10; i++) {
                    TOTAL = TOTAL + Double.parseDouble(POINTS);
                    if (i < SECOND) {
                        BID_LIST.add(new BidModel(Integer.parseInt(FIRST + "" + i + "" + SECOND) + "", Double.parseDouble(POINTS)));
                    } else {
                        BID_LIST.add(new BidModel(Integer.parseInt(FIRST + "" + SECOND + "" + i) + "", Double.parseDouble(POINTS)));
                    }
                }

                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel(Integer.parseInt(FIRST + "" + SECOND + "" + 0) + "", Double.parseDouble(POINTS)));

            }
        }

        // TOTAL is a double, so the label shows a decimal, for example "200.0".
        TXT_TOTAL.setText("Total Points\n" + TOTAL);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());

        // A new adapter is created on every add, and a new observer is registered on it; the old
        // adapter is simply dropped.
        BID_ADAPTER = new CyclePattiAdapter(BID_LIST, getApplicationContext());
        LIST_GAME_ADDED.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        LIST_GAME_ADDED.setAdapter(BID_ADAPTER);

        BID_ADAPTER.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
            }
        });

    }

    /**
     * Rechecks the live balance before anything is written. Submission starts only if the list is
     * not empty, the balance covers TOTAL and the user confirms; the confirm button then opens
     * SHOW_DIALOG.
     */
    public void BID() {
        COUNT = 0;
        // Returns early on an empty list, so no balance read or dialog happens.
        if (BID_LIST.size() == 0) {
            Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
            PROGRESS.setVisibility(View.GONE);
        } else {
            ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Overwrites AMOUNT with the current server value, so spending on another
                    // screen is taken into account.
                    AMOUNT = Double.parseDouble(snapshot.getValue().toString());

                    SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN"));
                    String DATE = FORMAT.format(new Date());

                    // Compares the whole batch against the balance; for 10 entries of 20 points, a
                    // balance of 199 is rejected and 200 passes.
                    if (TOTAL > AMOUNT) {
                        Toast.makeText(getApplicationContext(), "Low Balance", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(CyclePattiActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        // The dialog's own confirm button shadows the activity's BTN_CONFIRM field
                        // inside this callback.
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
    }

    /**
     * Resets all pad colors and shows every secondary button, then for first digit NUM hides
     * secondary 1 to NUM-1 and highlights NUM on both pads. For example NUM=4 leaves 0 and 4 to 9,
     * which is what keeps SECOND at 0 or at least FIRST.
     */
    public void HIDE_SEC_BTNs(int NUM) {

        BTN_SEC_0.setVisibility(View.VISIBLE);
        BTN_SEC_1.setVisibility(View.VISIBLE);
        BTN_SEC_2.setVisibility(View.VISIBLE);
        BTN_SEC_3.setVisibility(View.VISIBLE);
        BTN_SEC_4.setVisibility(View.VISIBLE);
        BTN_SEC_5.setVisibility(View.VISIBLE);
        BTN_SEC_6.setVisibility(View.VISIBLE);
        BTN_SEC_7.setVisibility(View.VISIBLE);
        BTN_SEC_8.setVisibility(View.VISIBLE);
        BTN_SEC_9.setVisibility(View.VISIBLE);

        BTN_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));

        BTN_SEC_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));

        // Digits 2 to 9 and 0 have their own branches; the final else covers NUM=1, where every
        // secondary stays visible.
        if(NUM == 2) {

            BTN_SEC_1.setVisibility(View.GONE);

            BTN_2.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_2.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else if (NUM == 3){

            BTN_SEC_1.setVisibility(View.GONE);
            BTN_SEC_2.setVisibility(View.GONE);

            BTN_3.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_3.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else if (NUM == 4){

            BTN_SEC_1.setVisibility(View.GONE);
            BTN_SEC_2.setVisibility(View.GONE);
            BTN_SEC_3.setVisibility(View.GONE);

            BTN_4.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_4.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else if (NUM == 5){

            BTN_SEC_1.setVisibility(View.GONE);
            BTN_SEC_2.setVisibility(View.GONE);
            BTN_SEC_3.setVisibility(View.GONE);
            BTN_SEC_4.setVisibility(View.GONE);

            BTN_5.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_5.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else if (NUM == 6){

            BTN_SEC_1.setVisibility(View.GONE);
            BTN_SEC_2.setVisibility(View.GONE);
            BTN_SEC_3.setVisibility(View.GONE);
            BTN_SEC_4.setVisibility(View.GONE);
            BTN_SEC_5.setVisibility(View.GONE);

            BTN_6.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_6.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else if (NUM == 7){

            BTN_SEC_1.setVisibility(View.GONE);
            BTN_SEC_2.setVisibility(View.GONE);
            BTN_SEC_3.setVisibility(View.GONE);
            BTN_SEC_4.setVisibility(View.GONE);
            BTN_SEC_5.setVisibility(View.GONE);
            BTN_SEC_6.setVisibility(View.GONE);

            BTN_7.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_7.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else if (NUM == 8){

            BTN_SEC_1.setVisibility(View.GONE);
            BTN_SEC_2.setVisibility(View.GONE);
            BTN_SEC_3.setVisibility(View.GONE);
            BTN_SEC_4.setVisibility(View.GONE);
            BTN_SEC_5.setVisibility(View.GONE);
            BTN_SEC_6.setVisibility(View.GONE);
            BTN_SEC_7.setVisibility(View.GONE);

            BTN_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else if (NUM == 9){

            BTN_SEC_1.setVisibility(View.GONE);
            BTN_SEC_2.setVisibility(View.GONE);
            BTN_SEC_3.setVisibility(View.GONE);
            BTN_SEC_4.setVisibility(View.GONE);
            BTN_SEC_5.setVisibility(View.GONE);
            BTN_SEC_6.setVisibility(View.GONE);
            BTN_SEC_7.setVisibility(View.GONE);
            BTN_SEC_8.setVisibility(View.GONE);

            BTN_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else if (NUM == 0){

            // For 0, every nonzero secondary is hidden, leaving only 0.
            BTN_SEC_1.setVisibility(View.GONE);
            BTN_SEC_2.setVisibility(View.GONE);
            BTN_SEC_3.setVisibility(View.GONE);
            BTN_SEC_4.setVisibility(View.GONE);
            BTN_SEC_5.setVisibility(View.GONE);
            BTN_SEC_6.setVisibility(View.GONE);
            BTN_SEC_7.setVisibility(View.GONE);
            BTN_SEC_8.setVisibility(View.GONE);
            BTN_SEC_9.setVisibility(View.GONE);

            BTN_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        } else {

            BTN_SEC_0.setVisibility(View.VISIBLE);
            BTN_SEC_1.setVisibility(View.VISIBLE);
            BTN_SEC_2.setVisibility(View.VISIBLE);
            BTN_SEC_3.setVisibility(View.VISIBLE);
            BTN_SEC_4.setVisibility(View.VISIBLE);
            BTN_SEC_5.setVisibility(View.VISIBLE);
            BTN_SEC_6.setVisibility(View.VISIBLE);
            BTN_SEC_7.setVisibility(View.VISIBLE);
            BTN_SEC_8.setVisibility(View.VISIBLE);
            BTN_SEC_9.setVisibility(View.VISIBLE);

            BTN_1.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
            BTN_SEC_1.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

        }

        // Shows the cycle as two digits, for example "35"; FIRST and SECOND are set by the caller
        // before this runs.
        TXT_CYCLE.setText(FIRST + "" + SECOND);

    }

    /**
     * Moves the highlight on the secondary pad to NUM and updates the cycle label; the primary
     * highlight stays unchanged.
     */
    public void CLICK_SEC_BTNs(int NUM) {
        BTN_SEC_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_SEC_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));

        if(NUM == 2) {
            BTN_SEC_2.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (NUM == 3) {
            BTN_SEC_3.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (NUM == 4) {
            BTN_SEC_4.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (NUM == 5) {
            BTN_SEC_5.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (NUM == 6) {
            BTN_SEC_6.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (NUM == 7) {
            BTN_SEC_7.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (NUM == 8) {
            BTN_SEC_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (NUM == 9) {
            BTN_SEC_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (NUM == 0) {
            BTN_SEC_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else {
            // The else branch handles NUM=1.
            BTN_SEC_1.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        }

        TXT_CYCLE.setText(FIRST + "" + SECOND);

    }

    /**
     * Builds the submission dialog with the entry count, TOTAL, and balance before and after; for
     * a balance of 500 and 10 entries of 20 points, it shows 200, 500 and 300. It cannot be
     * dismissed by the user, and it is closed by BID_NUMBERS on finish or failure.
     */
    public void SHOW_DIALOG() {

        BID_DIALOG = new Dialog(this);

        BID_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BID_DIALOG.setCancelable(false);
        BID_DIALOG.setContentView(R.layout.bid_confrim_dialog);
        BID_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView TXT_TIME = BID_DIALOG.findViewById(R.id.TXT_TIMER);
        TextView TXT_BID = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID);
        TextView TXT_BID_AMOUNT = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID_AMOUNT);
        TextView TXT_BALANCE_BEFORE = BID_DIALOG.findViewById(R.id.TXT_BALANCE_BEFORE);
        TextView TXT_BALANCE_AFTER = BID_DIALOG.findViewById(R.id.TXT_BALANCE_AFTER);
        // This local PROGRESS is the dialog's own overlay and hides the activity field inside this
        // method.
        ConstraintLayout PROGRESS = BID_DIALOG.findViewById(R.id.PROGRESS);

        TXT_BID.setText(BID_LIST.size() + " Bids");
        TXT_BID_AMOUNT.setText(TOTAL + " Points");
        TXT_BALANCE_BEFORE.setText(AMOUNT + " Points");
        TXT_BALANCE_AFTER.setText((AMOUNT - TOTAL) + " Points");

        TIMER_COUNTER = 5;
        // Submission starts here, before the dialog is shown; BID_TIMER posts its work for later,
        // so show() still runs first.
        BID_TIMER(TXT_TIME, PROGRESS);

        BID_DIALOG.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();

    }

    /**
     * Marks the stage as "NA", snapshots the list, opens BidProcessActivity with the list, and
     * after a one-second delay starts BID_NUMBERS with the dialog's overlay visible.
     */
    public void BID_TIMER(TextView TEXT_TIME, ConstraintLayout PROGRESS) {

        SharedPreferences SP = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
        SP.edit().putString("BID_STAGE", "NA").apply();

        // The copy keeps the original size while BID_LIST shrinks, for the HALF check in
        // BID_NUMBERS.
        BID_LIST_CLONE = new ArrayList<>(BID_LIST);

        Intent intent = new Intent(getApplicationContext(), BidProcessActivity.class);
        intent.putExtra("BID_INFO", MARKET_NAME + " - (" + OPEN_CLOSE + ")");
        // An ArrayList goes through the Serializable overload of putExtra, so the receiving screen
        // gets its own copy.
        intent.putExtra("BID_LIST", BID_LIST);
        startActivity(intent);

        Handler HANDLER = new Handler();
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                PROGRESS.setVisibility(View.VISIBLE);
                BID_NUMBERS();
            }
        }, 1000);

    }

    /**
     * Submits the head of BID_LIST, and on success removes it and calls itself again, so entries
     * are written strictly one after another. An empty list ends the run: the stage is set to
     * "FULL", the state is cleared and the screen goes back. A failed write stops the chain and
     * leaves the remaining entries in the list.
     */
    public void BID_NUMBERS() {

        if (BID_LIST.isEmpty()) {

            SharedPreferences SP = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
            SP.edit().putString("BID_STAGE", "FULL").apply();

            // The list is replaced before the back press, so the back handler sees zero entries
            // and finishes without the exit dialog.
            BID_LIST = new ArrayList<>();
            PROGRESS.setVisibility(View.GONE);
            BID_DIALOG.dismiss();
            Toast.makeText(getApplicationContext(), "Bid Successfully", Toast.LENGTH_SHORT).show();
            getOnBackPressedDispatcher().onBackPressed();

        } else {

            // Integer division: with 10 original entries, "HALF" is written once 5 or fewer
            // remain; with 11 entries it is written at 5.
            if (BID_LIST.size() <= BID_LIST_CLONE.size()/2) {
                SharedPreferences SP = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
                SP.edit().putString("BID_STAGE", "HALF").apply();
            }

            // Always index 0; the success callback removes it before the next call.
            BidModel BID_MODEL = BID_LIST.get(0);

            // The time in milliseconds becomes the record key under the user's transactions.
            long TIME = System.currentTimeMillis();
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN"));
            String DATE_FULL = DATE_FORMAT.format(new Date());

            SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN"));
            String DATE = FORMAT.format(new Date());

            String GAME;

            // SP here is the field list of numbers, because the SharedPreferences local above ends
            // with its block; "000" parses to 0 and falls through to Triple Panel.
            if (SP.contains(Integer.parseInt(BID_MODEL.getNUMBER()))) {
                GAME = "Single Panel";
            } else if (DP.contains(Integer.parseInt(BID_MODEL.getNUMBER()))) {
                GAME = "Double Panel";
            } else {
                GAME = "Triple Panel";
            }

            // The record stored under both transaction paths; PREVIOUS_POINTS boxes AMOUNT before
            // the deduction below, so it holds the balance before this entry.
            HashMap<String, Object> HASH_MAP = new HashMap<>();
            HASH_MAP.put("UID", UID);
            HASH_MAP.put("NAME", NAME);
            HASH_MAP.put("NUMBER", BID_MODEL.getNUMBER());
            HASH_MAP.put("POINTS", BID_MODEL.getPOINTS());
            HASH_MAP.put("MARKET_NAME", MARKET_NAME);
            HASH_MAP.put("DATE", DATE_FULL);
            HASH_MAP.put("TYPE", GAME);
            HASH_MAP.put("OPEN_CLOSE", OPEN_CLOSE);
            HASH_MAP.put("PREVIOUS_POINTS", AMOUNT);
            HASH_MAP.put("GAME", "Cycle Patti");


            // The balance is deducted on the server through an atomic increment, so concurrent
            // changes are not overwritten; the local copy follows.
            ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-BID_MODEL.getPOINTS()));
            AMOUNT = AMOUNT - BID_MODEL.getPOINTS();

            // Per-market totals go to OPEN or CLOSE counters, both all-time and per day keyed by
            // yyyy/MM/dd.
            if (OPEN_CLOSE.equals("OPEN")) {
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED").setValue(ServerValue.increment(BID_MODEL.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED").setValue(ServerValue.increment(BID_MODEL.getPOINTS()));
            } else {
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED").setValue(ServerValue.increment(BID_MODEL.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED").setValue(ServerValue.increment(BID_MODEL.getPOINTS()));
            }

            // These writes do not wait for completion; only the date-wise transaction write below
            // drives the chain.
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(BID_MODEL.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(BID_MODEL.getPOINTS()));


            ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE).child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("Cycle Patti").setValue(true);

            // Per-number totals and per-user amounts under the day, market, session and panel
            // type, each increased atomically.
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child(GAME).child(BID_MODEL.getNUMBER()).child("POINTS").setValue(ServerValue.increment(BID_MODEL.getPOINTS()));
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child(GAME).child(BID_MODEL.getNUMBER()).child("USERS").child(UID).setValue(ServerValue.increment(BID_MODEL.getPOINTS()));

            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("TOTAL").child(MARKET_ID).child(TIME + "").updateChildren(HASH_MAP);
            // Completion of this write decides whether the next entry is submitted.
            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE").child(DATE).child(MARKET_ID).child(TIME + "").updateChildren(HASH_MAP).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // On failure, the deducted points are added back on the server and locally,
                    // and the chain stops; the failure listener closes the dialog.
                    if (!task.isSuccessful()) {
                        ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(BID_MODEL.getPOINTS()));
                        AMOUNT = AMOUNT + BID_MODEL.getPOINTS();
                        return;
                    }
                    // Removing only after a successful write means that on failure the entry stays
                    // at the head of the list.
                    BID_LIST.remove(0);
                    BID_NUMBERS();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getApplicationContext(), "Failed to Bid", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                    BID_DIALOG.dismiss();
                }
            });

        }

    }

    /**
     * Returns true when the current time is past today's cutoff: OPEN_HOUR for the open session,
     * CLOSED_HOUR otherwise. It keeps only the hour and minute of the stored timestamp, in the
     * device time zone, and applies them to today's date; for example 11:30 against 11:45 now
     * gives true.
     */
    public boolean isBeforeAfter(long OPEN, long CLOSE) {
        Calendar NOW = Calendar.getInstance();

        if (OPEN_CLOSE.equals("OPEN")) {
            Calendar OPEN_HOUR = Calendar.getInstance();
            // "kk" gives hours 1 to 24, so a midnight time is set as hour 24, which the lenient
            // Calendar rolls into the next day. Seconds are set to 0; milliseconds keep the
            // current value.
            OPEN_HOUR.set(NOW.get(Calendar.YEAR),
                    NOW.get(Calendar.MONTH),
                    NOW.get(Calendar.DATE), Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(OPEN))), Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(OPEN))), 0);

            return NOW.after(OPEN_HOUR);
        } else {
            Calendar CLOSED_HOUR = Calendar.getInstance();
            CLOSED_HOUR.set(NOW.get(Calendar.YEAR),
                    NOW.get(Calendar.MONTH),
                    NOW.get(Calendar.DATE), Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(CLOSE))), Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(CLOSE))), 0);

            return NOW.after(CLOSED_HOUR);
        }
    }

    /**
     * Sets the given window flag bits when on is true and clears them otherwise, then applies the
     * changed attributes.
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
        final Window win = activity.getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The callback is enabled and tied to this activity's lifecycle. With no pending entries it
     * resets the static state and finishes; otherwise it asks first, and only Exit discards the
     * entries.
     */
    private void setOnBackPressDispatcher() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // Also reached after a full submission, because BID_NUMBERS empties the list
                // before calling back.
                if (BID_LIST.size() == 0) {
                    BID_LIST = new ArrayList<>();
                    BID_ADAPTER = new CyclePattiAdapter(BID_LIST, getApplicationContext());
                    TOTAL = 0;
                    finish();
                } else {
                    final Dialog EXIT_DIALOG = new Dialog(CyclePattiActivity.this);
                    EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    EXIT_DIALOG.setContentView(R.layout.exit_dialog);
                    EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    EXIT_DIALOG.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

                    CardView BTN_CANCEL = EXIT_DIALOG.findViewById(R.id.BTN_CANCEL);
                    CardView BTN_EXIT = EXIT_DIALOG.findViewById(R.id.BTN_EXIT);

                    BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EXIT_DIALOG.dismiss();
                        }
                    });

                    BTN_EXIT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The static list, adapter and total are reset so that the next screen
                            // using them starts empty.
                            BID_LIST = new ArrayList<>();
                            BID_ADAPTER = new CyclePattiAdapter(BID_LIST, getApplicationContext());
                            TOTAL = 0;
                            finish();
                        }
                    });

                    EXIT_DIALOG.show();
                }
            }
        });
    }

}
