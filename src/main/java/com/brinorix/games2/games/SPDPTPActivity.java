/*
 * Lets a signed-in user build a batch of bids for one market session, then submit it to Firebase
 * Realtime Database. The user toggles digits 0–9 and ticks single, double or triple panel kinds,
 * and the batch is checked against the market's cutoff time and the user's balance before it is
 * sent. Setup is a strict asynchronous chain: init reads the intent, RETRIEVE_POINT loads balance
 * and name, RETRIEVE_MIN_BID loads the minimum stake, TOTAL_OUTCOMES and OUTCOMES fill the number
 * lists, and only then does onClick attach the listeners. The batch lives in the static TOTAL,
 * BID_LIST and BID_ADAPTER, which outlive the activity, so every exit path resets them. Submission
 * walks BID_LIST from the head and sends the next bid only after the previous one's transaction
 * record is written.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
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
import com.brinorix.games2.game_adapter.SPDPTPAdapter;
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
 * Screen for the SPDPTP game. Its state is split between instance fields, filled during the setup
 * chain, and static fields that other classes such as the list adapter can also reach.
 */
public class SPDPTPActivity extends AppCompatActivity {

    CardView BTN_ADD, BTN_0, BTN_1, BTN_2, BTN_3, BTN_4, BTN_5, BTN_6, BTN_7, BTN_8, BTN_9, BTN_CONFIRM,BTN_DELETE_ALL;
    ImageView BTN_BACK;
    /**
     * OPEN_CLOSE starts as "OPEN", but init overwrites it with the intent extra. It chooses the
     * cutoff time in isBeforeAfter and the analytics counters in BID_NUMBERS, and it is written
     * into every bid record and path.
     */
    String MARKET_ID, MARKET_NAME, UID, OPEN_CLOSE = "OPEN", NAME;
    TextView TXT_TOTAL, TXT_TITLE, TXT_TOTAL_NUMBER, TXT_AMOUNT;
    ConstraintLayout PROGRESS;
    RecyclerView LIST_GAME_ADDED;
    DatabaseReference ROOT;
    Dialog BID_DIALOG;
    /**
     * Sum of the points of all bids in the current batch. Being static, it survives finish() and
     * is shared beyond this class, which is why the back handler and BTN_DELETE_ALL set it back to
     * 0.
     */
    public static double TOTAL;
    /**
     * AMOUNT is the user's balance as last read from USERS/<UID>/AMOUNT and is lowered locally as
     * each bid is sent. MIN is the minimum stake per bid and falls back to 10 when the setting is
     * absent or unreadable.
     */
    double AMOUNT = 0, MIN = 0;
    int COUNT = 0;
    CheckBox CHECK_SP, CHECK_DP, CHECK_TP;
    EditText ET_POINTS;
    /**
     * Adapter bound to LIST_GAME_ADDED. It is rebuilt whenever BID_LIST is replaced, so it always
     * wraps the current list object.
     */
    public static SPDPTPAdapter BID_ADAPTER;
    /**
     * BID_LIST is the pending batch and is consumed from index 0 during submission. BID_LIST_CLONE
     * is a copy taken when submission starts and is used only for its size, to detect the halfway
     * point.
     */
    public static ArrayList<BidModel> BID_LIST, BID_LIST_CLONE;
    /**
     * The panel-kind flags are copied from the check boxes in CALC_MID, and BTN_0 to BTN_9 toggle
     * the digit flags. Digit 0 starts selected because is0 is initialised to true.
     */
    boolean isSP = false, isDP = false, isTP = false, is0 = true, is1 = false, is2 = false, is3 = false, is4 = false, is5 = false, is6 = false, is7 = false, is8 = false, is9 = false;
    /**
     * SP and DP each hold every number of one kind. BID_NUMBERS uses them only to label a bid's
     * TYPE, and a number found in neither list is labelled a triple panel.
     */
    List<Integer> SP = new ArrayList<>();
    List<Integer> DP = new ArrayList<>();
    /**
     * Per-digit groups, SPn and DPn for digit n, which CALC_MID reads to expand a selected digit
     * into bids. Each SPn ends up with 12 numbers and each DPn with 9. The lists only ever grow,
     * so OUTCOMES must run once per activity instance or each expansion would repeat entries.
     */
    List<Integer> SP0 = new ArrayList<>();
    List<Integer> DP0 = new ArrayList<>();
    List<Integer> SP1 = new ArrayList<>();
    List<Integer> DP1 = new ArrayList<>();
    List<Integer> SP2 = new ArrayList<>();
    List<Integer> DP2 = new ArrayList<>();
    List<Integer> SP3 = new ArrayList<>();
    List<Integer> DP3 = new ArrayList<>();
    List<Integer> SP4 = new ArrayList<>();
    List<Integer> DP4 = new ArrayList<>();
    List<Integer> SP5 = new ArrayList<>();
    List<Integer> DP5 = new ArrayList<>();
    List<Integer> SP6 = new ArrayList<>();
    List<Integer> DP6 = new ArrayList<>();
    List<Integer> SP7 = new ArrayList<>();
    List<Integer> DP7 = new ArrayList<>();
    List<Integer> SP8 = new ArrayList<>();
    List<Integer> DP8 = new ArrayList<>();
    List<Integer> SP9 = new ArrayList<>();
    List<Integer> DP9 = new ArrayList<>();
    /**
     * Set back to 5 by SHOW_DIALOG each time the bid dialog opens.
     */
    int TIMER_COUNTER = 5;


    /**
     * Inflates the layout, lets content draw behind a transparent status bar, and starts the setup
     * chain through init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spdptp);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // FLAG_TRANSLUCENT_STATUS is cleared because the status bar colour set on the next line
        // has no effect while that flag is on.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        init();


    }

    /**
     * Reads the market extras, binds the views, opens the database root and the stored username,
     * then starts the asynchronous loads. No click listeners are attached here; until onClick runs
     * at the end of the chain the buttons do nothing and PROGRESS stays visible.
     */
    public void init() {
        // The back callback is registered first. It reads BID_LIST only when a back press happens,
        // and BID_LIST is assigned a few lines below.
        setOnBackPressDispatcher();
        Intent in = getIntent();
        MARKET_ID = in.getStringExtra("MARKET_ID");
        MARKET_NAME = in.getStringExtra("MARKET_NAME");
        OPEN_CLOSE = in.getStringExtra("OPEN_CLOSE");
        BID_LIST = new ArrayList<>();
        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);
        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        TXT_TITLE.setText(MARKET_NAME + " (" + OPEN_CLOSE + ")");
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);
        PROGRESS = findViewById(R.id.PROGRESS);
        // Stays visible until the setup chain ends in onClick. It is later reused as the busy
        // indicator during the time check.
        PROGRESS.setVisibility(View.VISIBLE);
        ET_POINTS = findViewById(R.id.ET_POINTS);
        /**
         * Total Bid Points
         */
        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);

        // The labels use the form "Total Points\n<value>" and "Total Numbers\n<count>". CALC_MID,
        // BTN_DELETE_ALL and the adapter observers rewrite them in the same format.
        TXT_TOTAL.setText("Total Points\n" + "0");
        BTN_BACK = findViewById(R.id.BTN_BACK);
        CHECK_SP = findViewById(R.id.CHECK_SP);
        CHECK_DP = findViewById(R.id.CHECK_DP);
        CHECK_TP = findViewById(R.id.CHECK_TP);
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
        // A single reference at the database root. Every read and write on this screen builds its
        // path from it.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        // The stored username is the key of the user's node under USERS, and it is written as UID
        // into each bid record.
        UID = preferences.getString("USERNAME", "");
        RETRIEVE_POINT();

    }

    /**
     * Reads USERS/<UID> once. On success it fills the balance label, AMOUNT and NAME, then moves
     * on to RETRIEVE_MIN_BID. On a cancelled read the screen closes, since no bid can be placed
     * without a balance.
     */
    public void RETRIEVE_POINT() {
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The values are read through toString, so the node's AMOUNT and NAME children
                // must be present. A balance stored either as text or as a number parses the same
                // way.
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
     * Reads the admin BID_RATE setting into MIN. A missing node and a cancelled read both fall
     * back to 10, and both branches still continue to TOTAL_OUTCOMES, so the screen becomes usable
     * either way.
     */
    public void RETRIEVE_MIN_BID() {
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("BID_RATE").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Example: a stored value of 20 makes CALC_MID reject any stake below 20
                    // points.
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
     * Fills SP and DP with every number of each kind, then calls OUTCOMES. SP receives the same
     * numbers as SP0 to SP9 joined in that order, 120 in all, and DP the same as DP0 to DP9, 90 in
     * all. Editing one set without the other would make a bid's expansion disagree with its TYPE
     * label.
     */
    public void TOTAL_OUTCOMES() {

        /**
         * Total Single Panel
         */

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
        /**
         * Total Double Panel
         */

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

        // Continues the setup chain. Both methods append to their lists, so the chain must run
        // only once per activity instance.
        OUTCOMES();
    }

    /**
     * Fills the per-digit groups that CALC_MID expands, then calls onClick as the last setup step.
     * The lists are appended to and never cleared.
     */
    public void OUTCOMES() {
        /**
         * Sets having panel 0
         */

        SP0.add(127);
        SP0.add(136);
        SP0.add(145);
        SP0.add(190);
        SP0.add(235);
        SP0.add(280);
        SP0.add(370);
        SP0.add(389);
        SP0.add(460);
        SP0.add(479);
        SP0.add(569);
        SP0.add(578);

        DP0.add(118);
        DP0.add(226);
        DP0.add(244);
        DP0.add(299);
        DP0.add(334);
        DP0.add(488);
        DP0.add(668);
        DP0.add(677);
        DP0.add(550);

        /**
         * Sets having panel 1
         *
         */

        SP1.add(137);
        SP1.add(128);
        SP1.add(146);
        SP1.add(236);
        SP1.add(245);
        SP1.add(290);
        SP1.add(380);
        SP1.add(470);
        SP1.add(489);
        SP1.add(560);
        SP1.add(678);
        SP1.add(579);

        DP1.add(119);
        DP1.add(155);
        DP1.add(227);
        DP1.add(335);
        DP1.add(344);
        DP1.add(399);
        DP1.add(588);
        DP1.add(669);
        DP1.add(100);

        /**
         * Sets having panel 2
         */

        SP2.add(129);
        SP2.add(138);
        SP2.add(147);
        SP2.add(156);
        SP2.add(237);
        SP2.add(246);
        SP2.add(345);
        SP2.add(390);
        SP2.add(480);
        SP2.add(570);
        SP2.add(589);
        SP2.add(679);

        DP2.add(110);
        DP2.add(228);
        DP2.add(255);
        DP2.add(336);
        DP2.add(499);
        DP2.add(660);
        DP2.add(688);
        DP2.add(778);
        DP2.add(200);

        /**
         * Sets having panel 3
         */

        SP3.add(120);
        SP3.add(139);
        SP3.add(148);
        SP3.add(157);
        SP3.add(238);
        SP3.add(247);
        SP3.add(256);
        SP3.add(346);
        SP3.add(490);
        SP3.add(580);
        SP3.add(670);
        SP3.add(689);

        DP3.add(166);
        DP3.add(229);
        DP3.add(337);
        DP3.add(355);
        DP3.add(445);
        DP3.add(599);
        DP3.add(779);
        DP3.add(788);
        DP3.add(300);

        /**
         * Sets having panel 4
         */

        SP4.add(130);
        SP4.add(149);
        SP4.add(158);
        SP4.add(167);
        SP4.add(239);
        SP4.add(248);
        SP4.add(257);
        SP4.add(347);
        SP4.add(356);
        SP4.add(590);
        SP4.add(680);
        SP4.add(789);

        DP4.add(112);
        DP4.add(220);
        DP4.add(266);
        DP4.add(338);
        DP4.add(446);
        DP4.add(455);
        DP4.add(699);
        DP4.add(770);
        DP4.add(400);

        /**
         * Sets having panel 5
         */

        SP5.add(140);
        SP5.add(159);
        SP5.add(168);
        SP5.add(230);
        SP5.add(249);
        SP5.add(258);
        SP5.add(267);
        SP5.add(348);
        SP5.add(357);
        SP5.add(456);
        SP5.add(690);
        SP5.add(780);


        DP5.add(113);
        DP5.add(122);
        DP5.add(177);
        DP5.add(339);
        DP5.add(366);
        DP5.add(447);
        DP5.add(799);
        DP5.add(889);
        DP5.add(500);

        /**
         * Sets having panel 6
         */

        SP6.add(123);
        SP6.add(150);
        SP6.add(169);
        SP6.add(178);
        SP6.add(240);
        SP6.add(259);
        SP6.add(268);
        SP6.add(349);
        SP6.add(358);
        SP6.add(367);
        SP6.add(457);
        SP6.add(790);

        DP6.add(114);
        DP6.add(277);
        DP6.add(330);
        DP6.add(448);
        DP6.add(466);
        DP6.add(556);
        DP6.add(880);
        DP6.add(899);
        DP6.add(600);

        /**
         * Sets having panel 7
         */

        SP7.add(124);
        SP7.add(160);
        SP7.add(179);
        SP7.add(250);
        SP7.add(269);
        SP7.add(278);
        SP7.add(340);
        SP7.add(359);
        SP7.add(368);
        SP7.add(458);
        SP7.add(467);
        SP7.add(890);

        DP7.add(115);
        DP7.add(133);
        DP7.add(188);
        DP7.add(223);
        DP7.add(377);
        DP7.add(449);
        DP7.add(557);
        DP7.add(566);
        DP7.add(700);

        /**
         * Sets having panel 8
         */

        SP8.add(125);
        SP8.add(134);
        SP8.add(170);
        SP8.add(189);
        SP8.add(260);
        SP8.add(279);
        SP8.add(350);
        SP8.add(369);
        SP8.add(378);
        SP8.add(459);
        SP8.add(468);
        SP8.add(567);


        DP8.add(116);
        DP8.add(224);
        DP8.add(233);
        DP8.add(288);
        DP8.add(440);
        DP8.add(477);
        DP8.add(558);
        DP8.add(990);
        DP8.add(800);

        /**
         * Sets having panel 9
         */

        SP9.add(126);
        SP9.add(135);
        SP9.add(180);
        SP9.add(234);
        SP9.add(270);
        SP9.add(289);
        SP9.add(360);
        SP9.add(379);
        SP9.add(450);
        SP9.add(469);
        SP9.add(478);
        SP9.add(568);

        DP9.add(117);
        DP9.add(144);
        DP9.add(199);
        DP9.add(225);
        DP9.add(388);
        DP9.add(559);
        DP9.add(577);
        DP9.add(667);
        DP9.add(900);

        // Listeners are attached only after this point. That way BTN_ADD can never expand a digit
        // into an empty group, and MIN is already known when a stake is checked.
        onClick();
    }

    /**
     * Wires every button. Each digit card flips its flag and shows GREEN when selected or
     * GLARE_WHITE when not; nothing is computed until BTN_ADD.
     */
    public void onClick() {

        BTN_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every digit card below repeats this toggle. CALC_MID reads the flag, not the
                // card colour.
                if (is0) {
                    is0 = false;
                    BTN_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is0 = true;
                    BTN_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is1) {
                    is1 = false;
                    BTN_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is1 = true;
                    BTN_1.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is2) {
                    is2 = false;
                    BTN_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is2 = true;
                    BTN_2.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is3) {
                    is3 = false;
                    BTN_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is3 = true;
                    BTN_3.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is4) {
                    is4 = false;
                    BTN_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is4 = true;
                    BTN_4.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is5) {
                    is5 = false;
                    BTN_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is5 = true;
                    BTN_5.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is6) {
                    is6 = false;
                    BTN_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is6 = true;
                    BTN_6.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is7) {
                    is7 = false;
                    BTN_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is7 = true;
                    BTN_7.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is8) {
                    is8 = false;
                    BTN_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is8 = true;
                    BTN_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        BTN_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is9) {
                    is9 = false;
                    BTN_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                } else {
                    is9 = true;
                    BTN_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                }
            }
        });
        // BTN_ADD rebuilds the whole batch from the current selection instead of adding to the
        // existing one.
        BTN_ADD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CALC_MID();
            }
        });

        // Reads the market's OPEN and CLOSE times fresh on every tap, so the cutoff follows the
        // current settings. It then either refuses with a toast or hands over to BID.
        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PROGRESS.setVisibility(View.VISIBLE);
                ROOT.child("GAMES").child(MARKET_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Both times are parsed as epoch milliseconds, and isBeforeAfter uses only
                        // their hour and minute.
                        long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                        long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());
                        if (isBeforeAfter(OPEN_TIME, CLOSE_TIME)) {
                            Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                        } else {
                            BID();
                        }
                        // BID only starts its own asynchronous balance read, so the spinner is
                        // hidden here before that read returns.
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

        // Routes the on-screen back button through the dispatcher, so it follows the same exit
        // rules as the system back gesture.
        BTN_BACK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Clears the batch: a fresh empty BID_LIST, a new adapter around it and a zero TOTAL. The
        // labels and the change observer are then set up exactly as CALC_MID does.
        BTN_DELETE_ALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TOTAL = 0;
                BID_LIST = new ArrayList<>();
                BID_ADAPTER = new SPDPTPAdapter(BID_LIST, getApplicationContext());
                LIST_GAME_ADDED.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                // The adapter is new, so the observer that keeps the labels in step must be
                // registered again. onChanged fires when the adapter calls notifyDataSetChanged,
                // and the labels are then refreshed from the static TOTAL and BID_LIST.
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
        // Last step of the setup chain: the data is loaded and the listeners are attached, so the
        // spinner is hidden.
        PROGRESS.setVisibility(View.GONE);
    }


    /**
     * Turns the current selection into a new batch. For each ticked panel kind and each selected
     * digit it adds one BidModel, all with the same stake, per number in that group. The order is
     * single panels for digits 0 to 9, then double panels, then triple panels. Example: digits 0
     * and 1 with SP and TP ticked at 10 points give 12 + 12 single-panel bids, then "000" and
     * "111", so 26 bids and TOTAL 260.0.
     */
    public void CALC_MID() {
        // The reset comes before validation, so each tap starts from an empty batch instead of
        // appending.
        TOTAL = 0;
        BID_LIST = new ArrayList<>();
        String POINTS = ET_POINTS.getText().toString();
        isSP = CHECK_SP.isChecked();
        isDP = CHECK_DP.isChecked();
        isTP = CHECK_TP.isChecked();

        // Each check below stops with a toast, in this order: at least one digit, at least one
        // panel kind, a non-empty stake, the MIN floor, then the digit-count limit.
        if (!is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9) {
            Toast.makeText(this, "Please Select Atleast 1 Digit", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isSP && !isDP && !isTP) {
            Toast.makeText(this, "Please Select Atleast 1 Panel", Toast.LENGTH_SHORT).show();
            return;
        }

        if (POINTS.equals("")) {
            Toast.makeText(this, "Please Enter Points", Toast.LENGTH_SHORT).show();
            return;
        }
        // The stake must parse as a number. With MIN at 10, a stake of "5" is refused and "10"
        // passes.
        if (Double.parseDouble(POINTS) < MIN) {
            Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit counts the characters of the typed text, so a decimal point and any digits
        // after it count too.
        if (POINTS.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
            Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
            return;
        }

        if (isSP) {
            if (is0) {
                for (int i : SP0) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is1) {
                for (int i : SP1) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is2) {
                for (int i : SP2) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is3) {
                for (int i : SP3) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is4) {
                for (int i : SP4) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is5) {
                for (int i : SP5) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is6) {
                for (int i : SP6) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is7) {
                for (int i : SP7) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is8) {
                for (int i : SP8) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is9) {
                for (int i : SP9) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }

        }
        if (isDP) {
            if (is0) {
                for (int i : DP0) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is1) {
                for (int i : DP1) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is2) {
                for (int i : DP2) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is3) {
                for (int i : DP3) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is4) {
                for (int i : DP4) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is5) {
                for (int i : DP5) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is6) {
                for (int i : DP6) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is7) {
                for (int i : DP7) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is8) {
                for (int i : DP8) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }
            if (is9) {
                for (int i : DP9) {
                    TOTAL += Double.parseDouble(POINTS);
                    BID_LIST.add(new BidModel(i + "", Double.parseDouble(POINTS)));
                }
            }


        }
        // A triple panel is a single number per digit, so each selected digit adds exactly one bid
        // here instead of looping over a group.
        if (isTP) {
            if (is0) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("000", Double.parseDouble(POINTS)));
            }
            if (is1) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("111", Double.parseDouble(POINTS)));
            }
            if (is2) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("222", Double.parseDouble(POINTS)));
            }
            if (is3) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("333", Double.parseDouble(POINTS)));
            }
            if (is4) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("444", Double.parseDouble(POINTS)));
            }
            if (is5) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("555", Double.parseDouble(POINTS)));
            }
            if (is6) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("666", Double.parseDouble(POINTS)));
            }
            if (is7) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("777", Double.parseDouble(POINTS)));
            }
            if (is8) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("888", Double.parseDouble(POINTS)));
            }
            if (is9) {
                TOTAL += Double.parseDouble(POINTS);
                BID_LIST.add(new BidModel("999", Double.parseDouble(POINTS)));
            }
        }
        // TOTAL is a double, so the label shows values such as 260.0.
        TXT_TOTAL.setText("Total Points\n" + TOTAL);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
        // A new adapter wraps the new list; the previous adapter would still point at the old list
        // object.
        BID_ADAPTER = new SPDPTPAdapter(BID_LIST, getApplicationContext());
        LIST_GAME_ADDED.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
        // Keeps both labels in step whenever the adapter reports a change, reading the shared
        // static values at that moment.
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
     * Second gate before submission. An empty batch stops here. Otherwise the balance is read
     * again from the server, since it may have changed after RETRIEVE_POINT. The confirmation
     * dialog appears only when TOTAL does not exceed that balance, and confirming leads to
     * SHOW_DIALOG.
     */
    public void BID() {
        COUNT = 0;
        if (BID_LIST.size() == 0) {
            Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
            PROGRESS.setVisibility(View.GONE);
            return;
        }
        ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // AMOUNT is replaced with the fresh value, and SHOW_DIALOG uses it for the before
                // and after figures.
                AMOUNT = Double.parseDouble(snapshot.getValue().toString());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN"));
                String DATE = sdf.format(new Date());
                // Equal values pass: with AMOUNT 260, a batch totalling 260 can be submitted and
                // one totalling 261 cannot.
                if (TOTAL > AMOUNT) {
                    Toast.makeText(getApplicationContext(), "Low Balance", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                    return;
                }
                // Cancel only dismisses this dialog and leaves the batch intact. Confirm dismisses
                // it before opening the bid dialog, so only one of them is on screen.
                final Dialog CONFIRM_DIALOG = new Dialog(SPDPTPActivity.this);
                CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                CONFIRM_DIALOG.setContentView(R.layout.confirm_dialog);
                CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                CONFIRM_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                /**
                 * Finding Views of Confirm Dialog
                 */
                CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                // This local button comes from the dialog's layout and hides the activity's
                // BTN_CONFIRM field inside this listener.
                CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CONFIRM_DIALOG.dismiss();
                    }
                });
                BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CONFIRM_DIALOG.dismiss();
                        SHOW_DIALOG();
                    }
                });
                CONFIRM_DIALOG.show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the bid summary dialog and starts submission through BID_TIMER. The dialog's own
     * PROGRESS view is passed on; it is separate from the activity's PROGRESS field.
     */
    public void SHOW_DIALOG() {

        // Kept in a field because BID_NUMBERS dismisses it when the batch finishes or a write
        // fails.
        BID_DIALOG = new Dialog(SPDPTPActivity.this);
        BID_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user cannot close the summary while bids are being written.
        BID_DIALOG.setCancelable(false);
        BID_DIALOG.setContentView(R.layout.bid_confrim_dialog);
        BID_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        /**
         * Finding Views of Bid Dialog
         */
        TextView TXT_TIME = BID_DIALOG.findViewById(R.id.TXT_TIMER),
                TXT_BID = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID),
                TXT_BID_AMOUNT = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID_AMOUNT),
                TXT_BALANCE_BEFORE = BID_DIALOG.findViewById(R.id.TXT_BALANCE_BEFORE),
                TXT_BALANCE_AFTER = BID_DIALOG.findViewById(R.id.TXT_BALANCE_AFTER);
        ConstraintLayout PROGRESS = BID_DIALOG.findViewById(R.id.PROGRESS);

        TXT_BID.setText(BID_LIST.size() + " Bids");
        TXT_BID_AMOUNT.setText(TOTAL + " Points");
        TXT_BALANCE_BEFORE.setText(AMOUNT + " Points");
        // Example: AMOUNT 500 and TOTAL 260 show "240.0 Points" as the balance after.
        TXT_BALANCE_AFTER.setText((AMOUNT - TOTAL) + " Points");
        TIMER_COUNTER = 5;
        BID_TIMER(TXT_TIME, PROGRESS);
        BID_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();

    }

    /**
     * Sets BID_STAGE to "NA" in shared preferences, copies the batch, and starts
     * BidProcessActivity with the market label and the list. One second later it shows the
     * dialog's spinner and starts BID_NUMBERS.
     */
    public void BID_TIMER(TextView TXT_TIME, ConstraintLayout PROGRESS) {
        SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        preferences.edit().putString("BID_STAGE", "NA").apply();
        // The copy is a separate ArrayList, so removing sent bids from BID_LIST leaves its size
        // unchanged for the halfway check.
        BID_LIST_CLONE = new ArrayList<>(BID_LIST);
        Intent intent = new Intent(getApplicationContext(), BidProcessActivity.class);
        intent.putExtra("BID_INFO", MARKET_NAME + " - ("+OPEN_CLOSE+")");
        // The ArrayList goes in as a Serializable extra, so its BidModel elements must be
        // serializable too.
        intent.putExtra("BID_LIST", BID_LIST);
        startActivity(intent);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PROGRESS.setVisibility(View.VISIBLE);
                BID_NUMBERS();
            }
        }, 1000);
    }

    /**
     * Sends one bid per call and is called again from the completion listener, so the writes
     * happen strictly in sequence and BID_LIST shrinks by one after each success. With the list
     * empty it records BID_STAGE "FULL", closes the dialog and triggers back. The back handler
     * then finds the batch empty, resets the static state and finishes.
     */
    public void BID_NUMBERS() {
        if (BID_LIST.isEmpty()) {
            SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
            preferences.edit().putString("BID_STAGE", "FULL").apply();
            BID_LIST = new ArrayList<>();
            PROGRESS.setVisibility(View.GONE);
            BID_DIALOG.dismiss();
            Toast.makeText(getApplicationContext(), "Bid Successfully", Toast.LENGTH_SHORT).show();
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        // Integer division sets the halfway mark. With 26 bids the mark is 13, so "HALF" is
        // written from the call where 13 bids remain and rewritten on every later call. With a
        // single bid the mark is 0 and "HALF" is never written.
        if (BID_LIST.size() <= BID_LIST_CLONE.size() / 2) {
            SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
            preferences.edit().putString("BID_STAGE", "HALF").apply();
        }

        // The head of the list is sent, and it is removed only after its transaction record is
        // confirmed.
        BidModel bid = BID_LIST.get(0);
        long TIME = System.currentTimeMillis();
        // date is a readable timestamp stored in the record, while DATE keys the per-day paths.
        // child() treats each "/" in "yyyy/MM/dd" as a path separator, so per-day data nests under
        // year, month and day nodes.
        SimpleDateFormat stf = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN"));
        String date = stf.format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN"));
        String DATE = sdf.format(new Date());
        String GAME;
        // Numbers are parsed as int, so "000" becomes 0. It and the other triple numbers are in
        // neither SP nor DP, so they fall through to "Triple Panel".
        if (SP.contains(Integer.parseInt(bid.getNUMBER()))) {
            GAME = "Single Panel";
        } else if (DP.contains(Integer.parseInt(bid.getNUMBER()))) {
            GAME = "Double Panel";
        } else {
            GAME = "Triple Panel";
        }

        // The record for this bid. PREVIOUS_POINTS is the balance before this bid's deduction,
        // because AMOUNT is lowered only after the map is filled. Example: AMOUNT 500 and a
        // 10-point bid store 500, then AMOUNT becomes 490.
        HashMap<String, Object> map = new HashMap<>();
        map.put("UID", UID);
        map.put("NAME", NAME);
        map.put("NUMBER", bid.getNUMBER());
        map.put("POINTS", bid.getPOINTS());
        map.put("MARKET_NAME", MARKET_NAME);
        map.put("DATE", date);
        map.put("TYPE", GAME);
        map.put("OPEN_CLOSE", OPEN_CLOSE);
        map.put("PREVIOUS_POINTS", AMOUNT);
        map.put("GAME", "SPDPTP");
        // ServerValue.increment applies the deduction on the server as an increment rather than
        // overwriting the balance, and the local AMOUNT is adjusted to match.
        ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-bid.getPOINTS()));
        AMOUNT = AMOUNT - (bid.getPOINTS());

        // Session analytics: "OPEN" feeds the OPEN_PLAYED counters and any other value feeds the
        // CLOSE_PLAYED ones, each both all-time and per day.
        if (OPEN_CLOSE.equals("OPEN")) {
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED")
                    .setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED")
                    .setValue(ServerValue.increment(bid.getPOINTS()));
        } else {
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED")
                    .setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED")
                    .setValue(ServerValue.increment(bid.getPOINTS()));
        }

        /**
         * Setting Total Bid Amount
         */
        ROOT.child("ANALYTICS").child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED")
                .setValue(ServerValue.increment(bid.getPOINTS()));
        // Market-wide totals, all-time in the previous statement and per day here, both grow by
        // this bid's points.
        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED")
                .setValue(ServerValue.increment(bid.getPOINTS()));

        // Flags that this user played this game in this market session on that day; it is
        // rewritten as true for every bid.
        ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE).child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("SPDPTP").setValue(true);

        // Per-number totals for the day, session and TYPE: the number's overall points here and
        // this user's share under USERS next.
        ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE)
                .child(MARKET_ID).child(OPEN_CLOSE).child(GAME).child(bid.getNUMBER()).child("POINTS")
                .setValue(ServerValue.increment(bid.getPOINTS()));
        ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE)
                .child(MARKET_ID).child(OPEN_CLOSE).child(GAME).child(bid.getNUMBER())
                .child("USERS").child(UID).setValue(ServerValue.increment(bid.getPOINTS()));
        // The record is stored twice under the same millisecond key, once in the all-time list and
        // once in the day's list. Only the second write's outcome decides whether to continue.
        ROOT.child("USERS TRANSACTION").child(UID).child("BID")
                .child("TOTAL").child(MARKET_ID).child(TIME + "").updateChildren(map);
        ROOT.child("USERS TRANSACTION").child(UID).child("BID")
                .child("DATE WISE").child(DATE).child(MARKET_ID).child(TIME + "").updateChildren(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // If the write fails, the deducted points are added back on the server and
                        // locally, and the chain stops without removing the bid.
                        if (!task.isSuccessful()) {
                            ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(bid.getPOINTS()));
                            AMOUNT = AMOUNT + bid.getPOINTS();
                            return;
                        }
                        // Remove, then call again: the next call sends the new head, or finishes
                        // if nothing remains.
                        BID_LIST.remove(0);
                        BID_NUMBERS();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Runs for a failed write alongside the completion branch above. BID_LIST
                        // keeps all unsent bids, including the one that failed.
                        Toast.makeText(getApplicationContext(), "Failed to Bid", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                        BID_DIALOG.dismiss();
                    }
                });
    }

    /**
     * Returns true when the current time is past today's cutoff, which blocks bidding. The cutoff
     * is today's date with the hour and minute from OPEN for an OPEN session or from CLOSE
     * otherwise, formatted in the device's time zone, with seconds set to 0. Example: with CLOSE
     * at 17:30, a tap at 17:31 gives true and one at 17:29 gives false.
     */
    public boolean isBeforeAfter(long OPEN, long CLOSE) {
        Calendar currentCal = Calendar.getInstance();
        if (OPEN_CLOSE.equals("OPEN")) {
            Calendar okCal = Calendar.getInstance();
            // "kk" yields hours 1 to 24, so a midnight time gives 24, which the lenient Calendar
            // carries into 00:00 of the next day.
            okCal.set(currentCal.get(Calendar.YEAR),
                    currentCal.get(Calendar.MONTH),
                    currentCal.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(OPEN))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(OPEN))),
                    0);
            return currentCal.after(okCal);
        } else {
            Calendar okCal = Calendar.getInstance();
            okCal.set(currentCal.get(Calendar.YEAR),
                    currentCal.get(Calendar.MONTH),
                    currentCal.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(CLOSE))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(CLOSE))),
                    0);
            return currentCal.after(okCal);
        }

    }

    /**
     * Sets or clears the given flag bits on the window's attributes; they must be written back
     * with setAttributes for the change to apply.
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

    /**
     * Registers a back handler tied to this activity's lifecycle. With an empty batch it resets
     * the static state and finishes at once. Otherwise it shows an exit dialog: Exit resets the
     * same state and finishes, and Cancel keeps the batch.
     */
    private void setOnBackPressDispatcher() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (BID_LIST.isEmpty()) {
                    // The statics outlive the activity, so they are replaced before finishing.
                    // Otherwise a later visit could start with old bids or a non-zero TOTAL.
                    BID_LIST = new ArrayList<>();
                    BID_ADAPTER = new SPDPTPAdapter(BID_LIST, getApplicationContext());
                    TOTAL = 0;
                    finish();
                } else {
                    /**
                     * Exit Dialog
                     */

                    final Dialog EXIT_DIALOG = new Dialog(SPDPTPActivity.this);
                    EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    EXIT_DIALOG.setContentView(R.layout.exit_dialog);
                    EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    EXIT_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    /**
                     * Finding Views of Exit Dialog
                     */
                    CardView BTN_CANCEL = EXIT_DIALOG.findViewById(R.id.BTN_CANCEL);
                    CardView BTN_EXIT = EXIT_DIALOG.findViewById(R.id.BTN_EXIT);
                    BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EXIT_DIALOG.dismiss();
                        }
                    });
                    BTN_EXIT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Exit drops the pending bids and the total, and replaces the shared
                            // adapter so nothing still points at the discarded list.
                            BID_LIST = new ArrayList<>();
                            BID_ADAPTER = new SPDPTPAdapter(BID_LIST, getApplicationContext());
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
