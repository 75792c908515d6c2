/*
 * Lets the user place Family Patti bids: the user enters a three-digit patti and points, and every
 * patti that shares the entered patti's family number in the lookup table is added to the pending
 * list at those points. Startup is a strict chain of callbacks: the user's balance and name are
 * read, then the minimum bid, then the SP and DP lists and the family table are filled, and only
 * then are the click handlers attached, so no input is handled until this data exists. Pending
 * bids live in static fields (BID_LIST, BID_INDEX, TOTAL, BID_ADAPTER), which are reset on launch,
 * on delete-all and on exit. On confirm, the market's open or close time is checked, the live
 * balance is read again, and after two dialogs the bids are written to the Realtime Database one
 * at a time. Each write deducts its points with a server-side increment, while a BID_STAGE
 * preference records progress and BidProcessActivity is launched.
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
import android.os.Looper;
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
import com.brinorix.games2.game_adapter.FamilyPattiAdapter;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Everything from loading to submission runs on the main thread, driven by Firebase listener
 * callbacks and one Handler post.
 */
public class FamilyPattiActivity extends AppCompatActivity {

    TextView TXT_AMOUNT, TXT_TITLE, TXT_TOTAL, TXT_TOTAL_NUMBER;
    RecyclerView LIST_GAME_ADDED;
    CardView BTN_ADD, BTN_CONFIRM , BTN_DELETE_ALL;
    ConstraintLayout PROGRESS;
    ImageView BTN_BACK;
    /**
     * OPEN_CLOSE starts as "OPEN" but init overwrites it with the intent extra. It chooses which
     * time isBeforeAfter checks, which analytics counters grow, and it forms part of several
     * database paths.
     */
    String MARKET_ID, UID, MARKET_NAME , OPEN_CLOSE = "OPEN";
    DatabaseReference ROOT;
    /**
     * Running sum of points over BID_LIST. It is static, so it outlives this instance, which is
     * why init, delete-all and both exit paths set it back to zero.
     */
    public static double TOTAL = 0;
    /**
     * The user's balance as last read from USERS/<UID>/AMOUNT. BID reads it again, and BID_NUMBERS
     * lowers it locally in step with each server-side deduction.
     */
    double AMOUNT = 0 ;
    /**
     * Minimum points per entry. It comes from the admin BID_RATE setting, or is 10 when that node
     * is absent or the read is cancelled.
     */
    double MIN = 0;
    int COUNT = 0;

    /**
     * BID_LIST and BID_INDEX are kept parallel: BID_INDEX holds the number string of the BidModel
     * at the same position, so indexOf on it finds the entry to overwrite.
     */
    public static ArrayList<BidModel> BID_LIST;
    /**
     * Snapshot of BID_LIST taken before submission starts. Its size is the fixed baseline for the
     * HALF stage while BID_LIST shrinks.
     */
    public static ArrayList<BidModel> BID_LIST_CLONE;
    public static ArrayList<String> BID_INDEX;
    public static FamilyPattiAdapter BID_ADAPTER;

    /**
     * Maps each patti string to a family number. OUTCOMES fills it once, and CALC_MID uses it both
     * to validate input and to expand one entry into its whole family.
     */
    HashMap<String, String> TOTAL_OUTCOMES = new HashMap<>();

    /**
     * Summary dialog that cannot be cancelled, held as a field so BID_NUMBERS can dismiss it when
     * submission ends or fails.
     */
    Dialog BID_DIALOG;

    /**
     * The user's NAME as read at startup, copied into every bid record.
     */
    String NAME;

    /**
     * Integer lists that decide the TYPE of each bid in BID_NUMBERS: a number in SP gives Single
     * Panel, a number in DP gives Double Panel, and anything else gives Triple Panel.
     */
    List<Integer> SP = new ArrayList<>() , DP= new ArrayList<>();

    EditText ET_PATTI ,ET_POINTS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_patti);

        // Lets the layout extend under the status bar. Together with clearing the translucent flag
        // and setting a transparent status bar colour, the content shows through the bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        FamilyPattiActivity.this.getWindow().setStatusBarColor(Color.TRANSPARENT);

        // init starts the loading chain, and the screen stays behind the PROGRESS overlay until
        // onClick hides it.
        init();

    }

    /**
     * Reads the market extras, resets the static bid state, binds the views and calls
     * RETRIEVE_POINT, which leads through the rest of startup.
     */
    public void init (){

        // The callback reads BID_LIST, which is assigned a few lines below, so the list is set
        // before any back press can reach the callback.
        setOnBackPressDispatcher();

        Intent intent = getIntent();
        MARKET_ID  = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");
        OPEN_CLOSE = intent.getStringExtra("OPEN_CLOSE");

        // New lists on every launch, because these fields are static and would otherwise still
        // hold entries from an earlier instance.
        BID_LIST = new ArrayList<>();
        BID_INDEX = new ArrayList<>();
        TOTAL = 0;

        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);
        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        TXT_TITLE.setText(MARKET_NAME + " ("+OPEN_CLOSE+")");
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);

        PROGRESS = findViewById(R.id.PROGRESS);
        // The overlay stays visible until onClick has wired the buttons at the end of the startup
        // chain.
        PROGRESS.setVisibility(View.VISIBLE);

        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);
        TXT_TOTAL.setText("Total Points" + "\n" + "0");

        BTN_BACK = findViewById(R.id.BTN_BACK);
        ET_POINTS = findViewById(R.id.ET_POINTS);
        ET_PATTI = findViewById(R.id.ET_PATTI);


        BTN_DELETE_ALL = findViewById(R.id.BTN_DELETE_ALL);

        TXT_TOTAL_NUMBER = findViewById(R.id.TXT_TOTAL_NUMBER);
        TXT_TOTAL_NUMBER.setText("Total Numbers" + "\n" + "0");
        // Every read and write in this screen goes through this root reference of the database at
        // the configured URL.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // The stored USERNAME is the key under USERS and in every transaction path written by
        // BID_NUMBERS.
        UID = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).getString("USERNAME", "");

        RETRIEVE_POINT();

    }

    /**
     * First async step: a one-time read of the user node, which then hands off to
     * RETRIEVE_MIN_BID.
     */
    public void RETRIEVE_POINT (){
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The balance is shown as stored and parsed to a double, for the later comparison
                // against TOTAL and the summary figures.
                TXT_AMOUNT.setText(snapshot.child("AMOUNT").getValue().toString());
                AMOUNT = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString()) ;
                NAME = snapshot.child("NAME").getValue().toString();
                // Called from inside the callback rather than from init, so the next step runs
                // only once the balance and name are known.
                RETRIEVE_MIN_BID();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Without a balance the screen cannot check bids, so a cancelled read closes the
                // activity.
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
                finish();

            }
        });
    }

    public void RETRIEVE_MIN_BID (){
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("BID_RATE").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing setting falls back to 10. For example, with no BID_RATE node any entry
                // below 10 points is rejected in CALC_MID.
                if (snapshot.exists()) {
                    MIN = Double.parseDouble(snapshot.getValue().toString());
                }else{
                    MIN = 10;
                }
                TOTAL_OUTCOMES();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                // A cancelled read still continues startup, with the same fallback of 10.
                MIN = 10;
                TOTAL_OUTCOMES();

            }
        });
    }

    /**
     * Fills the SP and DP lists and then calls OUTCOMES. It appends without clearing, so it relies
     * on being reached only once per instance through the startup chain.
     */
    public void TOTAL_OUTCOMES (){
        // The order inside these lists has no effect, because BID_NUMBERS only queries them with
        // contains.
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


        // A patti whose integer value is in neither list, such as "111", or "000" (which parses to
        // 0), is classed as Triple Panel by BID_NUMBERS.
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

        // Continues startup once both classification lists are complete.
        OUTCOMES();

    }

    // Maps each patti to the number of the family it belongs to
    public void OUTCOMES (){

        // Families differ in size: family 1 has four members, family 2 six and family 7 eight, so
        // a single entry can add four, six or eight bids.
        TOTAL_OUTCOMES.put("111" , "1");
        TOTAL_OUTCOMES.put("116" , "1");
        TOTAL_OUTCOMES.put("166" , "1");
        TOTAL_OUTCOMES.put("666" , "1");


        TOTAL_OUTCOMES.put("112" , "2");
        TOTAL_OUTCOMES.put("117" , "2");
        TOTAL_OUTCOMES.put("126" , "2");
        TOTAL_OUTCOMES.put("167" , "2");
        TOTAL_OUTCOMES.put("266" , "2");
        TOTAL_OUTCOMES.put("667" , "2");


        TOTAL_OUTCOMES.put("113" , "3");
        TOTAL_OUTCOMES.put("118" , "3");
        TOTAL_OUTCOMES.put("136" , "3");
        TOTAL_OUTCOMES.put("168" , "3");
        TOTAL_OUTCOMES.put("366" , "3");
        TOTAL_OUTCOMES.put("668" , "3");


        TOTAL_OUTCOMES.put("114" , "4");
        TOTAL_OUTCOMES.put("119" , "4");
        TOTAL_OUTCOMES.put("146" , "4");
        TOTAL_OUTCOMES.put("169" , "4");
        TOTAL_OUTCOMES.put("466" , "4");
        TOTAL_OUTCOMES.put("669" , "4");


        TOTAL_OUTCOMES.put("110" , "5");
        TOTAL_OUTCOMES.put("115" , "5");
        TOTAL_OUTCOMES.put("156" , "5");
        TOTAL_OUTCOMES.put("160" , "5");
        TOTAL_OUTCOMES.put("566" , "5");
        TOTAL_OUTCOMES.put("660" , "5");


        TOTAL_OUTCOMES.put("122" , "6");
        TOTAL_OUTCOMES.put("127" , "6");
        TOTAL_OUTCOMES.put("177" , "6");
        TOTAL_OUTCOMES.put("226" , "6");
        TOTAL_OUTCOMES.put("267" , "6");
        TOTAL_OUTCOMES.put("677" , "6");


        TOTAL_OUTCOMES.put("123" , "7");
        TOTAL_OUTCOMES.put("128" , "7");
        TOTAL_OUTCOMES.put("137" , "7");
        TOTAL_OUTCOMES.put("178" , "7");
        TOTAL_OUTCOMES.put("236" , "7");
        TOTAL_OUTCOMES.put("268" , "7");
        TOTAL_OUTCOMES.put("367" , "7");
        TOTAL_OUTCOMES.put("678" , "7");


        TOTAL_OUTCOMES.put("124" , "8");
        TOTAL_OUTCOMES.put("129" , "8");
        TOTAL_OUTCOMES.put("147" , "8");
        TOTAL_OUTCOMES.put("179" , "8");
        TOTAL_OUTCOMES.put("246" , "8");
        TOTAL_OUTCOMES.put("269" , "8");
        TOTAL_OUTCOMES.put("467" , "8");
        TOTAL_OUTCOMES.put("679" , "8");


        TOTAL_OUTCOMES.put("120" , "9");
        TOTAL_OUTCOMES.put("125" , "9");
        TOTAL_OUTCOMES.put("157" , "9");
        TOTAL_OUTCOMES.put("170" , "9");
        TOTAL_OUTCOMES.put("256" , "9");
        TOTAL_OUTCOMES.put("260" , "9");
        TOTAL_OUTCOMES.put("567" , "9");
        TOTAL_OUTCOMES.put("670" , "9");


        TOTAL_OUTCOMES.put("133" , "10");
        TOTAL_OUTCOMES.put("138" , "10");
        TOTAL_OUTCOMES.put("188" , "10");
        TOTAL_OUTCOMES.put("336" , "10");
        TOTAL_OUTCOMES.put("368" , "10");
        TOTAL_OUTCOMES.put("688" , "10");


        TOTAL_OUTCOMES.put("134" , "11");
        TOTAL_OUTCOMES.put("139" , "11");
        TOTAL_OUTCOMES.put("148" , "11");
        TOTAL_OUTCOMES.put("189" , "11");
        TOTAL_OUTCOMES.put("346" , "11");
        TOTAL_OUTCOMES.put("369" , "11");
        TOTAL_OUTCOMES.put("468" , "11");
        TOTAL_OUTCOMES.put("689" , "11");


        TOTAL_OUTCOMES.put("130" , "12");
        TOTAL_OUTCOMES.put("135" , "12");
        TOTAL_OUTCOMES.put("158" , "12");
        TOTAL_OUTCOMES.put("180" , "12");
        TOTAL_OUTCOMES.put("356" , "12");
        TOTAL_OUTCOMES.put("360" , "12");
        TOTAL_OUTCOMES.put("568" , "12");
        TOTAL_OUTCOMES.put("680" , "12");


        TOTAL_OUTCOMES.put("144" , "13");
        TOTAL_OUTCOMES.put("149" , "13");
        TOTAL_OUTCOMES.put("199" , "13");
        TOTAL_OUTCOMES.put("446" , "13");
        TOTAL_OUTCOMES.put("469" , "13");
        TOTAL_OUTCOMES.put("699" , "13");


        TOTAL_OUTCOMES.put("140" , "14");
        TOTAL_OUTCOMES.put("145" , "14");
        TOTAL_OUTCOMES.put("159" , "14");
        TOTAL_OUTCOMES.put("190" , "14");
        TOTAL_OUTCOMES.put("456" , "14");
        TOTAL_OUTCOMES.put("460" , "14");
        TOTAL_OUTCOMES.put("569" , "14");
        TOTAL_OUTCOMES.put("690" , "14");


        TOTAL_OUTCOMES.put("100" , "15");
        TOTAL_OUTCOMES.put("150" , "15");
        TOTAL_OUTCOMES.put("155" , "15");
        TOTAL_OUTCOMES.put("556" , "15");
        TOTAL_OUTCOMES.put("560" , "15");
        TOTAL_OUTCOMES.put("600" , "15");


        TOTAL_OUTCOMES.put("222" , "16");
        TOTAL_OUTCOMES.put("227" , "16");
        TOTAL_OUTCOMES.put("277" , "16");
        TOTAL_OUTCOMES.put("777" , "16");


        TOTAL_OUTCOMES.put("223" , "17");
        TOTAL_OUTCOMES.put("228" , "17");
        TOTAL_OUTCOMES.put("237" , "17");
        TOTAL_OUTCOMES.put("278" , "17");
        TOTAL_OUTCOMES.put("377" , "17");
        TOTAL_OUTCOMES.put("778" , "17");


        TOTAL_OUTCOMES.put("224" , "18");
        TOTAL_OUTCOMES.put("229" , "18");
        TOTAL_OUTCOMES.put("247" , "18");
        TOTAL_OUTCOMES.put("279" , "18");
        TOTAL_OUTCOMES.put("477" , "18");
        TOTAL_OUTCOMES.put("779" , "18");


        TOTAL_OUTCOMES.put("220" , "19");
        TOTAL_OUTCOMES.put("225" , "19");
        TOTAL_OUTCOMES.put("257" , "19");
        TOTAL_OUTCOMES.put("270" , "19");
        TOTAL_OUTCOMES.put("577" , "19");
        TOTAL_OUTCOMES.put("770" , "19");


        TOTAL_OUTCOMES.put("233" , "20");
        TOTAL_OUTCOMES.put("238" , "20");
        TOTAL_OUTCOMES.put("288" , "20");
        TOTAL_OUTCOMES.put("337" , "20");
        TOTAL_OUTCOMES.put("378" , "20");
        TOTAL_OUTCOMES.put("788" , "20");


        TOTAL_OUTCOMES.put("234" , "21");
        TOTAL_OUTCOMES.put("239" , "21");
        TOTAL_OUTCOMES.put("248" , "21");
        TOTAL_OUTCOMES.put("289" , "21");
        TOTAL_OUTCOMES.put("347" , "21");
        TOTAL_OUTCOMES.put("379" , "21");
        TOTAL_OUTCOMES.put("478" , "21");
        TOTAL_OUTCOMES.put("789" , "21");


        TOTAL_OUTCOMES.put("230" , "22");
        TOTAL_OUTCOMES.put("235" , "22");
        TOTAL_OUTCOMES.put("258" , "22");
        TOTAL_OUTCOMES.put("280" , "22");
        TOTAL_OUTCOMES.put("357" , "22");
        TOTAL_OUTCOMES.put("370" , "22");
        TOTAL_OUTCOMES.put("578" , "22");
        TOTAL_OUTCOMES.put("780" , "22");


        TOTAL_OUTCOMES.put("244" , "23");
        TOTAL_OUTCOMES.put("249" , "23");
        TOTAL_OUTCOMES.put("299" , "23");
        TOTAL_OUTCOMES.put("447" , "23");
        TOTAL_OUTCOMES.put("479" , "23");
        TOTAL_OUTCOMES.put("799" , "23");


        TOTAL_OUTCOMES.put("240" , "24");
        TOTAL_OUTCOMES.put("245" , "24");
        TOTAL_OUTCOMES.put("259" , "24");
        TOTAL_OUTCOMES.put("290" , "24");
        TOTAL_OUTCOMES.put("457" , "24");
        TOTAL_OUTCOMES.put("470" , "24");
        TOTAL_OUTCOMES.put("579" , "24");
        TOTAL_OUTCOMES.put("790" , "24");


        TOTAL_OUTCOMES.put("200" , "25");
        TOTAL_OUTCOMES.put("250" , "25");
        TOTAL_OUTCOMES.put("255" , "25");
        TOTAL_OUTCOMES.put("557" , "25");
        TOTAL_OUTCOMES.put("570" , "25");
        TOTAL_OUTCOMES.put("700" , "25");


        TOTAL_OUTCOMES.put("333" , "26");
        TOTAL_OUTCOMES.put("338" , "26");
        TOTAL_OUTCOMES.put("388" , "26");
        TOTAL_OUTCOMES.put("888" , "26");


        TOTAL_OUTCOMES.put("334" , "27");
        TOTAL_OUTCOMES.put("339" , "27");
        TOTAL_OUTCOMES.put("348" , "27");
        TOTAL_OUTCOMES.put("389" , "27");
        TOTAL_OUTCOMES.put("488" , "27");
        TOTAL_OUTCOMES.put("889" , "27");


        TOTAL_OUTCOMES.put("330" , "28");
        TOTAL_OUTCOMES.put("335" , "28");
        TOTAL_OUTCOMES.put("358" , "28");
        TOTAL_OUTCOMES.put("380" , "28");
        TOTAL_OUTCOMES.put("588" , "28");
        TOTAL_OUTCOMES.put("880" , "28");


        TOTAL_OUTCOMES.put("344" , "29");
        TOTAL_OUTCOMES.put("349" , "29");
        TOTAL_OUTCOMES.put("399" , "29");
        TOTAL_OUTCOMES.put("448" , "29");
        TOTAL_OUTCOMES.put("489" , "29");
        TOTAL_OUTCOMES.put("899" , "29");


        TOTAL_OUTCOMES.put("340" , "30");
        TOTAL_OUTCOMES.put("345" , "30");
        TOTAL_OUTCOMES.put("359" , "30");
        TOTAL_OUTCOMES.put("390" , "30");
        TOTAL_OUTCOMES.put("458" , "30");
        TOTAL_OUTCOMES.put("480" , "30");
        TOTAL_OUTCOMES.put("589" , "30");
        TOTAL_OUTCOMES.put("890" , "30");


        TOTAL_OUTCOMES.put("300" , "31");
        TOTAL_OUTCOMES.put("350" , "31");
        TOTAL_OUTCOMES.put("355" , "31");
        TOTAL_OUTCOMES.put("558" , "31");
        TOTAL_OUTCOMES.put("580" , "31");
        TOTAL_OUTCOMES.put("800" , "31");


        TOTAL_OUTCOMES.put("444" , "32");
        TOTAL_OUTCOMES.put("449" , "32");
        TOTAL_OUTCOMES.put("499" , "32");
        TOTAL_OUTCOMES.put("999" , "32");


        TOTAL_OUTCOMES.put("440" , "33");
        TOTAL_OUTCOMES.put("445" , "33");
        TOTAL_OUTCOMES.put("459" , "33");
        TOTAL_OUTCOMES.put("490" , "33");
        TOTAL_OUTCOMES.put("599" , "33");
        TOTAL_OUTCOMES.put("990" , "33");


        TOTAL_OUTCOMES.put("400" , "34");
        TOTAL_OUTCOMES.put("450" , "34");
        TOTAL_OUTCOMES.put("455" , "34");
        TOTAL_OUTCOMES.put("559" , "34");
        TOTAL_OUTCOMES.put("590" , "34");
        TOTAL_OUTCOMES.put("900" , "34");


        // Keys are the exact three-character strings the user types, so "000" is a valid key here
        // even though it becomes 0 when parsed as an integer later.
        TOTAL_OUTCOMES.put("000" , "35");
        TOTAL_OUTCOMES.put("500" , "35");
        TOTAL_OUTCOMES.put("550" , "35");
        TOTAL_OUTCOMES.put("555" , "35");



        // Last step of startup: the handlers are attached only now, once the tables they rely on
        // are filled.
        onClick();

    }

    /**
     * Wires the patti field and the add, confirm, back and delete-all buttons, then hides the
     * overlay to release the screen.
     */
    public void onClick(){

        ET_PATTI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves focus to the points field as soon as three characters are typed, which is
                // the length of every key in TOTAL_OUTCOMES.
                if (ET_PATTI.getText().length()==3){
                    ET_POINTS.requestFocus();
                }
            }
        });


        BTN_ADD.setOnClickListener(v -> {
            CALC_MID();
        });

        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the market node for its OPEN and CLOSE timestamps at the moment of
                // confirming, so the cut-off uses the current settings.
                PROGRESS.setVisibility(View.VISIBLE);
                ROOT.child("GAMES").child(MARKET_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                        long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());

                        // isBeforeAfter returns true once today's relevant time has passed, so
                        // bidding goes ahead only before that time.
                        if (!isBeforeAfter(OPEN_TIME,CLOSE_TIME)){
                            BID();
                        }else{
                            Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                        }

                        // This runs as soon as BID returns, and BID's balance read is
                        // asynchronous, so the overlay is hidden before that read completes.
                        PROGRESS.setVisibility(View.GONE);
                    }


                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                    }
                });

            }
        });

        BTN_BACK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dispatcher, so the toolbar back button gets the same
                // exit-confirmation logic as the system back.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        BTN_DELETE_ALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears everything and installs a new empty adapter. BID_INDEX is cleared along
                // with BID_LIST, because later adds look positions up in it.
                TOTAL = 0;
                BID_LIST =  new ArrayList<>();
                BID_INDEX = new ArrayList<>();
                BID_ADAPTER = new FamilyPattiAdapter( BID_LIST , getApplicationContext());
                LIST_GAME_ADDED.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                TXT_TOTAL.setText("Total Points" + "\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers" + "\n" + BID_LIST.size());


                // Whenever this adapter reports a data change, the two labels are refreshed from
                // the static TOTAL and BID_LIST.
                BID_ADAPTER.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        TXT_TOTAL.setText("Total Points" + "\n" + TOTAL);
                        TXT_TOTAL_NUMBER.setText("Total Numbers" + "\n" + BID_LIST.size());
                    }
                });
            }
        });

        PROGRESS.setVisibility(View.GONE);
    }

    /**
     * Validates one entry and expands it to the whole family of the entered patti. Members not yet
     * listed are appended, and members already present have their points overwritten.
     */
    public void CALC_MID (){

        String PATTI = ET_PATTI.getText().toString();
        String POINTS = ET_POINTS.getText().toString();

        if (PATTI.isEmpty()) {
            Toast.makeText(this, "Please Enter Any Patti", Toast.LENGTH_SHORT).show();
            return ;
        }

        // Only keys of TOTAL_OUTCOMES pass, so a three-digit number outside the table is rejected
        // before the points are looked at.
        if (!TOTAL_OUTCOMES.containsKey(PATTI)) {
            Toast.makeText(this, "Invalid Patti! Enter Another One", Toast.LENGTH_SHORT).show();
            return ;
        }


        if (POINTS.isEmpty()) {
            Toast.makeText(this, "Please Enter Points", Toast.LENGTH_SHORT).show();
            return ;
        }

        // Points must be at least MIN. With MIN at 10, an entry of 9.5 is rejected and 10 is
        // accepted.
        if (Double.parseDouble(POINTS) < MIN) {
            Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
            return ;
        }

        // This check counts the characters of the raw text as typed, not the parsed value.
        if(POINTS.length() > AppConstant.MAX_BID_DIGIT_LIMIT){
            Toast.makeText(this, "Only "+ AppConstant.MAX_BID_DIGIT_LIMIT+" digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
            return;
        }

        // The family number of the entered patti; for example, "127" gives "6".
        String familySet = TOTAL_OUTCOMES.get(PATTI);


        // Scans the whole table for every key that shares the family number. HashMap iteration
        // order decides the order in which new members are appended to BID_LIST.
        for(Map.Entry<String,String> entry : TOTAL_OUTCOMES.entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();

            if(value.equals(familySet)){


                // Existing member: its points are replaced and TOTAL moves by the difference.
                // Example: family 6 was added at 20 points (TOTAL 120 over six entries); entering
                // "226" at 30 replaces each entry, giving 120 - 6*20 + 6*30 = 180.
                if (BID_INDEX.contains(key)){


                    int i = BID_INDEX.indexOf(key);
                    // A local variable that shadows the balance field; it holds only the old
                    // points of this entry.
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + Double.parseDouble(POINTS);
                    BID_LIST.set(i, new BidModel(key, Double.parseDouble(POINTS)));
                    BID_ADAPTER.notifyDataSetChanged();

                } else{

                    // New member: it goes into both parallel lists at the same position, and its
                    // points are added to TOTAL.
                    TOTAL = TOTAL + Double.parseDouble(POINTS);
                    BID_INDEX.add(key);
                    BID_LIST.add(new BidModel(key,Double.parseDouble(POINTS)));
                }
            }
        }

        // The inputs are cleared and focus returns to the patti field, ready for the next entry.
        ET_PATTI.setText("");
        ET_POINTS.setText("");
        ET_PATTI.requestFocus();

        TXT_TOTAL.setText("Total Points" + "\n" + TOTAL);
        TXT_TOTAL_NUMBER.setText("Total Numbers" + "\n" + BID_LIST.size());

        // A new adapter is created and attached after every add, and it gets its own observer so
        // that later change notifications update the labels.
        BID_ADAPTER = new FamilyPattiAdapter( BID_LIST, getApplicationContext());
        LIST_GAME_ADDED.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        LIST_GAME_ADDED.setAdapter(BID_ADAPTER);

        BID_ADAPTER.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                TXT_TOTAL.setText("Total Points" + "\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers" + "\n" + BID_LIST.size());

            }
        });

    }

    /**
     * Runs after the time check: it reads the live balance again and, if that covers TOTAL, asks
     * for confirmation before SHOW_DIALOG.
     */
    public void BID(){
        COUNT = 0 ;
        if(BID_LIST.size() ==0 ){
            Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
            PROGRESS.setVisibility(View.GONE);

        }else{

            ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // The new balance replaces the value read at startup, so any change to the
                    // balance since then is taken into account.
                    AMOUNT = Double.parseDouble(snapshot.getValue().toString());

                    SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN"));
                    String DATE = FORMAT_DATE.format(new Date());

                    // An equal balance is allowed: with a balance of 180 and TOTAL of 180 the
                    // dialog opens, and the balance after would be 0.
                    if (TOTAL > AMOUNT){
                        Toast.makeText(getApplicationContext(), "Low Balance", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);

                    }else{


                        Dialog CONFIRM_DIALOG = new Dialog(FamilyPattiActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);

                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });

                        // The confirm dialog is dismissed before the summary dialog opens, so only
                        // one dialog is on screen.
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

    int TIMER_COUNTER = 5;
    /**
     * Shows the summary and starts submission at once through BID_TIMER. The dialog cannot be
     * cancelled, so it stays until BID_NUMBERS dismisses it.
     */
    public void SHOW_DIALOG(){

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
        // This PROGRESS is the dialog's own overlay, which shadows the activity field; it is the
        // one passed to BID_TIMER.
        ConstraintLayout PROGRESS = BID_DIALOG.findViewById(R.id.PROGRESS);

        // The balance after is shown as AMOUNT - TOTAL; for example, 500 - 180 prints "320.0
        // Points", since both values are doubles.
        TXT_BID.setText(BID_LIST.size() + " Bids");
        TXT_BID_AMOUNT.setText(TOTAL + " Points");
        TXT_BALANCE_BEFORE.setText(AMOUNT + " Points");
        TXT_BALANCE_AFTER.setText((AMOUNT - TOTAL) + " Points");

        TIMER_COUNTER = 5;

        BID_TIMER(PROGRESS);

        BID_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();

    }

    /**
     * Resets the BID_STAGE preference, takes a snapshot of the list and launches
     * BidProcessActivity with the bids. One second later it shows the dialog's overlay and begins
     * sending.
     */
    public void BID_TIMER(ConstraintLayout PROGRESS ){

        SharedPreferences PREFERENCES =  getSharedPreferences("BRINORIX_GAMES",MODE_PRIVATE);
        // NA marks a new submission; BID_NUMBERS later sets the stage to HALF and then FULL.
        PREFERENCES.edit().putString("BID_STAGE","NA").apply();

        // The copy is taken before BID_NUMBERS starts removing entries, so its size stays the
        // original count.
        BID_LIST_CLONE = new ArrayList<>(BID_LIST);

        Intent intent = new Intent(getApplicationContext(), BidProcessActivity.class);
        intent.putExtra("BID_INFO", MARKET_NAME + " - " + "("+OPEN_CLOSE+")");
        intent.putExtra("BID_LIST", BID_LIST);
        startActivity(intent);

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so BID_NUMBERS and its UI changes run on the UI thread 1000
        // ms later.
        handler.postDelayed(() -> {

            PROGRESS.setVisibility(View.VISIBLE);
            BID_NUMBERS();

        },1000);

    }

    /**
     * Sends the head of BID_LIST and, once its record write succeeds, removes it and calls itself
     * again. Bids therefore go out strictly one at a time, in list order, until the list is empty.
     */
    public void BID_NUMBERS(){


        // Reached after the last successful write has removed the final entry.
        if (BID_LIST.isEmpty()){

            SharedPreferences PREFERENCES =  getSharedPreferences("BRINORIX_GAMES",MODE_PRIVATE);
            PREFERENCES.edit().putString("BID_STAGE","FULL").apply();

            BID_LIST = new ArrayList<>();
            PROGRESS.setVisibility(View.GONE);
            BID_DIALOG.dismiss();
            Toast.makeText(getApplicationContext() , "Bid Successfully" , Toast.LENGTH_SHORT).show();
            // BID_LIST is empty at this point, so the back callback takes its branch without a
            // confirmation dialog and finishes the activity.
            getOnBackPressedDispatcher().onBackPressed();

        }else{


            // Integer division sets the threshold. With 6 bids, HALF is written once 3 or fewer
            // remain; with 1 bid the threshold is 0, so HALF is never written.
            if (BID_LIST.size() <= BID_LIST_CLONE.size() / 2){
                SharedPreferences PREFERENCES =  getSharedPreferences("BRINORIX_GAMES",MODE_PRIVATE);
                PREFERENCES.edit().putString("BID_STAGE","HALF").apply();
            }

            BidModel bid = BID_LIST.get(0);
            // Millisecond timestamp, used as the key of both user transaction records.
            long TIME = System.currentTimeMillis();
            // One format fills the record's DATE field. The yyyy/MM/dd form becomes the date
            // segment of the analytics and transaction paths, where its slashes create nested
            // child nodes.
            SimpleDateFormat FORMAT = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN"));
            String date = FORMAT.format(new Date());
            SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN"));
            String DATE = FORMAT_DATE.format(new Date());

            String GAME ;

            // The number string is parsed to an integer for the lookup: "127" is in SP and "110"
            // is in DP, and anything else falls to Triple Panel.
            if (SP.contains(Integer.parseInt(bid.getNUMBER()))){
                GAME = "Single Panel";
            }else if (DP.contains(Integer.parseInt(bid.getNUMBER()))){
                GAME = "Double Panel";
            }else {
                GAME = "Triple Panel";
            }

            // This record is stored under both user transaction paths. PREVIOUS_POINTS is the
            // balance before this bid's deduction, because AMOUNT is lowered only after the map is
            // built.
            HashMap<String, Object> map = new HashMap<>();
            map.put("UID", UID);
            map.put("NAME", NAME);
            map.put("NUMBER", bid.getNUMBER());
            map.put("POINTS", bid.getPOINTS());
            map.put("MARKET_NAME", MARKET_NAME);
            map.put("DATE", date);
            map.put("TYPE", GAME);
            map.put("OPEN_CLOSE" ,OPEN_CLOSE);
            map.put("PREVIOUS_POINTS" ,AMOUNT);
            map.put("GAME" ,"Family Patti");


            // The points are deducted atomically on the server with an increment, and AMOUNT is
            // lowered locally to match. With AMOUNT at 500 and a 20-point bid, PREVIOUS_POINTS is
            // 500 and AMOUNT becomes 480.
            ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-bid.getPOINTS()));
            AMOUNT = AMOUNT - bid.getPOINTS();

            // OPEN_CLOSE picks the open or the close counters, and each bid adds its points to
            // both the all-time and the per-date totals for this market.
            if (OPEN_CLOSE.equals("OPEN")){
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            }else{
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            }

            ROOT.child("ANALYTICS").child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));

            // Flags that this user played Family Patti in this market and session on this date.
            ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE).child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("Family Patti").setValue(true);

            // Daily per-number totals, split by game type, plus this user's share of that number.
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child(GAME).child(bid.getNUMBER()).child("POINTS").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child(GAME).child(bid.getNUMBER()).child("USERS").child(UID).setValue(ServerValue.increment(bid.getPOINTS()));

            // Only the completion of the second, date-wise record drives the chain; the other
            // writes are started without waiting for them.
            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("TOTAL").child(MARKET_ID).child(TIME + "").updateChildren(map);
            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE").child(DATE).child(MARKET_ID).child(TIME + "").updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // On an unsuccessful write, the deducted points are added back on the server
                    // and locally, and the bid stays at index 0. The method returns without
                    // calling itself, so submission stops here.
                    if (!task.isSuccessful()) {
                        ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(bid.getPOINTS()));
                        AMOUNT = AMOUNT + bid.getPOINTS();
                        return;
                    }
                    // Removal happens only after a successful write, which also lets the HALF
                    // check see the shrinking size.
                    BID_LIST.remove(0);
                    BID_NUMBERS();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed task also fires this listener, so besides the refund above, the
                    // user sees a toast and the dialog and overlay close.
                    Toast.makeText(getApplicationContext(), "Failed to Bid", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                    BID_DIALOG.dismiss();
                }
            });

        }

    }

    /**
     * Builds today's date with the hour and minute taken from OPEN or CLOSE (chosen by OPEN_CLOSE)
     * and returns whether now is after it; the day of the stored timestamp is ignored. Example:
     * CLOSE at 15:30 gives today at 15:30:00, so at 15:29 it returns false and at 15:31 true.
     */
    public boolean isBeforeAfter(long OPEN, long CLOSE) {
        Calendar now = Calendar.getInstance();
        if (OPEN_CLOSE.equals("OPEN")){
            Calendar openHour = Calendar.getInstance();
            // The timestamp is formatted in the device's default time zone. The kk pattern gives
            // 1-24, so a midnight time yields hour 24, which the default lenient Calendar rolls
            // over to 00:00 of the next day.
            openHour.set(
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(OPEN))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(OPEN))), 00);
            return now.after(openHour);
        }else{
            Calendar closedHour = Calendar.getInstance();
            closedHour.set(
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(CLOSE))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(CLOSE))), 00);
            return now.after(closedHour);
        }
    }

    /**
     * Sets the given flag bits when on is true and clears them otherwise, leaving all other window
     * flags as they were.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed attributes are written back to the window so the change takes effect.
        win.setAttributes(winParams);
    }

    /**
     * Back handling for both the system back and BTN_BACK: the activity leaves at once when no
     * bids are pending, and otherwise asks for confirmation.
     */
    private void setOnBackPressDispatcher() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With nothing pending, the static state is reset and the activity finishes
                // without asking.
                if (BID_LIST.size() == 0) {
                    BID_LIST = new ArrayList<>();
                    BID_ADAPTER = new FamilyPattiAdapter(BID_LIST , getApplicationContext());
                    TOTAL = 0 ;
                    finish();
                } else {
                    Dialog EXIT_DIALOG = new Dialog(FamilyPattiActivity.this);
                    EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    EXIT_DIALOG.setContentView(R.layout.exit_dialog);
                    EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    EXIT_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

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
                            // A confirmed exit drops the pending bids by resetting the static
                            // list, adapter and TOTAL before finishing; BID_INDEX is reset by the
                            // next init.
                            BID_LIST = new ArrayList<>();
                            BID_ADAPTER = new FamilyPattiAdapter(BID_LIST , getApplicationContext());
                            TOTAL = 0 ;
                            finish();
                        }
                    });

                    EXIT_DIALOG.show();
                }
            }
        });
    }
}
