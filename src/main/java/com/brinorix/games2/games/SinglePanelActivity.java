/*
 * Lets a user build a list of bids, each a three-digit string from one of ten twelve-entry tables
 * paired with a point amount, and then submit the list to a Firebase Realtime Database. Start-up
 * is a chain: init resets the static state and reads the user's balance and name, then the minimum
 * bid, and only then attaches the click listeners and hides the progress overlay. Entries come
 * either from twelve typed amounts (CALC_MID) or from keypad selections that share one amount
 * (CALC_KEYPAD). Both paths keep BID_INDEX and BID_LIST matched by position and TOTAL equal to the
 * sum of points. Confirming checks the market time and the balance, shows a summary dialog, opens
 * BidProcessActivity and then BID_NUMBERS writes one entry per round trip, removing the head of
 * BID_LIST after each successful write.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.brinorix.games2.game_adapter.SinglePanelAdapter;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds every view of the screen plus the bid state. The list, its index, the running total and
 * the adapter are static, so they outlive any single instance and are reassigned in init before
 * use. Most behaviour is driven by three values: STR_CHANGE picks the string table, isKeypad picks
 * the entry mode, and the twelve is flags record keypad selections.
 */
public class SinglePanelActivity extends AppCompatActivity {

    /**
     * Kept as a field rather than a local because BID_NUMBERS, which runs later from database
     * callbacks, must dismiss it when submission finishes or fails.
     */
    Dialog BID_DIALOG;//Dialog  ~ Bid Dialog
    /**
     * TXT_TIMER shows the ticking clock, TXT_AMOUNT the balance as read from the database,
     * TXT_TOTAL_NUMBER the entry count, TXT_MODE the current entry mode label.
     */
    TextView TXT_TIMER, TXT_AMOUNT, TXT_TOTAL_NUMBER, TXT_TITLE, TXT_MODE;//TXT, BTN and other Objects ~ Game Dialog
    /**
     * Labels beside the twelve amount fields; SETUP_VIEW writes STR_0 to STR_11 into them so that
     * TXT_n and ET_n always describe the same string.
     */
    TextView TXT_0, TXT_1, TXT_2, TXT_3, TXT_4, TXT_5, TXT_6, TXT_7, TXT_8, TXT_9, TXT_10, TXT_11;//TXT, BTN and other Objects ~ Virtual Numbers
    /**
     * TXT_TOTAL shows the running point total; TXT_KEY_0 to TXT_KEY_11 label the twelve keypad
     * cards with the same strings as TXT_0 to TXT_11, so keypad card n and field n refer to one
     * string.
     */
    TextView TXT_TOTAL, TXT_KEY_0, TXT_KEY_1, TXT_KEY_2, TXT_KEY_3, TXT_KEY_4, TXT_KEY_5, TXT_KEY_6, TXT_KEY_7,  //TXT, BTN and other Objects ~ Virtual Numbers
            TXT_KEY_8, TXT_KEY_9, TXT_KEY_10, TXT_KEY_11;
    /**
     * BTN_0 to BTN_9 choose the table loaded by SETUP_VIEW, and UPDATE_VIEW colours exactly one of
     * them green; BTN_MODE flips between typed-field entry and keypad entry.
     */
    CardView BTN_0, BTN_1, BTN_2, BTN_3, BTN_4, BTN_5, BTN_6, BTN_7, BTN_8, BTN_9, BTN_MODE;//TXT, BTN and other Objects ~ Virtual Numbers and Mode
    /**
     * BTN_KEY_0 to BTN_KEY_11 are toggles that set the is0 to is11 flags; BTN_ADD runs CALC_MID or
     * CALC_KEYPAD depending on isKeypad.
     */
    CardView BTN_CONFIRM, BTN_DELETE_ALL, BTN_ADD, BTN_KEY_0, BTN_KEY_1, BTN_KEY_2, BTN_KEY_3, BTN_KEY_4, BTN_KEY_5, BTN_KEY_6,
            BTN_KEY_7, BTN_KEY_8, BTN_KEY_9, BTN_KEY_10, BTN_KEY_11;//TXT, BTN and other Objects ~ Game Dialog
    /**
     * CARD_LISTVIEW and CARD_KEYPAD are shown one at a time according to isKeypad; PROGRESS covers
     * the screen while database work is pending.
     */
    ConstraintLayout CARD_LISTVIEW, CARD_KEYPAD, PROGRESS;//TXT, BTN and other Objects ~ Game Dialog
    /**
     * ET_0 to ET_11 take one amount per table string; ET_KEYPAD takes the single amount applied to
     * every selected keypad string.
     */
    EditText ET_0, ET_1, ET_2, ET_3, ET_4, ET_5, ET_6, ET_7, ET_8, ET_9, ET_10, ET_11, ET_KEYPAD;//TXT, BTN and other Objects ~ Game Dialog
    /**
     * STR_CHANGE holds the chosen table as a one-character string and is only ever assigned "0"
     * through "9" in this class; it starts at "0" so the first SETUP_VIEW call in init loads that
     * table. STR_0 to STR_11 hold the twelve strings of the current table and stay null until
     * SETUP_VIEW runs.
     */
    String STR_CHANGE = "0", STR_0, STR_1, STR_2, STR_3, STR_4, STR_5, STR_6, STR_7, STR_8, STR_9, STR_10, STR_11;//STR objects used for Vertical Numbers
    /**
     * Shows BID_LIST through BID_ADAPTER; it receives an adapter only when entries are added or
     * the list is cleared, not in init.
     */
    ListView LIST_GAME_ADDED;//TXT, BTN and other Objects ~ Game Dialog
    ImageView BTN_BACK;//TXT, BTN and other Objects ~ Game Dialog
    /**
     * Root reference of the database opened with the URL from AppConstant; every read and write in
     * this class hangs off it.
     */
    DatabaseReference ROOT;//TXT, BTN and other Objects ~ Game Dialog
    //Vertical Numbers Related Variables
    boolean is0 = false, is1 = false, is2 = false, is3 = false, is4 = false, is5 = false, is6 = false, is7 = false,
            is8 = false, is9 = false, is10 = false, is11 = false;
    /**
     * false means amounts are typed into the twelve fields and BTN_ADD calls CALC_MID; true means
     * the keypad card is shown and BTN_ADD calls CALC_KEYPAD. The is0 to is11 flags declared just
     * above mark which keypad strings are currently selected, and they are all cleared by
     * SET_BACK_KEYPAD and after each keypad add.
     */
    boolean isKeypad = false;

    //******************************************************* DECLARATION OF OBJECTS ********************************************************
    String MARKET_ID, MARKET_NAME, UID, OPEN_CLOSE = "OPEN", NAME = "";//STR ~ Game Variables
    /**
     * AMOUNT is the balance last read from the database and is then lowered locally by each
     * submitted entry, so the summary and records show running values. MIN is the smallest amount
     * an entry may carry; it falls back to 10 when the setting is absent or cannot be read.
     */
    double AMOUNT = 0, MIN = 0;//DOUBLE ~ Game Variables
    int COUNT = 0, TIMER_COUNTER = 5;//INT ~ Game Variables
    /**
     * Drives the one-second clock started by SET_TIMER; onDestroy removes its callbacks, which is
     * what stops the self-reposting runnable.
     */
    Handler TIMER_HANDLER = new Handler();
    /**
     * Sum of the points of all entries in BID_LIST. Add paths add the new amount and replace paths
     * subtract the old amount first, so the sum stays exact. Being static, it is zeroed in init so
     * a value from an earlier visit is not carried over.
     */
    public static double TOTAL;//DOUBLE ~ Game Variables
    /**
     * BID_LIST holds the pending entries and is consumed from the front by BID_NUMBERS.
     * BID_LIST_CLONE is a copy made just before submission, so its size is the original count that
     * BID_NUMBERS compares the shrinking list against.
     */
    public static ArrayList<BidModel> BID_LIST, BID_LIST_CLONE; //ARRAY LIST ~ Objects
    /**
     * Number strings only, appended and replaced at the same positions as BID_LIST by CALC_MID and
     * CALC_KEYPAD, so contains and indexOf on it find the BID_LIST slot of an existing string.
     */
    public static ArrayList<String> BID_INDEX; //ARRAY LIST ~ Objects
    /**
     * A fresh adapter is created every time the list is rebuilt or reset, and a DataSetObserver is
     * registered on each new one; observers on a discarded adapter no longer affect the labels
     * once the list view holds the new adapter.
     */
    public static SinglePanelAdapter BID_ADAPTER;

    /**
     * Sets the layout, makes the window draw edge to edge with a transparent status bar, then
     * hands all setup to init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_panel);
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content extend under the status
        // bar without the layout jumping when system bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The translucent-status flag has to be cleared for setStatusBarColor to take effect, so
        // it is removed before the colour is set on the next line.
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        init();
    }

    /**
     * Resolves every view, resets the shared static state, fills the first table and starts the
     * asynchronous start-up chain. The order at the end matters: the tables must be filled before
     * any listener can read STR_0 to STR_11, and listeners are only attached once RETRIEVE_POINT
     * and RETRIEVE_MIN_BID have answered.
     */
    public void init() {
        // Registering the back callback first means a back press during loading already goes
        // through the exit logic instead of the default finish.
        setOnBackPressDispatcher();
        Intent MARKET = getIntent();
        MARKET_ID = MARKET.getStringExtra("MARKET_ID");
        MARKET_NAME = MARKET.getStringExtra("MARKET_NAME");
        // Overwrites the "OPEN" default, so from here on OPEN_CLOSE is exactly what the caller
        // sent; BID_NUMBERS and isBeforeAfter both branch on whether it equals "OPEN".
        OPEN_CLOSE = MARKET.getStringExtra("OPEN_CLOSE");
        ET_0 = findViewById(R.id.ET_0);
        ET_1 = findViewById(R.id.ET_1);
        ET_2 = findViewById(R.id.ET_2);
        ET_3 = findViewById(R.id.ET_3);
        ET_4 = findViewById(R.id.ET_4);
        ET_5 = findViewById(R.id.ET_5);
        ET_6 = findViewById(R.id.ET_6);
        ET_7 = findViewById(R.id.ET_7);
        ET_8 = findViewById(R.id.ET_8);
        ET_9 = findViewById(R.id.ET_9);
        ET_10 = findViewById(R.id.ET_10);
        ET_11 = findViewById(R.id.ET_11);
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
        TXT_0 = findViewById(R.id.TXT_0);
        TXT_1 = findViewById(R.id.TXT_1);
        TXT_2 = findViewById(R.id.TXT_2);
        TXT_3 = findViewById(R.id.TXT_3);
        TXT_4 = findViewById(R.id.TXT_4);
        TXT_5 = findViewById(R.id.TXT_5);
        TXT_6 = findViewById(R.id.TXT_6);
        TXT_7 = findViewById(R.id.TXT_7);
        TXT_8 = findViewById(R.id.TXT_8);
        TXT_9 = findViewById(R.id.TXT_9);
        TXT_10 = findViewById(R.id.TXT_10);
        TXT_11 = findViewById(R.id.TXT_11);
        // Static fields survive between visits to this screen, so the total and both lists are
        // replaced here before any entry can be added.
        TOTAL = 0;
        BID_LIST = new ArrayList<>();
        BID_INDEX = new ArrayList<>();
        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);
        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        // Title is the market name followed by the session in brackets, for example a market named
        // Alpha opened with "CLOSE" shows "Alpha (CLOSE)".
        TXT_TITLE.setText(MARKET_NAME + " (" + OPEN_CLOSE + ")");
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);
        PROGRESS = findViewById(R.id.PROGRESS);
        // The overlay stays up until the end of onClick, which is reached only after both database
        // reads have answered, so the user sees loading rather than buttons that do nothing.
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);
        // Starts as "Total Points" over 0; later updates print the double TOTAL, which shows as
        // 0.0 or 150.0 rather than a whole number.
        TXT_TOTAL.setText("Total Points\n" + 0);
        BTN_BACK = findViewById(R.id.BTN_BACK);
        BTN_DELETE_ALL = findViewById(R.id.BTN_DELETE_ALL);
        // Built on the fresh BID_LIST but not attached to LIST_GAME_ADDED here; attachment happens
        // in CALC_MID, CALC_KEYPAD and the reset handlers.
        BID_ADAPTER = new SinglePanelAdapter(getApplicationContext(), BID_LIST);
        TXT_TOTAL_NUMBER = findViewById(R.id.TXT_TOTAL_NUMBER);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + 0);
        TXT_TIMER = findViewById(R.id.TXT_TIMER);
        TXT_MODE = findViewById(R.id.TXT_MODE);
        BTN_MODE = findViewById(R.id.BTN_MODE);
        CARD_KEYPAD = findViewById(R.id.CARD_KEYPAD);
        CARD_LISTVIEW = findViewById(R.id.CARD_LISTVIEW);
        ET_KEYPAD = findViewById(R.id.ET_KEYPAD);
        BTN_KEY_0 = findViewById(R.id.BTN_KEY_0);
        BTN_KEY_1 = findViewById(R.id.BTN_KEY_1);
        BTN_KEY_2 = findViewById(R.id.BTN_KEY_2);
        BTN_KEY_3 = findViewById(R.id.BTN_KEY_3);
        BTN_KEY_4 = findViewById(R.id.BTN_KEY_4);
        BTN_KEY_5 = findViewById(R.id.BTN_KEY_5);
        BTN_KEY_6 = findViewById(R.id.BTN_KEY_6);
        BTN_KEY_7 = findViewById(R.id.BTN_KEY_7);
        BTN_KEY_8 = findViewById(R.id.BTN_KEY_8);
        BTN_KEY_9 = findViewById(R.id.BTN_KEY_9);
        BTN_KEY_10 = findViewById(R.id.BTN_KEY_10);
        BTN_KEY_11 = findViewById(R.id.BTN_KEY_11);
        TXT_KEY_0 = findViewById(R.id.TXT_KEY_0);
        TXT_KEY_1 = findViewById(R.id.TXT_KEY_1);
        TXT_KEY_2 = findViewById(R.id.TXT_KEY_2);
        TXT_KEY_3 = findViewById(R.id.TXT_KEY_3);
        TXT_KEY_4 = findViewById(R.id.TXT_KEY_4);
        TXT_KEY_5 = findViewById(R.id.TXT_KEY_5);
        TXT_KEY_6 = findViewById(R.id.TXT_KEY_6);
        TXT_KEY_7 = findViewById(R.id.TXT_KEY_7);
        TXT_KEY_8 = findViewById(R.id.TXT_KEY_8);
        TXT_KEY_9 = findViewById(R.id.TXT_KEY_9);
        TXT_KEY_10 = findViewById(R.id.TXT_KEY_10);
        TXT_KEY_11 = findViewById(R.id.TXT_KEY_11);
        // AppConstant supplies the database URL, so every reference in this class points at that
        // one database instance.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // The stored username doubles as the key of the user's node under USERS and of every
        // transaction path written in BID_NUMBERS.
        UID = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).getString("USERNAME", "");
        // Sets the clock text right away so the label is filled before SET_TIMER's first
        // one-second tick.
        TXT_TIMER.setText(AppConstant.TIME_HH_MM_SS());
        // Start in typed-field mode to match isKeypad being false; BTN_MODE swaps these two
        // visibilities later.
        CARD_KEYPAD.setVisibility(View.GONE);
        CARD_LISTVIEW.setVisibility(View.VISIBLE);
        // Fills STR_0 to STR_11 for table "0" and clears all inputs before anything can read them.
        SETUP_VIEW();
        // Starts the read chain RETRIEVE_POINT, RETRIEVE_MIN_BID, onClick; the screen stays inert
        // until it completes.
        RETRIEVE_POINT();
        SET_TIMER();
    }

    //****************************************** AMOUNT RETRIEVER ************************************************
    public void RETRIEVE_POINT() {
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The label receives the stored value as text, so a stored 250 shows as "250" here
                // while AMOUNT holds 250.0.
                TXT_AMOUNT.setText(snapshot.child("AMOUNT").getValue().toString());
                AMOUNT = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());
                NAME = snapshot.child("NAME").getValue().toString();
                // Chained here rather than started in parallel so MIN is fetched only after the
                // user data is in place, and onClick is reached only after both reads.
                RETRIEVE_MIN_BID();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Without the balance no bid can be checked, so the screen is closed instead of
                // falling back to a default as the minimum-bid read does.
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
                finish();
            }
        });
    }

    //****************************************** MINIMUM BID RETRIEVER **********************************************
    public void RETRIEVE_MIN_BID() {
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("BID_RATE").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The stored value is read as text and parsed, so a stored 20 becomes MIN 20.0
                    // and every entry below 20 is rejected with a toast.
                    MIN = Double.parseDouble(snapshot.getValue().toString());
                } else {
                    // Without the setting the minimum defaults to 10, the same value the failure
                    // path uses.
                    MIN = 10;
                }
                onClick();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                // Unlike RETRIEVE_POINT, a failure here is not fatal; the default minimum is used
                // and start-up continues.
                MIN = 10;
                onClick();
            }
        });
    }

    //****************************************** ON CLICK LISTENERS *************************************************
    public void onClick() {
        // Selects table "0". Tapping the already selected digit does nothing. When no field holds
        // text and no keypad card is selected, the switch is immediate; otherwise a confirm dialog
        // asks first, because switching clears every field and selection. Entries already added to
        // BID_LIST are not part of this check and stay in the list across the switch.
        BTN_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("0")) {
                    // Twenty-four conditions: all twelve amount fields empty and all twelve keypad
                    // flags false. Any typed amount or any selected card sends the tap to the
                    // confirm dialog instead.
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // STR_CHANGE is assigned first because UPDATE_VIEW and SETUP_VIEW both
                        // read it; calling them before the assignment would colour and load the
                        // previous table.
                        STR_CHANGE = "0";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        // Built fresh on every tap, so each dialog owns its own two buttons and
                        // listeners.
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        // A transparent window background lets the layout's own shape show instead
                        // of the default dialog frame; the next line stretches it to full width.
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming performs the same switch as the direct path and then
                                // closes the dialog; cancelling leaves fields, selections and the
                                // table untouched.
                                STR_CHANGE = "0";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Same flow as the BTN_0 handler with "1" as the digit; the ten digit handlers differ only
        // in the string they compare and store, so a change to one has to be repeated in all ten.
        BTN_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("1")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // From table "0" with everything empty, tapping BTN_1 sets "1", turns
                        // BTN_1 green and SETUP_VIEW loads the branch whose first string is "137".
                        STR_CHANGE = "1";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "1";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Digit "2" variant of the switch handler; the pending-input test covers both entry modes,
        // so typed amounts and keypad selections alike trigger the confirm dialog.
        BTN_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("2")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // With nothing pending, "2" is applied at once and SETUP_VIEW loads the
                        // branch starting with "129" into both label sets.
                        STR_CHANGE = "2";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "2";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Digit "3" variant of the switch handler; the dialog confirm path performs the same three
        // steps as the direct path.
        BTN_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("3")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // Selecting "3" loads the branch starting with "120" into STR_0 to STR_11.
                        STR_CHANGE = "3";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "3";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Digit "4" variant of the switch handler; a repeated tap on BTN_4 while "4" is selected
        // is ignored by the first test.
        BTN_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("4")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // Selecting "4" loads the branch starting with "130".
                        STR_CHANGE = "4";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "4";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Digit "5" variant of the switch handler; switching clears typed fields and selections
        // but not BID_LIST.
        BTN_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("5")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // Selecting "5" loads the branch starting with "140".
                        STR_CHANGE = "5";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "5";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Digit "6" variant of the switch handler.
        BTN_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("6")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // Selecting "6" loads the branch starting with "123".
                        STR_CHANGE = "6";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "6";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Digit "7" variant of the switch handler.
        BTN_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("7")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // Selecting "7" loads the branch starting with "124".
                        STR_CHANGE = "7";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "7";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Digit "8" variant of the switch handler.
        BTN_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("8")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // Selecting "8" loads the branch starting with "125".
                        STR_CHANGE = "8";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "8";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // Digit "9" variant of the switch handler, the last of the ten.
        BTN_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!STR_CHANGE.equals("9")) {
                    if (ET_0.getText().toString().equals("") &&
                            ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") &&
                            ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") &&
                            ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") &&
                            ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") &&
                            ET_9.getText().toString().equals("") &&
                            ET_10.getText().toString().equals("") &&
                            ET_11.getText().toString().equals("") &&
                            !is0 &&
                            !is1 &&
                            !is2 &&
                            !is3 &&
                            !is4 &&
                            !is5 &&
                            !is6 &&
                            !is7 &&
                            !is8 &&
                            !is9 &&
                            !is10 &&
                            !is11) {
                        // Selecting "9" loads the branch starting with "126".
                        STR_CHANGE = "9";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    } else {
                        final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                        BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                STR_CHANGE = "9";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    }
                }
            }
        });
        // The current mode picks the method: keypad mode applies one amount to all selected
        // strings, field mode reads each of the twelve fields on its own.
        BTN_ADD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeypad) {
                    CALC_KEYPAD();
                } else {
                    CALC_MID();
                }
            }
        });
        // Before any bid goes out, the market's stored OPEN and CLOSE times are read.
        // isBeforeAfter returns true once the current time is past the relevant time today, so BID
        // runs only while it is still before that time; otherwise a time-up toast is shown.
        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PROGRESS.setVisibility(View.VISIBLE);
                ROOT.child("GAMES").child(MARKET_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Both children are read as text and parsed as longs, then passed as epoch
                        // milliseconds to isBeforeAfter.
                        long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                        long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());
                        if (!isBeforeAfter(OPEN_TIME, CLOSE_TIME)) {
                            BID();
                        } else {
                            Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                        }
                        // BID starts its own asynchronous read, so the overlay is hidden here
                        // before that read returns; BID relies on dialogs and toasts for feedback.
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
        // Routes the on-screen back arrow through the dispatcher so it runs the same callback as
        // the system back gesture, including the exit confirmation when entries are pending.
        BTN_BACK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        // Discards all entries by assigning new lists instead of clearing the old ones, then
        // rebuilds the adapter and its observer around the new empty list. The typed fields,
        // keypad selections and current table are left as they are.
        BTN_DELETE_ALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TOTAL = 0;
                BID_LIST = new ArrayList<>();
                BID_INDEX = new ArrayList<>();
                // TOTAL is a double, so this label reads "Total Points" over 0.0 after a reset.
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                BID_ADAPTER = new SinglePanelAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                // The observer re-reads the static TOTAL and BID_LIST size whenever the adapter
                // reports a change, so the labels follow changes made through the adapter as well
                // as through this class.
                BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        TXT_TOTAL.setText("Total Points\n" + TOTAL);
                        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                    }
                });
            }
        });
        // Switches between typed-field mode and keypad mode. The direct path requires everything
        // empty, including BID_LIST, which the digit buttons do not check; otherwise a confirm
        // dialog warns first. Both paths wipe the list, total, fields and selections before
        // flipping the mode, so entries never cross from one mode into the other.
        BTN_MODE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ET_0.getText().toString().equals("") &&
                        ET_1.getText().toString().equals("") &&
                        ET_2.getText().toString().equals("") &&
                        ET_3.getText().toString().equals("") &&
                        ET_4.getText().toString().equals("") &&
                        ET_5.getText().toString().equals("") &&
                        ET_6.getText().toString().equals("") &&
                        ET_7.getText().toString().equals("") &&
                        ET_8.getText().toString().equals("") &&
                        ET_9.getText().toString().equals("") &&
                        ET_10.getText().toString().equals("") &&
                        ET_11.getText().toString().equals("") &&
                        !is0 &&
                        !is1 &&
                        !is2 &&
                        !is3 &&
                        !is4 &&
                        !is5 &&
                        !is6 &&
                        !is7 &&
                        !is8 &&
                        !is9 &&
                        !is10 &&
                        !is11 && BID_LIST.size() == 0) {
                    TOTAL = 0;
                    BID_LIST = new ArrayList<>();
                    BID_INDEX = new ArrayList<>();
                    // Clears all twelve selection flags and whitens their cards before the keypad
                    // may become visible.
                    SET_BACK_KEYPAD();
                    ET_KEYPAD.setText("");
                    ET_0.setText("");
                    ET_1.setText("");
                    ET_2.setText("");
                    ET_3.setText("");
                    ET_4.setText("");
                    ET_5.setText("");
                    ET_6.setText("");
                    ET_7.setText("");
                    ET_8.setText("");
                    ET_9.setText("");
                    ET_10.setText("");
                    ET_11.setText("");
                    // This path uses the one-line "Total : 0.0 Points" format, and the observer
                    // registered below keeps that format until CALC_MID or CALC_KEYPAD rebinds the
                    // list with the two-line format.
                    TXT_TOTAL.setText("Total : " + TOTAL + " Points");
                    BID_ADAPTER = new SinglePanelAdapter(getApplicationContext(), BID_LIST);
                    LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                    BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            TXT_TOTAL.setText("Total : " + TOTAL + " Points");
                        }
                    });
                    // Flipping isKeypad also swaps which card is visible. Keypad mode shows "Fix
                    // Amount Mode" and hides the list card, field mode shows "Fix Number Mode" and
                    // shows it again.
                    if (isKeypad) {
                        isKeypad = false;
                        TXT_MODE.setText("Fix Number Mode");
                        CARD_KEYPAD.setVisibility(View.GONE);
                        CARD_LISTVIEW.setVisibility(View.VISIBLE);
                    } else {
                        isKeypad = true;
                        TXT_MODE.setText("Fix Amount Mode");
                        CARD_KEYPAD.setVisibility(View.VISIBLE);
                        CARD_LISTVIEW.setVisibility(View.GONE);
                    }
                } else {

                    // Reached when anything is pending; the same reset-and-flip runs only after
                    // the user confirms, and cancelling keeps all entries and the current mode.
                    final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                    CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                    CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                    final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                    BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CONFIRM_DIALOG.dismiss();
                        }
                    });
                    BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TOTAL = 0;
                            BID_LIST = new ArrayList<>();
                            BID_INDEX = new ArrayList<>();
                            SET_BACK_KEYPAD();
                            ET_KEYPAD.setText("");
                            ET_0.setText("");
                            ET_1.setText("");
                            ET_2.setText("");
                            ET_3.setText("");
                            ET_4.setText("");
                            ET_5.setText("");
                            ET_6.setText("");
                            ET_7.setText("");
                            ET_8.setText("");
                            ET_9.setText("");
                            ET_10.setText("");
                            ET_11.setText("");
                            TXT_TOTAL.setText("Total : " + TOTAL + " Points");
                            // This path also resets the entry-count label, which the direct path
                            // above leaves unchanged.
                            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                            BID_ADAPTER = new SinglePanelAdapter(getApplicationContext(), BID_LIST);
                            LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                            BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                                @Override
                                public void onChanged() {
                                    TXT_TOTAL.setText("Total : " + TOTAL + " Points");
                                }
                            });
                            if (isKeypad) {
                                isKeypad = false;
                                TXT_MODE.setText("Fix Number Mode");
                                CARD_KEYPAD.setVisibility(View.GONE);
                                CARD_LISTVIEW.setVisibility(View.VISIBLE);
                            } else {
                                isKeypad = true;
                                TXT_MODE.setText("Fix Amount Mode");
                                CARD_KEYPAD.setVisibility(View.VISIBLE);
                                CARD_LISTVIEW.setVisibility(View.GONE);
                            }
                            // Dismissed last, after the mode has flipped, so the dialog closes
                            // onto the new layout.
                            CONFIRM_DIALOG.dismiss();
                        }
                    });
                    CONFIRM_DIALOG.show();
                }
            }
        });
        // Toggles selection of the first keypad string. A first tap sets is0 and turns the card
        // green, a second tap clears it and restores the white background. CALC_KEYPAD later adds
        // an entry for every flag that is true.
        BTN_KEY_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is0) {
                    is0 = true;
                } else {
                    is0 = false;
                }

                // Colour is derived from the flag after the flip, so card and flag always agree.
                if (is0) {
                    BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });

        // Toggle for the second keypad string, tracked by is1; same flip-then-colour order as
        // BTN_KEY_0.
        BTN_KEY_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is1) {
                    is1 = true;
                } else {
                    is1 = false;
                }

                if (is1) {
                    BTN_KEY_1.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the third keypad string, tracked by is2.
        BTN_KEY_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is2) {
                    is2 = true;
                } else {
                    is2 = false;
                }

                if (is2) {
                    BTN_KEY_2.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the fourth keypad string, tracked by is3.
        BTN_KEY_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is3) {
                    is3 = true;
                } else {
                    is3 = false;
                }

                if (is3) {
                    BTN_KEY_3.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the fifth keypad string, tracked by is4.
        BTN_KEY_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is4) {
                    is4 = true;
                } else {
                    is4 = false;
                }

                if (is4) {
                    BTN_KEY_4.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the sixth keypad string, tracked by is5.
        BTN_KEY_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is5) {
                    is5 = true;
                } else {
                    is5 = false;
                }

                if (is5) {
                    BTN_KEY_5.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the seventh keypad string, tracked by is6.
        BTN_KEY_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is6) {
                    is6 = true;
                } else {
                    is6 = false;
                }

                if (is6) {
                    BTN_KEY_6.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the eighth keypad string, tracked by is7.
        BTN_KEY_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is7) {
                    is7 = true;
                } else {
                    is7 = false;
                }

                if (is7) {
                    BTN_KEY_7.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the ninth keypad string, tracked by is8.
        BTN_KEY_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is8) {
                    is8 = true;
                } else {
                    is8 = false;
                }

                if (is8) {
                    BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the tenth keypad string, tracked by is9.
        BTN_KEY_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is9) {
                    is9 = true;
                } else {
                    is9 = false;
                }

                if (is9) {
                    BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the eleventh keypad string, tracked by is10.
        BTN_KEY_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is10) {
                    is10 = true;
                } else {
                    is10 = false;
                }

                if (is10) {
                    BTN_KEY_10.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_10.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Toggle for the twelfth keypad string, tracked by is11.
        BTN_KEY_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is11) {
                    is11 = true;
                } else {
                    is11 = false;
                }

                if (is11) {
                    BTN_KEY_11.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_11.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }

            }
        });
        // Hidden only after every listener is attached, so the first interaction the user can make
        // already has handlers.
        PROGRESS.setVisibility(View.GONE);
    }

    //****************************************** ON CLICK HELPER FOR COLOR CHANGE ***********************************
    public void UPDATE_VIEW() {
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
        // The chain compares the string, so "0" through "9" each pick one card; for example
        // STR_CHANGE "4" greens BTN_4 only.
        if (STR_CHANGE.equals("0")) {
            BTN_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("1")) {
            BTN_1.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("2")) {
            BTN_2.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("3")) {
            BTN_3.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("4")) {
            BTN_4.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("5")) {
            BTN_5.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("6")) {
            BTN_6.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("7")) {
            BTN_7.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("8")) {
            BTN_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else if (STR_CHANGE.equals("9")) {
            BTN_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        } else {
            // STR_CHANGE is only ever assigned "0" to "9" in this class, so this fallback runs
            // only if another value reaches it; it leaves the screen through the back dispatcher.
            Toast.makeText(this, "Unknown Error Occurred. Please Restart Activity", Toast.LENGTH_SHORT).show();
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    //********************************************** SET UP VIEW *******************************************************
    public void SETUP_VIEW() {
        // Cleared before the new strings are written, so no amount typed against the old table
        // remains beside a new string.
        ET_0.setText("");
        ET_1.setText("");
        ET_2.setText("");
        ET_3.setText("");
        ET_4.setText("");
        ET_5.setText("");
        ET_6.setText("");
        ET_7.setText("");
        ET_8.setText("");
        ET_9.setText("");
        ET_10.setText("");
        ET_11.setText("");
        // One branch per digit button, each assigning twelve fixed three-digit strings in the
        // order they appear on screen; STR_n of the chosen branch is the string that field n and
        // keypad card n submit.
        if (STR_CHANGE.equals("0")) {
            STR_0 = "127";
            STR_1 = "136";
            STR_2 = "145";
            STR_3 = "190";
            STR_4 = "235";
            STR_5 = "280";
            STR_6 = "370";
            STR_7 = "389";
            STR_8 = "460";
            STR_9 = "479";
            STR_10 = "569";
            STR_11 = "578";
        } else if (STR_CHANGE.equals("1")) {
            STR_0 = "137";
            STR_1 = "128";
            STR_2 = "146";
            STR_3 = "236";
            STR_4 = "245";
            STR_5 = "290";
            STR_6 = "380";
            STR_7 = "470";
            STR_8 = "489";
            STR_9 = "560";
            STR_10 = "678";
            STR_11 = "579";
        } else if (STR_CHANGE.equals("2")) {
            STR_0 = "129";
            STR_1 = "138";
            STR_2 = "147";
            STR_3 = "156";
            STR_4 = "237";
            STR_5 = "246";
            STR_6 = "345";
            STR_7 = "390";
            STR_8 = "480";
            STR_9 = "570";
            STR_10 = "589";
            STR_11 = "679";
        } else if (STR_CHANGE.equals("3")) {
            STR_0 = "120";
            STR_1 = "139";
            STR_2 = "148";
            STR_3 = "157";
            STR_4 = "238";
            STR_5 = "247";
            STR_6 = "256";
            STR_7 = "346";
            STR_8 = "490";
            STR_9 = "580";
            STR_10 = "670";
            STR_11 = "689";
        } else if (STR_CHANGE.equals("4")) {
            STR_0 = "130";
            STR_1 = "149";
            STR_2 = "158";
            STR_3 = "167";
            STR_4 = "239";
            STR_5 = "248";
            STR_6 = "257";
            STR_7 = "347";
            STR_8 = "356";
            STR_9 = "590";
            STR_10 = "680";
            STR_11 = "789";
        } else if (STR_CHANGE.equals("5")) {
            STR_0 = "140";
            STR_1 = "159";
            STR_2 = "168";
            STR_3 = "230";
            STR_4 = "249";
            STR_5 = "258";
            STR_6 = "267";
            STR_7 = "348";
            STR_8 = "357";
            STR_9 = "456";
            STR_10 = "690";
            STR_11 = "780";
        } else if (STR_CHANGE.equals("6")) {
            STR_0 = "123";
            STR_1 = "150";
            STR_2 = "169";
            STR_3 = "178";
            STR_4 = "240";
            STR_5 = "259";
            STR_6 = "268";
            STR_7 = "349";
            STR_8 = "358";
            STR_9 = "367";
            STR_10 = "457";
            STR_11 = "790";
        } else if (STR_CHANGE.equals("7")) {
            STR_0 = "124";
            STR_1 = "160";
            STR_2 = "179";
            STR_3 = "250";
            STR_4 = "269";
            STR_5 = "278";
            STR_6 = "340";
            STR_7 = "359";
            STR_8 = "368";
            STR_9 = "458";
            STR_10 = "467";
            STR_11 = "890";
        } else if (STR_CHANGE.equals("8")) {
            STR_0 = "125";
            STR_1 = "134";
            STR_2 = "170";
            STR_3 = "189";
            STR_4 = "260";
            STR_5 = "279";
            STR_6 = "350";
            STR_7 = "369";
            STR_8 = "378";
            STR_9 = "459";
            STR_10 = "468";
            STR_11 = "567";
        } else if (STR_CHANGE.equals("9")) {
            STR_0 = "126";
            STR_1 = "135";
            STR_2 = "180";
            STR_3 = "234";
            STR_4 = "270";
            STR_5 = "289";
            STR_6 = "360";
            STR_7 = "379";
            STR_8 = "450";
            STR_9 = "469";
            STR_10 = "478";
            STR_11 = "568";
        }
        // TXT_n sits beside ET_n, and CALC_MID pairs ET_n with STR_n, so the label shows exactly
        // the string a typed amount is recorded against.
        TXT_0.setText(STR_0);
        TXT_1.setText(STR_1);
        TXT_2.setText(STR_2);
        TXT_3.setText(STR_3);
        TXT_4.setText(STR_4);
        TXT_5.setText(STR_5);
        TXT_6.setText(STR_6);
        TXT_7.setText(STR_7);
        TXT_8.setText(STR_8);
        TXT_9.setText(STR_9);
        TXT_10.setText(STR_10);
        TXT_11.setText(STR_11);

        // Clears any amount left from a previous keypad add so it is not applied to strings of the
        // new table.
        ET_KEYPAD.setText("");

        // The keypad cards get the same strings in the same order, so is_n and STR_n refer to one
        // card.
        TXT_KEY_0.setText(STR_0);
        TXT_KEY_1.setText(STR_1);
        TXT_KEY_2.setText(STR_2);
        TXT_KEY_3.setText(STR_3);
        TXT_KEY_4.setText(STR_4);
        TXT_KEY_5.setText(STR_5);
        TXT_KEY_6.setText(STR_6);
        TXT_KEY_7.setText(STR_7);
        TXT_KEY_8.setText(STR_8);
        TXT_KEY_9.setText(STR_9);
        TXT_KEY_10.setText(STR_10);
        TXT_KEY_11.setText(STR_11);

        // Selections belong to the old table, so they are cleared and their cards whitened.
        SET_BACK_KEYPAD();
    }

    //****************************************** CALCULATE POINTS FROM MIDDLE VIEW ***********************************
    public void CALC_MID() {
        // Each field is read once up front; the blocks below use these copies rather than
        // rereading the views.
        String S0 = ET_0.getText().toString();
        String S1 = ET_1.getText().toString();
        String S2 = ET_2.getText().toString();
        String S3 = ET_3.getText().toString();
        String S4 = ET_4.getText().toString();
        String S5 = ET_5.getText().toString();
        String S6 = ET_6.getText().toString();
        String S7 = ET_7.getText().toString();
        String S8 = ET_8.getText().toString();
        String S9 = ET_9.getText().toString();
        String S10 = ET_10.getText().toString();
        String S11 = ET_11.getText().toString();

        // Empty fields are skipped, so only typed amounts create or update entries; with all
        // twelve empty the method still rebinds the list and clears the fields.
        if (!S0.equals("")) {
            // The amount is parsed before the length check, so MIN is tested first; with MIN 10,
            // "5" is rejected with a toast regardless of length.
            if (Double.parseDouble(S0) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S0.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                // Upsert keyed by the string. Suppose "127" already holds 50 and the field now
                // says 80: TOTAL drops by 50, rises by 80, and the slot is replaced, so "127"
                // appears once with 80 and the total grows by 30.
                if (BID_INDEX.contains(STR_0)) {
                    int i = BID_INDEX.indexOf(STR_0);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S0);
                    BID_LIST.set(i, new BidModel(STR_0, Double.parseDouble(S0)));
                    // Only the replace path notifies the adapter immediately; appended entries
                    // reach the list view through the rebind at the end of the method.
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    // New string: TOTAL grows by the amount, and the string and entry are appended
                    // to BID_INDEX and BID_LIST together, so both keep the same positions.
                    TOTAL += Double.parseDouble(S0);
                    BID_INDEX.add(STR_0);
                    BID_LIST.add(new BidModel(STR_0, Double.parseDouble(S0)));
                }
            }
        }

        // Field 1 against STR_1, with the same checks and upsert as field 0. An entry from field 0
        // has already been recorded by the time this check can reject.
        if (!S1.equals("")) {
            if (Double.parseDouble(S1) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S1.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_1)) {
                    int i = BID_INDEX.indexOf(STR_1);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S1);
                    BID_LIST.set(i, new BidModel(STR_1, Double.parseDouble(S1)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S1);
                    BID_INDEX.add(STR_1);
                    BID_LIST.add(new BidModel(STR_1, Double.parseDouble(S1)));
                }
            }
        }

        // Field 2 against STR_2; e.g. with table "0" loaded, an amount here is recorded against
        // "145".
        if (!S2.equals("")) {
            if (Double.parseDouble(S2) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S2.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_2)) {
                    int i = BID_INDEX.indexOf(STR_2);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S2);
                    BID_LIST.set(i, new BidModel(STR_2, Double.parseDouble(S2)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S2);
                    BID_INDEX.add(STR_2);
                    BID_LIST.add(new BidModel(STR_2, Double.parseDouble(S2)));
                }
            }
        }

        // Field 3 against STR_3, same checks and upsert.
        if (!S3.equals("")) {
            if (Double.parseDouble(S3) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S3.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_3)) {
                    int i = BID_INDEX.indexOf(STR_3);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S3);
                    BID_LIST.set(i, new BidModel(STR_3, Double.parseDouble(S3)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S3);
                    BID_INDEX.add(STR_3);
                    BID_LIST.add(new BidModel(STR_3, Double.parseDouble(S3)));
                }
            }
        }

        // Field 4 against STR_4, same checks and upsert.
        if (!S4.equals("")) {
            if (Double.parseDouble(S4) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S4.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_4)) {
                    int i = BID_INDEX.indexOf(STR_4);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S4);
                    BID_LIST.set(i, new BidModel(STR_4, Double.parseDouble(S4)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S4);
                    BID_INDEX.add(STR_4);
                    BID_LIST.add(new BidModel(STR_4, Double.parseDouble(S4)));
                }
            }
        }
        // Field 5 against STR_5, same checks and upsert.
        if (!S5.equals("")) {
            if (Double.parseDouble(S5) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S5.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_5)) {
                    int i = BID_INDEX.indexOf(STR_5);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S5);
                    BID_LIST.set(i, new BidModel(STR_5, Double.parseDouble(S5)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S5);
                    BID_INDEX.add(STR_5);
                    BID_LIST.add(new BidModel(STR_5, Double.parseDouble(S5)));
                }
            }
        }
        // Field 6 against STR_6, same checks and upsert.
        if (!S6.equals("")) {
            if (Double.parseDouble(S6) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S6.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_6)) {
                    int i = BID_INDEX.indexOf(STR_6);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S6);
                    BID_LIST.set(i, new BidModel(STR_6, Double.parseDouble(S6)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S6);
                    BID_INDEX.add(STR_6);
                    BID_LIST.add(new BidModel(STR_6, Double.parseDouble(S6)));
                }
            }
        }
        // Field 7 against STR_7, same checks and upsert.
        if (!S7.equals("")) {
            if (Double.parseDouble(S7) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S7.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_7)) {
                    int i = BID_INDEX.indexOf(STR_7);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S7);
                    BID_LIST.set(i, new BidModel(STR_7, Double.parseDouble(S7)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S7);
                    BID_INDEX.add(STR_7);
                    BID_LIST.add(new BidModel(STR_7, Double.parseDouble(S7)));
                }
            }
        }
        // Field 8 against STR_8, same checks and upsert.
        if (!S8.equals("")) {
            if (Double.parseDouble(S8) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S8.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_8)) {
                    int i = BID_INDEX.indexOf(STR_8);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S8);
                    BID_LIST.set(i, new BidModel(STR_8, Double.parseDouble(S8)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S8);
                    BID_INDEX.add(STR_8);
                    BID_LIST.add(new BidModel(STR_8, Double.parseDouble(S8)));
                }
            }
        }
        // Field 9 against STR_9, same checks and upsert.
        if (!S9.equals("")) {
            if (Double.parseDouble(S9) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S9.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_9)) {
                    int i = BID_INDEX.indexOf(STR_9);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S9);
                    BID_LIST.set(i, new BidModel(STR_9, Double.parseDouble(S9)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S9);
                    BID_INDEX.add(STR_9);
                    BID_LIST.add(new BidModel(STR_9, Double.parseDouble(S9)));
                }
            }
        }
        // Field 10 against STR_10, same checks and upsert.
        if (!S10.equals("")) {
            if (Double.parseDouble(S10) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S10.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_10)) {
                    int i = BID_INDEX.indexOf(STR_10);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S10);
                    BID_LIST.set(i, new BidModel(STR_10, Double.parseDouble(S10)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S10);
                    BID_INDEX.add(STR_10);
                    BID_LIST.add(new BidModel(STR_10, Double.parseDouble(S10)));
                }
            }
        }
        // Field 11 against STR_11, the last field checked before the list is rebound.
        if (!S11.equals("")) {
            if (Double.parseDouble(S11) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (S11.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (BID_INDEX.contains(STR_11)) {
                    int i = BID_INDEX.indexOf(STR_11);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL -= AMOUNT;
                    TOTAL += Double.parseDouble(S11);
                    BID_LIST.set(i, new BidModel(STR_11, Double.parseDouble(S11)));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL += Double.parseDouble(S11);
                    BID_INDEX.add(STR_11);
                    BID_LIST.add(new BidModel(STR_11, Double.parseDouble(S11)));
                }
            }
        }

        // Labels are set directly once, because appends made above did not notify any adapter.
        TXT_TOTAL.setText("Total Points\n" + TOTAL);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
        // A new adapter over the same BID_LIST replaces the old one in the list view, which shows
        // appended and replaced entries alike.
        BID_ADAPTER = new SinglePanelAdapter(getApplicationContext(), BID_LIST);
        LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
        // The observer keeps both labels in step with later changes reported by this adapter.
        BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
            }
        });
        // Clearing every field after a successful pass makes the pending-input checks on the digit
        // and mode buttons see an empty form again.
        ET_0.setText("");
        ET_1.setText("");
        ET_2.setText("");
        ET_3.setText("");
        ET_4.setText("");
        ET_5.setText("");
        ET_6.setText("");
        ET_7.setText("");
        ET_8.setText("");
        ET_9.setText("");
        ET_10.setText("");
        ET_11.setText("");
    }

    //************************** BID INITIALIZER ***********************************************************************
    public void BID() {
        COUNT = 0;
        ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // AMOUNT is replaced with the fresh value, and SHOW_DIALOG and BID_NUMBERS work
                // from it.
                AMOUNT = Double.parseDouble(snapshot.getValue().toString());
                new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
                if (TOTAL > AMOUNT) {
                    Toast.makeText(getApplicationContext(), "Low Balance", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else if (BID_LIST.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else {
                    final Dialog CONFIRM_DIALOG = new Dialog(SinglePanelActivity.this);
                    CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CONFIRM_DIALOG.setContentView(R.layout.confirm_dialog);
                    CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    final CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                    final CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);
                    BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CONFIRM_DIALOG.dismiss();
                        }
                    });
                    BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A second tap after the dialog has been dismissed returns here, so
                            // SHOW_DIALOG, and with it the whole submission, runs at most once per
                            // dialog.
                            if (!CONFIRM_DIALOG.isShowing()) return;
                            CONFIRM_DIALOG.dismiss();
                            SHOW_DIALOG();
                        }
                    });
                    CONFIRM_DIALOG.show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The confirm handler has already hidden the overlay, so only a toast is needed
                // here.
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //******************************** SHOW DIALOG **********************************************
    public void SHOW_DIALOG() {
        BID_DIALOG = new Dialog(SinglePanelActivity.this);
        BID_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps cannot close it while entries are being
        // written; BID_NUMBERS dismisses it when it ends.
        BID_DIALOG.setCancelable(false);
        BID_DIALOG.setContentView(R.layout.bid_confrim_dialog);
        BID_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView TXT_TIME = BID_DIALOG.findViewById(R.id.TXT_TIMER);
        TextView TXT_BID = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID);
        TextView TXT_BID_AMOUNT = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID_AMOUNT);
        TextView TXT_BALANCE_BEFORE = BID_DIALOG.findViewById(R.id.TXT_BALANCE_BEFORE);
        TextView TXT_BALANCE_AFTER = BID_DIALOG.findViewById(R.id.TXT_BALANCE_AFTER);
        // This local is the dialog's own overlay and shadows the activity field of the same name;
        // BID_TIMER shows this one, while BID_NUMBERS hides the activity's field.
        ConstraintLayout PROGRESS = BID_DIALOG.findViewById(R.id.PROGRESS);
        TXT_BID.setText(BID_LIST.size() + " Bids");
        TXT_BID_AMOUNT.setText(TOTAL + " Points");
        TXT_BALANCE_BEFORE.setText(AMOUNT + " Points");
        // Balance after is computed from the values already known, before any write, since AMOUNT
        // still holds the freshly read balance here.
        TXT_BALANCE_AFTER.setText((AMOUNT - TOTAL) + " Points");
        TIMER_COUNTER = 5;
        BID_TIMER(TXT_TIME, PROGRESS);
        BID_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();
    }

    //********************** BID TIMER *********************************************************************************
    public void BID_TIMER(TextView TXT_TIME, ConstraintLayout PROGRESS) {
        SharedPreferences AppPrefs = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        AppPrefs.edit().putString("BID_STAGE", "NA").apply();
        // The copy fixes the original count before BID_NUMBERS starts removing entries;
        // BID_NUMBERS compares against it to decide when half the entries are done.
        BID_LIST_CLONE = new ArrayList<>(BID_LIST);
        Intent BID_PROCESS = new Intent(getApplicationContext(), BidProcessActivity.class);
        // Description such as "Alpha - (OPEN)" built from the market name and session.
        BID_PROCESS.putExtra("BID_INFO", MARKET_NAME + " - (" + OPEN_CLOSE + ")");
        // An ArrayList goes through the Serializable overload of putExtra, so the receiver gets
        // its own copy of the entries as they stand now, not a live view of later removals.
        BID_PROCESS.putExtra("BID_LIST", BID_LIST);
        startActivity(BID_PROCESS);
        // Created on the UI thread, so the delayed runnable, and with it the first BID_NUMBERS
        // call, run on the UI thread one second later.
        Handler HANDLER = new Handler();
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                PROGRESS.setVisibility(View.VISIBLE);
                BID_NUMBERS();
            }
        }, 1000);
    }


    //****************************** BID THE NUMBERS *****************************************************
    public void BID_NUMBERS() {
        // Reached after the last successful removal, or at once if the list was empty when
        // submission began.
        if (BID_LIST.isEmpty()) {
            SharedPreferences AppPrefs = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
            AppPrefs.edit().putString("BID_STAGE", "FULL").apply();
            // An empty list makes the back callback take its direct path, clearing and finishing
            // without the exit dialog.
            BID_LIST = new ArrayList<>();
            PROGRESS.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Bid Successfully", Toast.LENGTH_SHORT).show();
            BID_DIALOG.dismiss();
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            // Integer halving of the original count: with 6 entries "HALF" is written once 3 or
            // fewer remain, with 5 entries once 2 or fewer remain, and again on every later call
            // until the list is empty.
            if (BID_LIST.size() <= BID_LIST_CLONE.size() / 2) {
                SharedPreferences AppPrefs = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
                AppPrefs.edit().putString("BID_STAGE", "HALF").apply();
            }
            // The head is taken, not removed, so a failed write leaves it in place for the list.
            final BidModel bid = BID_LIST.get(0);
            // Millisecond timestamp used as the key of the two per-user transaction records, so
            // entries submitted in different round trips get different keys.
            long TIME = System.currentTimeMillis();
            String date = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date());
            // DATE contains slashes, which child() treats as path separators, so the dated nodes
            // below nest by year, month and day.
            String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
            // PREVIOUS_POINTS is taken before the local deduction below; with AMOUNT 500 and an
            // entry of 50 the record stores 500 and AMOUNT becomes 450.
            HashMap<String, Object> map = new HashMap<>();
            map.put("UID", UID);
            map.put("NAME", NAME);
            map.put("NUMBER", bid.getNUMBER());
            map.put("POINTS", bid.getPOINTS());
            map.put("MARKET_NAME", MARKET_NAME);
            map.put("DATE", date);
            map.put("TYPE", "Single Panel");
            map.put("OPEN_CLOSE", OPEN_CLOSE);
            map.put("PREVIOUS_POINTS", AMOUNT);
            map.put("GAME", "Single Panel");
            // ServerValue.increment lets the server apply the deduction atomically instead of a
            // read-modify-write; the write is not awaited before the records are written.
            ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-bid.getPOINTS()));
            AMOUNT = AMOUNT - bid.getPOINTS();
            // Session-specific counters: open bids add to the OPEN totals, anything else to the
            // CLOSE totals, both overall and for the day.
            if (OPEN_CLOSE.equals("OPEN")) {
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            } else {
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            }
            // Market-wide played totals grow by every entry regardless of session.
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment((bid.getPOINTS())));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment((bid.getPOINTS())));
            // Marks that this user played this market, session and game type on that day.
            ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE).child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("Single Panel").setValue(true);
            // Per-string aggregates for the day: the first grows the string's total points, the
            // second grows this user's share of it.
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child("Single Panel").child(bid.getNUMBER()).child("POINTS").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child("Single Panel").child(bid.getNUMBER()).child("USERS").child(UID).setValue(ServerValue.increment(bid.getPOINTS()));
            // Two copies of the same record, one in the user's overall history and one under the
            // date; only the dated write's completion drives the next step.
            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("TOTAL").child(MARKET_ID).child("" + TIME).updateChildren(map);
            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE").child(DATE).child(MARKET_ID).child("" + TIME).updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // A failed dated write gives the entry's points back both on the server and in
                    // AMOUNT, then stops; the entry stays at the head of BID_LIST and no further
                    // entries are sent.
                    if (!task.isSuccessful()) {
                        ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(bid.getPOINTS()));
                        AMOUNT = AMOUNT + bid.getPOINTS();
                        return;
                    }
                    // Removal happens only after success, then the next entry starts; the list
                    // shrinks by one per successful round trip.
                    BID_LIST.remove(0);
                    BID_NUMBERS();
                }
            }).addOnFailureListener(new OnFailureListener() {
                // On a failed task both the complete and the failure listener run, so this hides
                // the overlay and closes the dialog after the refund above.
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getApplicationContext(), "Failed to Bid", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                    BID_DIALOG.dismiss();
                }
            });
        }
    }

    //****************************** SET HELPER FOR TIME RETRIEVER ***********************************************
    public void SET_TIMER() {
        TIMER_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                TXT_TIMER.setText(AppConstant.TIME_HH_MM_SS());
                SET_TIMER();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops the self-reposting clock so it no longer touches
        // views after the screen is gone.
        TIMER_HANDLER.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //************************ CALCULATE POINTS FROM KEY PAD *******************************************************
    public void CALC_KEYPAD() {
        // Whitespace-only input counts as empty, so nothing is parsed and no selection is cleared.
        if (ET_KEYPAD.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
        } else {
            final double POINTS = Double.parseDouble(ET_KEYPAD.getText().toString());
            // The amount is checked once for all selections; with MIN 10, 5 rejects the whole
            // batch and the selections stay as they are.
            if (POINTS < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if (ET_KEYPAD.getText().toString().trim().length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                // Selected string already present: its old points leave TOTAL and the new amount
                // replaces it in place. Otherwise both lists grow by one and TOTAL by the amount.
                if (is0) {
                    if (BID_INDEX.contains(STR_0)) {
                        int i = BID_INDEX.indexOf(STR_0);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_0, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_0);
                        BID_LIST.add(new BidModel(STR_0, POINTS));
                    }
                }
                // Same upsert for the second keypad string when is1 is set.
                if (is1) {
                    if (BID_INDEX.contains(STR_1)) {
                        int i = BID_INDEX.indexOf(STR_1);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_1, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_1);
                        BID_LIST.add(new BidModel(STR_1, POINTS));
                    }
                }
                // Same upsert for the third keypad string when is2 is set.
                if (is2) {
                    if (BID_INDEX.contains(STR_2)) {
                        int i = BID_INDEX.indexOf(STR_2);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_2, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_2);
                        BID_LIST.add(new BidModel(STR_2, POINTS));
                    }
                }
                // Same upsert for the fourth keypad string when is3 is set.
                if (is3) {
                    if (BID_INDEX.contains(STR_3)) {
                        int i = BID_INDEX.indexOf(STR_3);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_3, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_3);
                        BID_LIST.add(new BidModel(STR_3, POINTS));
                    }
                }
                // Same upsert for the fifth keypad string when is4 is set.
                if (is4) {
                    if (BID_INDEX.contains(STR_4)) {
                        int i = BID_INDEX.indexOf(STR_4);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_4, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_4);
                        BID_LIST.add(new BidModel(STR_4, POINTS));
                    }
                }
                // Same upsert for the sixth keypad string when is5 is set.
                if (is5) {
                    if (BID_INDEX.contains(STR_5)) {
                        int i = BID_INDEX.indexOf(STR_5);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_5, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_5);
                        BID_LIST.add(new BidModel(STR_5, POINTS));
                    }
                }
                // Same upsert for the seventh keypad string when is6 is set.
                if (is6) {
                    if (BID_INDEX.contains(STR_6)) {
                        int i = BID_INDEX.indexOf(STR_6);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_6, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_6);
                        BID_LIST.add(new BidModel(STR_6, POINTS));
                    }
                }
                // Same upsert for the eighth keypad string when is7 is set.
                if (is7) {
                    if (BID_INDEX.contains(STR_7)) {
                        int i = BID_INDEX.indexOf(STR_7);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_7, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_7);
                        BID_LIST.add(new BidModel(STR_7, POINTS));
                    }
                }
                // Same upsert for the ninth keypad string when is8 is set.
                if (is8) {
                    if (BID_INDEX.contains(STR_8)) {
                        int i = BID_INDEX.indexOf(STR_8);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_8, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_8);
                        BID_LIST.add(new BidModel(STR_8, POINTS));
                    }
                }
                // Same upsert for the tenth keypad string when is9 is set.
                if (is9) {
                    if (BID_INDEX.contains(STR_9)) {
                        int i = BID_INDEX.indexOf(STR_9);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_9, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_9);
                        BID_LIST.add(new BidModel(STR_9, POINTS));
                    }
                }
                // Same upsert for the eleventh keypad string when is10 is set.
                if (is10) {
                    if (BID_INDEX.contains(STR_10)) {
                        int i = BID_INDEX.indexOf(STR_10);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_10, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_10);
                        BID_LIST.add(new BidModel(STR_10, POINTS));
                    }
                }
                // Same upsert for the twelfth keypad string when is11 is set.
                if (is11) {
                    if (BID_INDEX.contains(STR_11)) {
                        int i = BID_INDEX.indexOf(STR_11);
                        double AMOUNT = BID_LIST.get(i).getPOINTS();
                        TOTAL -= AMOUNT;
                        TOTAL += POINTS;
                        BID_LIST.set(i, new BidModel(STR_11, POINTS));
                        BID_ADAPTER.notifyDataSetChanged();
                    } else {
                        TOTAL += POINTS;
                        BID_INDEX.add(STR_11);
                        BID_LIST.add(new BidModel(STR_11, POINTS));
                    }
                }

                // Rebinds even when no card was selected, so an empty selection leaves the list
                // unchanged but refreshed.
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                BID_ADAPTER = new SinglePanelAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        TXT_TOTAL.setText("Total Points\n" + TOTAL);
                        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                    }
                });
                // Clearing selections after an add means the next amount applies only to cards
                // chosen afresh; this repeats what SET_BACK_KEYPAD does.
                is0 = false;
                is1 = false;
                is2 = false;
                is3 = false;
                is4 = false;
                is5 = false;
                is6 = false;
                is7 = false;
                is8 = false;
                is9 = false;
                is10 = false;
                is11 = false;
                BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_10.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                BTN_KEY_11.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        }
    }

    //*********************** SET BACK KEY PAD ********************************************************************************
    public void SET_BACK_KEYPAD() {
        is0 = false;
        is1 = false;
        is2 = false;
        is3 = false;
        is4 = false;
        is5 = false;
        is6 = false;
        is7 = false;
        is8 = false;
        is9 = false;
        is10 = false;
        is11 = false;
        BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_10.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
        BTN_KEY_11.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
    }

    //********************************* TIME CHECK ****************************************************************************
    public boolean isBeforeAfter(long OPEN, long CLOSE) {
        Calendar NOW = Calendar.getInstance();
        // Sessions other than "OPEN" compare against CLOSE, so any other value of OPEN_CLOSE is
        // treated as the close session.
        if (OPEN_CLOSE.equals("OPEN")) {
            Calendar OPEN_HOUR = Calendar.getInstance();
            OPEN_HOUR.set(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH), NOW.get(Calendar.DATE), Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(OPEN))), Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(OPEN))), 0);
            return NOW.after(OPEN_HOUR);
        } else {
            Calendar CLOSED_HOUR = Calendar.getInstance();
            CLOSED_HOUR.set(NOW.get(Calendar.YEAR), NOW.get(Calendar.MONTH), NOW.get(Calendar.DATE), Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(CLOSE))), Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(CLOSE))), 0);
            return NOW.after(CLOSED_HOUR);
        }
    }

    //****************************** OPERATIONAL METHODS ***************************************************************************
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
     * Back handling for the whole screen. With no entries it clears the adapter, the list and the
     * total and finishes at once; with entries pending it asks through an exit dialog first.
     * Because TOTAL and the list are static, they are reset here so a later visit does not start
     * with these values.
     */
    private void setOnBackPressDispatcher() {

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // After a completed submission BID_NUMBERS has just assigned an empty list, so the
                // back press it triggers ends here without a dialog.
                if (BID_LIST.isEmpty()) {
                    BID_ADAPTER.clear();
                    BID_LIST.clear();
                    TOTAL = 0;
                    finish();
                } else {
                    final Dialog EXIT_DIALOG = new Dialog(SinglePanelActivity.this);
                    EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    EXIT_DIALOG.setContentView(R.layout.exit_dialog);
                    EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    EXIT_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    final CardView BTN_CANCEL = EXIT_DIALOG.findViewById(R.id.BTN_CANCEL);
                    final CardView BTN_EXIT = EXIT_DIALOG.findViewById(R.id.BTN_EXIT);
                    BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EXIT_DIALOG.dismiss();
                        }
                    });
                    BTN_EXIT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming exit discards the pending entries the same way as the
                            // direct path, then finishes; cancelling keeps everything.
                            BID_ADAPTER.clear();
                            BID_LIST.clear();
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
