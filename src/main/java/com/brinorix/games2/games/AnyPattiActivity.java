/*
 * Lets a user build a list of three-digit "patti" bids with points for one market session and
 * submit them to a Firebase Realtime Database, deducting each bid from the user's balance. Startup
 * is a strict chain of callbacks: init reads the intent extras, RETRIEVE_POINT loads the balance
 * and name, RETRIEVE_MIN_BID loads the minimum bid, TOTAL_OUTCOMES and OUTCOMES fill the lookup
 * lists, and only then onClick wires the controls and hides the progress overlay. Pending bids
 * live in the static BID_LIST, with the parallel BID_INDEX and the running static TOTAL.
 * Confirming checks the market time, re-reads the balance, shows two dialogs, launches
 * BidProcessActivity and then writes the bids one at a time through BID_NUMBERS, recording
 * progress in the "BID_STAGE" preference.
 */
package com.brinorix.games2.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.activity.BidProcessActivity;
import com.brinorix.games2.game_adapter.AnyPattiAdapter;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AnyPattiActivity extends AppCompatActivity {

    CardView BTN_ADD, BTN_CONFIRM, BTN_DELETE_ALL;
    RecyclerView LIST_GAME_ADDED;
    TextView TXT_TOTAL, TXT_TITLE, TXT_AMOUNT, TXT_TOTAL_NUMBER;
    ConstraintLayout PROGRESS;
    ImageView BTN_BACK;
    /**
     * Patti strings in the same order as BID_LIST, so indexOf(patti) gives that bid's position in
     * BID_LIST. It is static, so init must empty it for each new screen.
     */
    public static ArrayList<String> BID_INDEX;
    EditText ET_POINTS, ET_PATTI;
    /**
     * BID_LIST holds the pending bids and is consumed from the front by BID_NUMBERS.
     * BID_LIST_CLONE is a copy taken just before submission and is used only for its size when
     * deciding the "HALF" stage.
     */
    public static ArrayList<BidModel> BID_LIST, BID_LIST_CLONE;
    /**
     * Replaced by a new adapter on every add and on delete-all, so the totals observer must be
     * registered again on each new instance.
     */
    public static AnyPattiAdapter BID_ADAPTER;
    Dialog BID_DIALOG;
    String MARKET_ID, MARKET_NAME, UID, NAME;
    /**
     * AMOUNT is the balance as last read from the server, lowered locally after each bid is
     * written. MIN is the minimum points per bid, 10 when the setting is missing or the read
     * fails.
     */
    double AMOUNT = 0, MIN = 0, COUNT = 0;
    /**
     * Overwritten by the "OPEN_CLOSE" extra in init. The value picks which analytics counters grow
     * and which market time isBeforeAfter compares against.
     */
    String OPEN_CLOSE = "OPEN";
    /**
     * Sum of the points in BID_LIST, kept in step by CALC_MID, delete-all and the exit paths.
     * Being static it outlives one instance of this screen, so init zeroes it.
     */
    public static double TOTAL = 0;
    /**
     * Whitelist of values that a typed patti must parse to before CALC_MID accepts it.
     */
    List<Integer> TOTAL_OUTCOMES = new ArrayList<>();
    /**
     * SP and DP only decide the "TYPE" label written with each bid; an accepted value found in
     * neither list is labeled "Triple Panel".
     */
    List<Integer> SP = new ArrayList<>();
    List<Integer> DP = new ArrayList<>();
    /**
     * Database root chosen by AppConstant.DATABASE_URL(); it is set in init before any read or
     * write.
     */
    DatabaseReference ROOT;
    int TIMER_COUNTER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_patti);

        // Layout flags let the content draw under the status bar. The translucent-status flag is
        // cleared because setStatusBarColor has no effect while that flag is set, and the
        // transparent color then shows the content beneath.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init() {

        // Registered before anything else, so the hardware back key and BTN_BACK both go through
        // the same callback for the whole life of the screen.
        setOnBackPressDispatcher();
        Intent intent = getIntent();
        MARKET_ID = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");
        OPEN_CLOSE = intent.getStringExtra("OPEN_CLOSE");

        // The static list, index and total would otherwise still hold a previous visit's bids, so
        // they are emptied before any bid can be added.
        BID_LIST = new ArrayList<>();
        BID_INDEX = new ArrayList<>();
        TOTAL = 0;
        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);
        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        TXT_TITLE.setText(MARKET_NAME + " (" + OPEN_CLOSE + ")");
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);
        PROGRESS = findViewById(R.id.PROGRESS);
        // Stays visible until onClick runs at the end of the load chain, which hides it once all
        // handlers are wired.
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);
        TXT_TOTAL.setText("Total Points\n" + 0);
        BTN_BACK = findViewById(R.id.BTN_BACK);
        ET_POINTS = findViewById(R.id.ET_POINTS);
        ET_PATTI = findViewById(R.id.ET_PATTI);
        BTN_DELETE_ALL = findViewById(R.id.BTN_DELETE_ALL);
        TXT_TOTAL_NUMBER = findViewById(R.id.TXT_TOTAL_NUMBER);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + 0);

        AppConstant constant = new AppConstant();
        ROOT = FirebaseDatabase.getInstance(constant.DATABASE_URL()).getReference();
        // UID is the "USERNAME" preference, or "" when absent. It keys the user node and every
        // transaction path written later.
        UID = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).getString("USERNAME", "");

        // Starts the load chain. Each step calls the next one from its callback, so the buttons
        // are wired only after the balance, the minimum bid and the lookup lists exist.
        RETRIEVE_POINT();

    }

    /**
     * One-time read of the user node. It shows and stores the balance, keeps NAME for the bid
     * records, then moves to the minimum bid; a cancelled read shows an error and closes the
     * screen.
     */
    public void RETRIEVE_POINT() {
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Values are read through toString whatever their stored type, so a numeric AMOUNT
                // of 250 is shown as "250" and parsed to 250.0.
                TXT_AMOUNT.setText(snapshot.child("AMOUNT").getValue().toString());
                AMOUNT = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());
                NAME = snapshot.child("NAME").getValue().toString();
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
     * Reads the admin BID_RATE setting as the minimum bid. For example, a stored 5 gives MIN 5.0;
     * a missing node gives 10. Both callbacks continue to TOTAL_OUTCOMES, so a failed read still
     * lets the user bid with a minimum of 10.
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
     * Fills SP and DP, the two label lists used by BID_NUMBERS, then hands off to OUTCOMES. The
     * lists are only appended to, and this runs once per startup chain.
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

        // Values listed here, and not in SP, make BID_NUMBERS write the bid with type "Double
        // Panel".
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

        OUTCOMES();

    }

    /**
     * Fills the acceptance whitelist checked by CALC_MID, then wires the controls as the last step
     * of startup.
     */
    public void OUTCOMES() {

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
        TOTAL_OUTCOMES.add(569); // ⇦ SP
        TOTAL_OUTCOMES.add(578); // ⇦ SP
        TOTAL_OUTCOMES.add(118);
        TOTAL_OUTCOMES.add(226);
        TOTAL_OUTCOMES.add(244);
        TOTAL_OUTCOMES.add(299);
        TOTAL_OUTCOMES.add(334);
        TOTAL_OUTCOMES.add(488);
        TOTAL_OUTCOMES.add(668);
        TOTAL_OUTCOMES.add(677); // ⇦ DP
        // 0 is what Integer.parseInt returns for "000", so that three-character entry passes
        // CALC_MID. Since 0 is in neither SP nor DP, BID_NUMBERS labels it "Triple Panel", as it
        // does 777 or 444.
        TOTAL_OUTCOMES.add(0);
        TOTAL_OUTCOMES.add(550);

        onClick();

    }

    /**
     * Attaches the patti auto-advance, Add, Confirm, Back and Delete-all handlers, then hides the
     * startup overlay.
     */
    public void onClick() {

        ET_PATTI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Moves focus to the points box as soon as three characters are typed. A shorter
                // entry keeps focus on the patti box.
                if (ET_PATTI.getText().length() == 3) {
                    ET_POINTS.requestFocus();

                }

            }
        });

        // Add does no work here; all validation and list updates happen in CALC_MID.
        BTN_ADD.setOnClickListener(v -> CALC_MID());

        BTN_CONFIRM.setOnClickListener(v -> {

            PROGRESS.setVisibility(View.VISIBLE);
            // Each press reads the market's OPEN and CLOSE values fresh. They are epoch
            // milliseconds whose time of day is compared against now.
            ROOT.child("GAMES").child(MARKET_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                    long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());
                    // isBeforeAfter returns true once the session's cutoff has passed, so only a
                    // false result continues to BID.
                    if (!isBeforeAfter(OPEN_TIME, CLOSE_TIME)) {
                        BID();
                    } else {
                        Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                    }

                    // BID starts its own asynchronous balance read, so the overlay is hidden here
                    // before that read returns.
                    PROGRESS.setVisibility(View.GONE);

                }

                @Override
                public void onCancelled(@NonNull @NotNull DatabaseError error) {
                    Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                }
            });

        });

        // Routes through the dispatcher so the button gets the same confirm-before-exit handling
        // as the system back key.
        BTN_BACK.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        BTN_DELETE_ALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Discards every pending bid: the total, both lists and the adapter are all
                // replaced, then both counters are redrawn with zero values.
                TOTAL = 0;
                BID_LIST = new ArrayList<>();
                BID_INDEX = new ArrayList<>();
                BID_ADAPTER = new AnyPattiAdapter(BID_LIST, getApplicationContext());
                LIST_GAME_ADDED.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                // Redraws both counters from the static fields whenever the adapter reports a full
                // data change.
                BID_ADAPTER.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        TXT_TOTAL.setText("Total Points\n" + TOTAL);
                        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + AnyPattiActivity.BID_LIST.size());
                    }
                });

            }
        });

        PROGRESS.setVisibility(View.GONE);

    }

    /**
     * Checks run in a fixed order: patti present, patti valid, points present, points at least
     * MIN, then the digit limit. Only the first failing check shows a message, and only input that
     * passes all of them changes the list.
     */
    public void CALC_MID() {

        String PATTI = ET_PATTI.getText().toString();
        String POINTS = ET_POINTS.getText().toString();
        if (PATTI.isEmpty()) {
            Toast.makeText(this, "Please Enter Any Patti", Toast.LENGTH_SHORT).show();
        } else {
            // The length test runs first, so parseInt only sees three-character text. Leading
            // zeros are dropped, so "012" becomes 12, which is not listed and is rejected, while
            // "000" becomes 0 and is accepted.
            if (PATTI.length() != 3 || !TOTAL_OUTCOMES.contains(Integer.parseInt(PATTI))) {
                Toast.makeText(this, "Invalid Patti! Enter Another One", Toast.LENGTH_SHORT).show();
            } else {

                if (POINTS.isEmpty()) {
                    Toast.makeText(this, "Please Enter Points", Toast.LENGTH_SHORT).show();
                } else {

                    // Compared as a double; with MIN 10, "5" is refused and "10" passes.
                    if (Double.parseDouble(POINTS) < MIN) {
                        Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                    } else {

                        // Counts characters of the typed text, so a decimal point or a leading
                        // zero counts toward the limit.
                        if (POINTS.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                            Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                        } else {

                            // A repeated patti replaces its earlier bid instead of adding a second
                            // one. Example: "128" already at 50 with TOTAL 100, then re-entered
                            // with 20, gives TOTAL 100 − 50 + 20 = 70 and still one row.
                            if (BID_INDEX.contains(PATTI)) {
                                int i = BID_INDEX.indexOf(PATTI);
                                double AMOUNT = BID_LIST.get(i).getPOINTS();
                                TOTAL -= AMOUNT;
                                TOTAL += Double.parseDouble(POINTS);
                                BID_LIST.set(i, new BidModel(PATTI, Double.parseDouble(POINTS)));
                                BID_ADAPTER.notifyDataSetChanged();
                            } else {
                                TOTAL += Double.parseDouble(POINTS);
                                BID_INDEX.add(PATTI);
                                BID_LIST.add(new BidModel(PATTI, Double.parseDouble(POINTS)));
                            }

                            // Clears both inputs and returns focus to the patti box, ready for the
                            // next entry.
                            ET_PATTI.setText("");
                            ET_POINTS.setText("");
                            ET_PATTI.requestFocus();

                            TXT_TOTAL.setText("Total Points\n" + TOTAL);
                            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                            // A fresh adapter wraps the same BID_LIST each time. The observer must
                            // be registered again because the previous one was attached to the old
                            // adapter.
                            BID_ADAPTER = new AnyPattiAdapter(BID_LIST, getApplicationContext());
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

                    }

                }

            }

        }

    }

    /**
     * Refuses an empty list, re-reads the live balance and, if it covers TOTAL, asks for
     * confirmation before SHOW_DIALOG starts the submission.
     */
    public void BID() {

        // COUNT is zeroed at the start of every submission attempt.
        COUNT = 0;
        if (BID_LIST.isEmpty()) {
            Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
            PROGRESS.setVisibility(View.GONE);
        } else {

            ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // The balance comes from the server just before confirming, so the check uses
                    // its current value. For example, TOTAL 150 against a balance of 100 shows
                    // "Low Balance"; a total equal to the balance is allowed.
                    AMOUNT = Double.parseDouble(snapshot.getValue().toString());
                    if (TOTAL > AMOUNT) {
                        Toast.makeText(getApplicationContext(), "Low Balance", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                    } else {


                        // Cancel only dismisses, leaving the list untouched; Confirm dismisses and
                        // opens the submission dialog.
                        Dialog CONFIRM_DIALOG = new Dialog(AnyPattiActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);

                        BTN_CANCEL.setOnClickListener(v -> CONFIRM_DIALOG.dismiss());
                        BTN_CONFIRM.setOnClickListener(v -> { CONFIRM_DIALOG.dismiss(); SHOW_DIALOG(); });

                        CONFIRM_DIALOG.show();

                    }

                }

                @Override
                public void onCancelled(@NonNull @NotNull DatabaseError error) {
                    Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Builds a dialog that back or an outside tap cannot dismiss while bids are written. It shows
     * the bid count, the total, the balance before and the balance after. The local PROGRESS is
     * the dialog's own overlay, which shadows the field and is handed to BID_TIMER.
     */
    public void SHOW_DIALOG() {

        BID_DIALOG = new Dialog(this);
        BID_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BID_DIALOG.setCancelable(false);
        BID_DIALOG.setContentView(R.layout.bid_confrim_dialog);
        BID_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView view = BID_DIALOG.findViewById(R.id.TXT_TIMER);

        TextView TXT_BID = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID);
        TextView TXT_BID_AMOUNT = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID_AMOUNT);
        TextView TXT_BALANCE_BEFORE = BID_DIALOG.findViewById(R.id.TXT_BALANCE_BEFORE);
        TextView TXT_BALANCE_AFTER = BID_DIALOG.findViewById(R.id.TXT_BALANCE_AFTER);
        ConstraintLayout PROGRESS = BID_DIALOG.findViewById(R.id.PROGRESS);

        TXT_BID.setText(BID_LIST.size() + " Bids");
        TXT_BID_AMOUNT.setText(TOTAL + " Points");
        TXT_BALANCE_BEFORE.setText(AMOUNT + " Points");
        // Example: 3 bids totalling 150 against a balance of 1000 show 1000.0 before and 850.0
        // after.
        TXT_BALANCE_AFTER.setText((AMOUNT - TOTAL) + " Points");

        TIMER_COUNTER = 5;
        BID_TIMER(PROGRESS);

        BID_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();

    }

    /**
     * Marks the stage as "NA", freezes the list size in BID_LIST_CLONE and launches
     * BidProcessActivity with the bids, then starts the writes one second later.
     */
    public void BID_TIMER(ConstraintLayout PROGRESS) {

        SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        preferences.edit().putString("BID_STAGE", "NA").apply();

        BID_LIST_CLONE = new ArrayList<>(BID_LIST);

        Intent intent = new Intent(getApplicationContext(), BidProcessActivity.class);
        intent.putExtra("BID_INFO", MARKET_NAME + " - (" + OPEN_CLOSE + ")");
        // Attached before BID_NUMBERS starts, which only begins after the delay and then removes
        // items from the front of this list.
        intent.putExtra("BID_LIST", BID_LIST);
        startActivity(intent);

        Handler handler = new Handler();
        // The Handler posts to the thread that created it, so the overlay change and the first
        // write run on the UI thread after 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                PROGRESS.setVisibility(View.VISIBLE);
                BID_NUMBERS();

            }
        }, 1000);

    }

    /**
     * Writes the head bid and recurses from the write's completion callback, so bids go out
     * strictly one at a time in list order. An empty list is the finishing case; an unsuccessful
     * write stops the chain and leaves the unsent bids in BID_LIST.
     */
    public void BID_NUMBERS() {

        if (BID_LIST.isEmpty()) {

            SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
            preferences.edit().putString("BID_STAGE", "FULL").apply();

            BID_LIST = new ArrayList<>();
            PROGRESS.setVisibility(View.GONE);
            BID_DIALOG.dismiss();
            Toast.makeText(getApplicationContext(), "Bid Successfully", Toast.LENGTH_SHORT).show();
            // The list is empty at this point, so the back callback takes its direct branch and
            // finishes the activity without the exit dialog.
            getOnBackPressedDispatcher().onBackPressed();

        } else {

            // Uses integer division of the frozen size. For 5 bids the threshold is 5 / 2 = 2, so
            // "HALF" is first written when 2 remain and rewritten on each later step. For a single
            // bid the threshold is 0, so only "FULL" is ever written.
            if (BID_LIST.size() <= (BID_LIST_CLONE.size() / 2)) {

                SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
                preferences.edit().putString("BID_STAGE", "HALF").apply();

            }

            // Always index 0, because a successful write removes the head before the next call.
            BidModel bid = BID_LIST.get(0);

            long TIME = System.currentTimeMillis();
            // The first format is the readable timestamp stored in the record. The second is used
            // as a path key, and its slashes make child() create nested year, month and day nodes.
            String date = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date());
            String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
            String GAME;
            // SP is checked before DP, so a value present in both would be labeled "Single Panel".
            if (SP.contains(Integer.parseInt(bid.getNUMBER()))) {
                GAME = "Single Panel";
            } else {
                if (DP.contains(Integer.parseInt(bid.getNUMBER()))) {
                    GAME = "Double Panel";
                } else {
                    GAME = "Triple Panel";
                }
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("UID", UID);
            map.put("NAME", NAME);
            map.put("NUMBER", bid.getNUMBER());
            map.put("POINTS", bid.getPOINTS());
            map.put("MARKET_NAME", MARKET_NAME);
            map.put("DATE", date);
            map.put("TYPE", GAME);
            map.put("OPEN_CLOSE", OPEN_CLOSE);
            // PREVIOUS_POINTS is the balance before this bid. Starting at 1000 with bids of 50 and
            // 30, the records store 1000 and then 950.
            map.put("PREVIOUS_POINTS", AMOUNT);
            map.put("GAME", "Any Patti");

            // The session decides whether the market's open or close counters grow, both all-time
            // and for today's date.
            if (OPEN_CLOSE.equals("OPEN")) {
                // ServerValue.increment adds on the server, so totals from concurrent clients
                // accumulate instead of overwriting each other.
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            } else {
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            }
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE).child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("Any Patti").setValue(true);

            // Per-number totals for the day, market, session and type, plus each user's share
            // under USERS.
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child(GAME).child(bid.getNUMBER()).child("POINTS").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child(GAME).child(bid.getNUMBER()).child("USERS").child(UID).setValue(ServerValue.increment(bid.getPOINTS()));

            // The same record is written under two paths keyed by the current milliseconds. Only
            // the second write's outcome decides whether the chain continues.
            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("TOTAL").child(MARKET_ID).child("" + TIME).updateChildren(map);
            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE").child(DATE).child(MARKET_ID).child("" + TIME).updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull @NotNull Task<Void> task) {

                    // An unsuccessful write returns without removing the bid or deducting
                    // anything. The failure listener then shows the error and closes the dialog.
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Deducts on the server as an atomic negative increment, and mirrors the
                    // deduction locally so the next record's PREVIOUS_POINTS is correct.
                    ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-bid.getPOINTS()));
                    AMOUNT = AMOUNT - bid.getPOINTS();
                    BID_LIST.remove(0);
                    BID_NUMBERS();

                }
            }).addOnFailureListener(e -> {
                Toast.makeText(getApplicationContext(), "Failed to Bid", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
                BID_DIALOG.dismiss();
            });

        }

    }

    /**
     * Builds today's date at the stored hour and minute of the session's market time and reports
     * whether now is already past it.
     */
    public boolean isBeforeAfter(long OPEN, long CLOSE) {

        Calendar now = Calendar.getInstance();
        if (OPEN_CLOSE.equals("OPEN")) {
            Calendar openHour = Calendar.getInstance();

            // "kk" gives hours 1–24. For OPEN at 10:30, now 10:15 returns false and bidding
            // proceeds, while 10:31 returns true and it is refused. A stored midnight yields 24,
            // which the lenient Calendar rolls to 00:00 the next day.
            openHour.set(
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(OPEN))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(OPEN))),
                    00
            );

            return now.after(openHour);

        } else {
            Calendar closedHour = Calendar.getInstance();

            closedHour.set(
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(CLOSE))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(CLOSE))),
                    00
            );
            return now.after(closedHour);
        }

    }

    /**
     * Sets or clears the given bits in the window's flags. Example: flags 0b0110 with bits 0b0100
     * and on false become 0b0010, then the changed attributes are applied to the window.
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

    private void setOnBackPressDispatcher() {

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // With no pending bids the screen resets the statics and closes at once. With any
                // pending bid the user must confirm through the exit dialog.
                if (BID_LIST.isEmpty()) {
                    BID_LIST = new ArrayList<>();
                    BID_ADAPTER = new AnyPattiAdapter(BID_LIST, getApplicationContext());
                    TOTAL = 0;
                    finish();
                } else {
                    showExitDialog();
                }

            }
        });

    }

    /**
     * Cancel keeps the user on the screen; Exit discards the pending bids, zeroes TOTAL and closes
     * the activity.
     */
    public void showExitDialog() {
        Dialog EXIT_DIALOG = new Dialog(this);
        EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        EXIT_DIALOG.setContentView(R.layout.exit_dialog);
        EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EXIT_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CardView BTN_CANCEL = EXIT_DIALOG.findViewById(R.id.BTN_CANCEL);
        CardView BTN_EXIT = EXIT_DIALOG.findViewById(R.id.BTN_EXIT);

        BTN_CANCEL.setOnClickListener(v -> EXIT_DIALOG.dismiss());
        BTN_EXIT.setOnClickListener(v -> {

            BID_LIST = new ArrayList<>();
            BID_ADAPTER = new AnyPattiAdapter(BID_LIST, getApplicationContext());
            TOTAL = 0;
            finish();

        });

        EXIT_DIALOG.show();

    }

}
