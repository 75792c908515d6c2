/*
 * Lets a user build a list of triple-panel bids (000 through 999) for one market session and
 * submit them to a Firebase Realtime Database. Startup runs as a chain: init reads the intent and
 * views, RETRIEVE_POINT loads the user's balance and name, RETRIEVE_MIN_BID loads the minimum bid,
 * and only then does onClick install the button handlers and hide the progress overlay. Bids come
 * either from the spinner plus a points field (CALC_MID) or from toggled digit keys that share one
 * points value (CALC_KEYPAD). Both paths keep BID_LIST, BID_INDEX and TOTAL in step and rebuild
 * the list adapter. Submitting runs BTN_CONFIRM, then the session-time check, then BID's balance
 * check, a confirm dialog, SHOW_DIALOG and BID_TIMER, which opens BidProcessActivity and starts
 * BID_NUMBERS to write the bids one at a time. The list, its index, the adapter and TOTAL are
 * static, so init resets them for each new screen.
 */
package com.brinorix.games2.games;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.brinorix.games2.game_adapter.TriplePanelAdapter;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TriplePanelActivity extends AppCompatActivity {
    ImageView BTN_BACK;
    TextView TXT_TITLE, TXT_AMOUNT, TXT_TOTAL, TXT_TIMER, TXT_MODE, TXT_TOTAL_NUMBER;

    /**
     * Sum of points over BID_LIST, shown in TXT_TOTAL and kept in step by every add, replace and
     * reset. It is static, so it outlives an instance until init or a reset sets it back to zero.
     */
    public static double TOTAL = 0;
    /**
     * AMOUNT is the user's balance as last read from USERS/<UID>/AMOUNT, then lowered locally as
     * each bid is written. MIN is the minimum points per bid, and it is 10 when the setting is
     * absent or the read is cancelled.
     */
    double AMOUNT = 0, MIN = 0;
    /**
     * Index 0 is a placeholder: CALC_MID rejects position 0, and the mode switch treats position 0
     * as nothing selected.
     */
    String[] SPIN_ITEMS = {"Select Pannel", "000", "111", "222", "333", "444", "555", "666", "777", "888", "999"};

    EditText ET_POINTS, ET_KEYPAD;
    Spinner DROPDOWN_PANEL;
    CardView BTN_ADD, BTN_DELETE_ALL, BTN_CONFIRM, BTN_MODE;
    CardView BTN_KEY_0, BTN_KEY_1, BTN_KEY_2, BTN_KEY_3, BTN_KEY_4, BTN_KEY_5, BTN_KEY_6, BTN_KEY_7, BTN_KEY_8, BTN_KEY_9;
    /**
     * One toggle per digit key, where key n selects panel nnn in CALC_KEYPAD. Each tap flips its
     * flag, and SET_BACK_KEYPAD clears all of them.
     */
    boolean is0 = false, is1 = false, is2 = false, is3 = false, is4 = false, is5 = false, is6 = false, is7 = false, is8 = false, is9 = false;

    /**
     * BID_LIST holds the pending bids in entry order. BID_LIST_CLONE is a copy taken at submission
     * so BID_NUMBERS can tell when half the bids have been written.
     */
    public static ArrayList<BidModel> BID_LIST, BID_LIST_CLONE;
    /**
     * Panel numbers in the same order as BID_LIST, so indexOf on this list gives the position of
     * that panel's bid in BID_LIST.
     */
    public static ArrayList<String> BID_INDEX;
    /**
     * Rebuilt around BID_LIST by the delete, mode-switch and add handlers after they replace or
     * change the list.
     */
    public static TriplePanelAdapter BID_ADAPTER;

    ListView LIST_GAME_ADDED;
    ConstraintLayout PROGRESS, CARD_LISTVIEW, CARD_KEYPAD;
    Dialog BID_DIALOG;

    /**
     * UID is the username kept in shared preferences and keys every per-user database path. NAME
     * is read from the user's record and copied into each bid transaction.
     */
    String UID, MARKET_NAME, MARKET_ID, NAME;
    DatabaseReference ROOT;

    int COUNT = 0;
    /**
     * Session label taken from the intent. BID_NUMBERS and isBeforeAfter compare it with "OPEN"
     * and treat any other value as the close session.
     */
    String OPEN_CLOSE = "OPEN";

    int TIMER_COUNTER = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triple_panel);
        // Lets content draw under the status bar. Once the translucent flag is cleared on the next
        // line, the transparent status bar colour shows over the layout.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    /**
     * Registers back handling, binds the views, resets the shared static bid state, and starts
     * both the loading chain and the clock.
     */
    public void init() {
        setOnBackPressDispatcher();

        Intent intent = getIntent();
        MARKET_ID = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");
        OPEN_CLOSE = intent.getStringExtra("OPEN_CLOSE");

        // Clears the static bid state left by any earlier instance of this screen.
        TOTAL = 0;
        BID_LIST = new ArrayList<>();
        BID_INDEX = new ArrayList<>();

        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);

        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        TXT_TITLE.setText(MARKET_NAME + " (" + OPEN_CLOSE + ")");
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);
        PROGRESS = findViewById(R.id.PROGRESS);
        // The overlay is hidden at the end of onClick, after the balance and the minimum bid have
        // loaded.
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);
        TXT_TOTAL.setText("Total Points\n0");
        BTN_BACK = findViewById(R.id.BTN_BACK);
        ET_POINTS = findViewById(R.id.ET_POINTS);
        DROPDOWN_PANEL = findViewById(R.id.DROPDOWN_PANEL);
        BTN_DELETE_ALL = findViewById(R.id.BTN_DELETE_ALL);
        // Built here but attached to LIST_GAME_ADDED only by the add, delete and mode-switch
        // handlers, and each of those builds its own fresh adapter.
        BID_ADAPTER = new TriplePanelAdapter(getApplicationContext(), BID_LIST);

        ArrayAdapter ARRAY_ADAPTER = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, SPIN_ITEMS);
        DROPDOWN_PANEL.setAdapter(ARRAY_ADAPTER);

        TXT_TOTAL_NUMBER = findViewById(R.id.TXT_TOTAL_NUMBER);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n0");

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

        // Database root; every read and write below is a child path of this reference.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // Falls back to an empty string when no username is stored.
        UID = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).getString("USERNAME", "");

        // Shows the time at once; SET_TIMER then refreshes it every second.
        TXT_TIMER.setText(AppConstant.TIME_HH_MM_SS());
        // Starts with CARD_LISTVIEW shown and CARD_KEYPAD hidden, which matches the initial false
        // value of isKeypad.
        CARD_KEYPAD.setVisibility(View.GONE);
        CARD_LISTVIEW.setVisibility(View.VISIBLE);

        // Begins the asynchronous chain that ends in onClick, while SET_TIMER runs independently.
        RETRIEVE_POINT();
        SET_TIMER();
    }

    /**
     * Makes a single read of the user's record. On success it shows and parses the balance, keeps
     * the name for transaction records, and moves on to RETRIEVE_MIN_BID. If the read is
     * cancelled, the screen closes.
     */
    public void RETRIEVE_POINT() {
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                TXT_AMOUNT.setText(snapshot.child("AMOUNT").getValue().toString());
                // Parsed as a double so that the later balance checks compare numerically against
                // TOTAL.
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
     * Reads the admin bid rate as the per-bid minimum. A missing value or a cancelled read falls
     * back to 10, and both paths go on to onClick, so the buttons get wired once the read resolves
     * either way.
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
                onClick();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                MIN = 10;
                onClick();
            }
        });
    }

    /**
     * Installs every button listener. It is called only after RETRIEVE_MIN_BID resolves, so MIN is
     * set before any bid is validated.
     */
    public void onClick() {
        BTN_ADD.setOnClickListener(v -> {
            // isKeypad picks the entry path: digit keys sharing one amount, or a single spinner
            // panel with its own amount.
            if (isKeypad) {
                CALC_KEYPAD();
            } else {
                CALC_MID();
            }
        });

        BTN_CONFIRM.setOnClickListener(v -> {
            PROGRESS.setVisibility(View.VISIBLE);
            // Reads the market's OPEN and CLOSE timestamps fresh on each tap, so a schedule change
            // applies without reopening the screen.
            ROOT.child("GAMES").child(MARKET_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Millisecond timestamps, of which isBeforeAfter uses only the hour and
                    // minute.
                    long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                    long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());

                    // isBeforeAfter returns true once the current session's time has passed today,
                    // so bidding goes ahead only while it is false. Example: with a close session
                    // at 17:30, a tap at 17:31 gives true and shows the toast.
                    if (!isBeforeAfter(OPEN_TIME, CLOSE_TIME)) {
                        BID();
                    } else {
                        Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                    }
                    // Hidden here in both branches; BID shows it again while it checks the
                    // balance.
                    PROGRESS.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                }
            });
        });

        // Goes through the dispatcher so that the on-screen back button gets the same exit
        // confirmation as the system back gesture.
        BTN_BACK.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        // Drops all pending bids by swapping in new empty lists and a new adapter, then refreshes
        // the two counters.
        BTN_DELETE_ALL.setOnClickListener(v -> {
            TOTAL = 0;
            BID_LIST = new ArrayList<>();
            BID_INDEX = new ArrayList<>();
            TXT_TOTAL.setText("Total Points\n" + TOTAL);
            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());

            BID_ADAPTER = new TriplePanelAdapter(getApplicationContext(), BID_LIST);
            LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
            // Redraws the counters whenever the adapter reports a data change, such as the
            // notifyDataSetChanged call in CALC_MID.
            BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    TXT_TOTAL.setText("Total Points\n" + TOTAL);
                    TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                }
            });
        });

        // Switching between spinner mode and keypad mode discards everything entered. The switch
        // happens directly when nothing is pending; otherwise it waits for the user to confirm in
        // a dialog.
        BTN_MODE.setOnClickListener(v -> {
            // Nothing pending means an empty points field, the placeholder spinner item, no digit
            // key toggled and an empty list. The text in ET_KEYPAD is not part of this check.
            if (ET_POINTS.getText().toString().isEmpty()
                    && DROPDOWN_PANEL.getSelectedItemPosition() == 0
                    && !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9
                    && BID_LIST.isEmpty()) {
                // The same reset as the dialog's confirm branch below: new static lists, keys and
                // inputs cleared, and a fresh adapter with its observer.
                TOTAL = 0;
                BID_LIST = new ArrayList<>();
                BID_INDEX = new ArrayList<>();

                SET_BACK_KEYPAD();
                ET_KEYPAD.setText("");
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());

                BID_ADAPTER = new TriplePanelAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        TXT_TOTAL.setText("Total Points\n" + TOTAL);
                        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                    }
                });

                // Flips the mode; the label set here is the one shown after the switch.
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
                // Confirmation path: Cancel leaves the current mode and every entry untouched.
                Dialog CONFIRM_DIALOG = new Dialog(this);
                CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                CardView BTN_CONFIRM = CONFIRM_DIALOG.findViewById(R.id.BTN_CONFIRM);

                BTN_CANCEL.setOnClickListener(v1 -> CONFIRM_DIALOG.dismiss());

                // Runs the same reset and mode flip as the direct path, then closes the dialog.
                BTN_CONFIRM.setOnClickListener(v12 -> {
                    TOTAL = 0;
                    BID_LIST = new ArrayList<>();
                    BID_INDEX = new ArrayList<>();

                    SET_BACK_KEYPAD();
                    ET_KEYPAD.setText("");
                    TXT_TOTAL.setText("Total Points\n" + TOTAL);
                    TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());

                    BID_ADAPTER = new TriplePanelAdapter(getApplicationContext(), BID_LIST);
                    LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                    BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            TXT_TOTAL.setText("Total Points\n" + TOTAL);
                            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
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
                    CONFIRM_DIALOG.dismiss();
                });

                CONFIRM_DIALOG.show();
            }
        });

        // Each digit key flips its own flag and turns green when selected, white otherwise.
        // CALC_KEYPAD and the mode switch's empty check read these flags.
        BTN_KEY_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is0 = !is0;
                if (is0) {
                    BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is1 = !is1;
                if (is1) {
                    BTN_KEY_1.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is2 = !is2;
                if (is2) {
                    BTN_KEY_2.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is3 = !is3;
                if (is3) {
                    BTN_KEY_3.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is4 = !is4;
                if (is4) {
                    BTN_KEY_4.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is5 = !is5;
                if (is5) {
                    BTN_KEY_5.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is6 = !is6;
                if (is6) {
                    BTN_KEY_6.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is7 = !is7;
                if (is7) {
                    BTN_KEY_7.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is8 = !is8;
                if (is8) {
                    BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        BTN_KEY_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                is9 = !is9;
                if (is9) {
                    // Uses the getColor overload that takes a theme, passing null, for the same
                    // two colour resources as the other keys.
                    BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN, null));
                } else {
                    BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE, null));
                }
            }
        });


        // Hides the startup overlay only after every listener is set.
        PROGRESS.setVisibility(View.GONE);
    }

    /**
     * Adds a bid for the spinner's panel, or replaces the existing one. Checks run in this order:
     * panel chosen, points entered, points at least MIN, then digit count at most
     * MAX_BID_DIGIT_LIMIT. The first check that fails shows its toast and changes nothing.
     */
    public void CALC_MID() {
        String PANEL = DROPDOWN_PANEL.getSelectedItem().toString();
        String POINTS = ET_POINTS.getText().toString();

        // position 0 is the "Select Pannel" placeholder
        if (PANEL.equals("") || DROPDOWN_PANEL.getSelectedItemPosition() == 0) {
            Toast.makeText(this, "Please Select Panel", Toast.LENGTH_SHORT).show();
        }
        else if (POINTS.equals("")) {
            Toast.makeText(this, "Please Enter Points", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(POINTS) < MIN) {
            Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
        } else if (POINTS.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
            Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
        } else {

            // Adding a panel again replaces its points instead of adding a second row. Example:
            // 222 at 50, then 222 at 30, gives TOTAL 50 − 50 + 30 = 30 and still one bid.
            if (BID_INDEX.contains(PANEL)) {
                int i = BID_INDEX.indexOf(PANEL);
                // This local shadows the balance field and holds only the panel's old points.
                double AMOUNT = BID_LIST.get(i).getPOINTS();
                TOTAL = TOTAL - AMOUNT;
                TOTAL = TOTAL + Double.parseDouble(POINTS);

                BID_LIST.set(i, new BidModel(PANEL, Double.parseDouble(POINTS)));
                BID_ADAPTER.notifyDataSetChanged();
            } else {
                // A new panel is appended to both lists at the same position, which keeps
                // BID_INDEX aligned with BID_LIST.
                TOTAL = TOTAL + Double.parseDouble(POINTS);
                BID_INDEX.add(PANEL);
                BID_LIST.add(new BidModel(PANEL, Double.parseDouble(POINTS)));
            }


            // Clears the inputs so the next entry starts from the placeholder.
            ET_POINTS.setText("");
            DROPDOWN_PANEL.setSelection(0);

            TXT_TOTAL.setText("Total Points\n" + TOTAL);
            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());

            // A fresh adapter over the current list is set each time, so the ListView shows the
            // added or replaced row.
            BID_ADAPTER = new TriplePanelAdapter(getApplicationContext(), BID_LIST);
            LIST_GAME_ADDED.setAdapter(BID_ADAPTER);

            BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    TXT_TOTAL.setText("Total Points\n" + TOTAL);
                    TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                }
            });
        }
    }

    /**
     * Re-reads the balance just before submission instead of relying on the value loaded at
     * startup. A total above the balance stops with Low Balance, and an empty list stops with No
     * Bid to Submit. Otherwise a confirm dialog leads on to SHOW_DIALOG.
     */
    public void BID() {
        COUNT = 0;
        PROGRESS.setVisibility(View.VISIBLE);
        ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                AMOUNT = Double.parseDouble(snapshot.getValue().toString());

                String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

                // Example: a balance of 100 with TOTAL 120 stops here, while a TOTAL equal to the
                // balance is allowed through.
                if (TOTAL > AMOUNT) {
                    Toast.makeText(getApplicationContext(), "Low Balance", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else if (BID_LIST.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else {
                    // Built with the activity as its context, because a Dialog needs the
                    // activity's window.
                    Dialog CONFIRM_DIALOG = new Dialog(TriplePanelActivity.this);
                    CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CONFIRM_DIALOG.setContentView(R.layout.confirm_dialog);
                    CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CONFIRM_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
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
                            // Closes the confirm dialog first, then opens the non-cancelable
                            // progress dialog.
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
     * Created while the activity is constructed on the main thread, so its posts run on the UI
     * thread. It drives only the clock.
     */
    Handler TIMER_HANDLER = new Handler();

    /**
     * Shows a non-cancelable summary dialog that stays up while the bids are written. BID_NUMBERS
     * dismisses it when the list empties or a write fails.
     */
    public void SHOW_DIALOG() {
        BID_DIALOG = new Dialog(TriplePanelActivity.this);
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
        // Expected balance after all bids, e.g. 500 − 80 = 420 Points, using the AMOUNT that BID
        // just re-read.
        TXT_BALANCE_AFTER.setText(AMOUNT - TOTAL + " Points");

        TIMER_COUNTER = 5;
        // Submission starts right away, before the dialog is shown.
        BID_TIMER(PROGRESS);
        BID_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();
    }

    /**
     * Sets the stage to NA, copies the list for the halfway check, and opens BidProcessActivity
     * with the bid info and the list. The first write starts one second later on the main looper.
     * The PROGRESS passed in is the dialog's overlay, not the activity's.
     */
    public void BID_TIMER(ConstraintLayout PROGRESS) {
        SharedPreferences PREFERENCE = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        PREFERENCE.edit().putString("BID_STAGE", "NA").apply();
        // A separate copy, so removing items from BID_LIST during writing does not shrink it.
        BID_LIST_CLONE = new ArrayList<>(BID_LIST);

        Intent intent = new Intent(getApplicationContext(), BidProcessActivity.class);
        intent.putExtra("BID_INFO", MARKET_NAME + " - (" + OPEN_CLOSE + ")");
        intent.putExtra("BID_LIST", BID_LIST);
        startActivity(intent);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            PROGRESS.setVisibility(View.VISIBLE);
            BID_NUMBERS();
        }, 1000);
    }

    /**
     * Writes the head of BID_LIST. When the date-wise transaction write for that bid succeeds, it
     * removes the bid and calls itself again, so bids go out one at a time in list order. An empty
     * list ends the run: stage FULL, dialog closed, a success toast and a back press.
     */
    public void BID_NUMBERS() {
        if (BID_LIST.isEmpty()) {
            SharedPreferences PREFERENCE = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
            PREFERENCE.edit().putString("BID_STAGE", "FULL").apply();
            BID_LIST = new ArrayList<>();
            PROGRESS.setVisibility(View.GONE);
            BID_DIALOG.dismiss();
            Toast.makeText(getApplicationContext(), "Bid Successfully", Toast.LENGTH_SHORT).show();
            // BID_LIST is empty at this point, so the back callback closes the activity without
            // showing the exit dialog.
            getOnBackPressedDispatcher().onBackPressed();
            return;
        } else {
            // Compares against the integer half of the copy's size. Example: 5 bids give 5/2 = 2,
            // so HALF is written once 2 or fewer remain, and again before each later bid.
            if (BID_LIST.size() <= BID_LIST_CLONE.size() / 2) {
                SharedPreferences PREFERENCE = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
                PREFERENCE.edit().putString("BID_STAGE", "HALF").apply();
            }
        }

        // Only the head is read here; it stays in the list until its write succeeds.
        BidModel bid = BID_LIST.get(0);

        long TIME = System.currentTimeMillis();
        // The first format is a readable stamp stored in the record. DATE is the yyyy/MM/dd key
        // for date-wise paths, where each slash makes a separate child level in the database path.
        String date = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date());
        String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

        HashMap BID_TRANSACTION = new HashMap();
        BID_TRANSACTION.put("UID", UID);
        BID_TRANSACTION.put("NAME", NAME);
        BID_TRANSACTION.put("NUMBER", bid.getNUMBER());
        BID_TRANSACTION.put("POINTS", bid.getPOINTS());
        BID_TRANSACTION.put("MARKET_NAME", MARKET_NAME);
        BID_TRANSACTION.put("DATE", date);
        BID_TRANSACTION.put("TYPE", "Triple Panel");
        BID_TRANSACTION.put("OPEN_CLOSE", OPEN_CLOSE);
        // Balance before this bid, because AMOUNT is lowered only after the map is filled.
        // Example: a balance of 500 with bids of 50 and 30 records 500 and then 450.
        BID_TRANSACTION.put("PREVIOUS_POINTS", AMOUNT);
        BID_TRANSACTION.put("GAME", "Triple Panel");

        // An atomic decrement done on the server, so concurrent changes to the balance are not
        // overwritten. The local AMOUNT follows it.
        ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-bid.getPOINTS()));
        AMOUNT = AMOUNT - bid.getPOINTS();

        //Analytics
        if (OPEN_CLOSE.equals("OPEN")) {
            // Per-market totals go to the open or close counters by session; any value other than
            // OPEN counts as close.
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
        } else {
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
        }

        // Market-wide totals, both all-time and under today's date key.
        ROOT.child("ANALYTICS").child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));

        //Game Played Structure
        ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE).child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("Triple Panel").setValue(true);

        //Total Transaction Structure
        ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child("Triple Panel").child(bid.getNUMBER()).child("POINTS").setValue(ServerValue.increment(bid.getPOINTS()));
        // Per panel number, per session, per day: the total points and each user's share.
        ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child("Triple Panel").child(bid.getNUMBER()).child("USERS").child(UID).setValue(ServerValue.increment(bid.getPOINTS()));


        // Both transaction records are keyed by the current millisecond time, but only the
        // date-wise write's result decides the next step.
        ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("TOTAL").child(MARKET_ID).child(TIME + "").updateChildren(BID_TRANSACTION);
        ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE").child(DATE).child(MARKET_ID).child(TIME + "").updateChildren(BID_TRANSACTION)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On success, drops the written bid and moves on to the next. On an
                        // unsuccessful task, it gives the deducted points back on the server and
                        // locally and leaves the list as it is.
                        if (task.isSuccessful()) {
                            BID_LIST.remove(0);
                            BID_NUMBERS();
                        } else {
                            ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(bid.getPOINTS()));
                            AMOUNT = AMOUNT + bid.getPOINTS();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Runs alongside the complete listener when the task fails, closing the
                        // dialog and hiding the activity's overlay.
                        Toast.makeText(getApplicationContext(), "Failed to Bid", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                        BID_DIALOG.dismiss();
                    }
                });
    }

    /**
     * Refreshes the clock every second by posting itself again; onDestroy removes the pending
     * post, which ends the loop.
     */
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
        // Removes the pending clock update so it cannot run against a destroyed activity.
        TIMER_HANDLER.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * False means spinner mode with CARD_LISTVIEW; true means keypad mode with CARD_KEYPAD. Only
     * the mode switch changes it.
     */
    boolean isKeypad = false;

    /**
     * Replaces the whole bid list with one bid per toggled digit key, all at the keypad's points.
     * Each ADD press rebuilds from scratch, so changing the points and pressing again reprices
     * every selected panel. Example: keys 1 and 5 on with 20 points give bids 111 and 555 and
     * TOTAL 40.
     */
    public void CALC_KEYPAD() {
        // Blank or whitespace-only input is rejected before parsing.
        if (ET_KEYPAD.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }
        double POINTS = Double.parseDouble(ET_KEYPAD.getText().toString());

        if (POINTS < MIN) {
            Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
        } else if (ET_KEYPAD.getText().toString().trim().length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
            Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
        } else {
            // Starts from empty lists, so each selected panel is appended once, in key order 0 to
            // 9.
            TOTAL = 0;
            BID_LIST = new ArrayList<>();
            BID_INDEX = new ArrayList<>();

            // Each key block follows CALC_MID's add-or-replace steps, using panel nnn for key n.
            if (is0) {
                String PANEL = "000";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is1) {
                String PANEL = "111";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is2) {
                String PANEL = "222";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is3) {
                String PANEL = "333";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is4) {
                String PANEL = "444";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is5) {
                String PANEL = "555";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is6) {
                String PANEL = "666";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is7) {
                String PANEL = "777";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is8) {
                String PANEL = "888";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }
            if (is9) {
                String PANEL = "999";
                if (BID_INDEX.contains(PANEL)) {
                    int i = BID_INDEX.indexOf(PANEL);
                    double AMOUNT = BID_LIST.get(i).getPOINTS();
                    TOTAL = TOTAL - AMOUNT;
                    TOTAL = TOTAL + POINTS;

                    BID_LIST.set(i, new BidModel(PANEL, POINTS));
                    BID_ADAPTER.notifyDataSetChanged();
                } else {
                    TOTAL = TOTAL + POINTS;
                    BID_INDEX.add(PANEL);
                    BID_LIST.add(new BidModel(PANEL, POINTS));
                }
            }

            // The counters refresh even when no key is selected, showing 0 points and no numbers.
            TXT_TOTAL.setText("Total Points\n" + TOTAL);
            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());

            BID_ADAPTER = new TriplePanelAdapter(getApplicationContext(), BID_LIST);
            LIST_GAME_ADDED.setAdapter(BID_ADAPTER);

            BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    TXT_TOTAL.setText("Total Points\n" + TOTAL);
                    TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                }
            });
        }
    }

    /**
     * Clears both entry paths: the points field, the spinner, all ten key flags and their colours.
     * ET_KEYPAD is cleared separately by the callers.
     */
    public void SET_BACK_KEYPAD() {
        ET_POINTS.setText("");
        DROPDOWN_PANEL.setSelection(0);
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
    }

    /**
     * Sets today's date to the hour and minute of the session's timestamp and reports whether now
     * is past that moment, so only the time of day of OPEN or CLOSE matters. The kk pattern gives
     * hours 1 to 24, so a midnight time becomes 24, which the lenient Calendar rolls to midnight
     * of the next day.
     */
    public boolean isBeforeAfter(long OPEN, long CLOSE) {
        Calendar now = Calendar.getInstance();

        if (OPEN_CLOSE.equals("OPEN")) {
            Calendar openHour = Calendar.getInstance();
            openHour.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(OPEN))), Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(OPEN))), 0);
            return now.after(openHour);
        } else {
            Calendar closedHour = Calendar.getInstance();
            closedHour.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(CLOSE))), Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(CLOSE))), 0);
            return now.after(closedHour);
        }
    }

    /**
     * Sets or clears the given window flag bits. Example: on=false with FLAG_TRANSLUCENT_STATUS
     * runs flags &= ~bits, which clears only that bit and keeps the others.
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
     * With no pending bids the screen closes directly. Otherwise an exit dialog asks first, and
     * choosing Exit clears the adapter, the list and the total before closing.
     */
    private void setOnBackPressDispatcher() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (BID_LIST.isEmpty()) {
                    BID_ADAPTER.clear();
                    BID_LIST.clear();
                    // TOTAL is static, so it is zeroed here as well as in init.
                    TOTAL = 0;
                    finish();
                } else {
                    Dialog EXIT_DIALOG = new Dialog(TriplePanelActivity.this);
                    EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    EXIT_DIALOG.setContentView(R.layout.exit_dialog);
                    EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    EXIT_DIALOG.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
