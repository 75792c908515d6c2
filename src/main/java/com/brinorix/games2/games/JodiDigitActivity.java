/*
 * Lets a user build a list of two-digit number picks for one market, each with a point amount, and
 * submit them to a Firebase Realtime Database one pick at a time. On start it reads the user's
 * balance and name, then the minimum bid, and only after both arrive does it attach the click
 * handlers. Picks come from one of two inputs: one amount per number in a row that shares a first
 * digit, or one shared amount applied to several toggled numbers. Both paths merge into the shared
 * BID_LIST, BID_INDEX and TOTAL. Submitting checks the market time and the live balance, asks for
 * confirmation, opens a progress screen, and then writes each pick while debiting the balance per
 * pick.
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
import com.brinorix.games2.game_adapter.JodiDigitAdapter;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds all screen state in fields. The ten slots in each row are indexed by the second digit, 0
 * to 9, and every handler reads and writes the same fields. Any change to one slot's logic
 * therefore has to be repeated across its ten copies.
 */
public class JodiDigitActivity extends AppCompatActivity {
    /**
     * ET_0 to ET_9 are the amount inputs of fixed-number mode, where ET_n holds the points for the
     * pair whose second digit is n. ET_KEYPAD holds the single amount that keypad mode applies to
     * every toggled pair.
     */
    EditText ET_0, ET_1, ET_2, ET_3, ET_4, ET_5, ET_6, ET_7, ET_8, ET_9,
            ET_KEYPAD;
    /**
     * BTN_0 to BTN_9 pick the first digit shared by all ten pairs, and BTN_KEY_0 to BTN_KEY_9
     * toggle pairs in keypad mode. BTN_CONFIRM here is the activity's submit button; the dialogs
     * below declare their own local BTN_CONFIRM, which hides this field inside their blocks.
     */
    CardView BTN_0, BTN_1, BTN_2, BTN_3, BTN_4, BTN_5, BTN_6, BTN_7, BTN_8, BTN_9,
            BTN_KEY_0, BTN_KEY_1, BTN_KEY_2, BTN_KEY_3, BTN_KEY_4, BTN_KEY_5, BTN_KEY_6, BTN_KEY_7, BTN_KEY_8, BTN_KEY_9,
            BTN_ADD, BTN_CONFIRM, BTN_DELETE_ALL, BTN_MODE;
    /**
     * TXT_n and TXT_KEY_n both show the pair string STR_n, so each pair label appears in both
     * modes. TXT_TOTAL and TXT_TOTAL_NUMBER show the running sum of points and the count of queued
     * picks.
     */
    TextView TXT_0, TXT_1, TXT_2, TXT_3, TXT_4, TXT_5, TXT_6, TXT_7, TXT_8, TXT_9,
            TXT_KEY_0, TXT_KEY_1, TXT_KEY_2, TXT_KEY_3, TXT_KEY_4, TXT_KEY_5, TXT_KEY_6, TXT_KEY_7, TXT_KEY_8, TXT_KEY_9,
            TXT_TITLE, TXT_AMOUNT, TXT_TOTAL, TXT_TOTAL_NUMBER, TXT_TIMER, TXT_MODE;
    ImageView BTN_BACK;
    ListView LIST_GAME_ADDED;
    Dialog BID_DIALOG;
    /**
     * PROGRESS is the activity's loading overlay, shown from init until every click handler is
     * attached. CARD_LISTVIEW and CARD_KEYPAD are the two mode panels, and the mode switch keeps
     * exactly one of them visible.
     */
    ConstraintLayout PROGRESS, CARD_LISTVIEW, CARD_KEYPAD;
    public static JodiDigitAdapter BID_ADAPTER;
    /**
     * BID_LIST holds picks in display and submission order. BID_INDEX holds the same pair strings
     * at the same positions, so indexOf on BID_INDEX gives the BID_LIST slot to replace, and
     * replacement lookups rely on those positions matching. BID_LIST_CLONE snapshots the queue at
     * submission so progress can be measured as BID_LIST shrinks. These are static, and init
     * resets them so each new screen starts from an empty queue.
     */
    public static ArrayList<BidModel> BID_LIST, BID_LIST_CLONE;
    public static ArrayList<String> BID_INDEX;
    /**
     * isN is true while keypad key N is toggled on and shown green. CALC_KEYPAD adds a pick only
     * for keys whose flag is true, then clears them all.
     */
    boolean is0, is1, is2, is3, is4, is5, is6, is7, is8, is9;
    /**
     * STR_CHANGE is the selected first digit as a one-character string and starts at "0". STR_0 to
     * STR_9 are the ten pairs that SETUP_VIEW builds from it; they serve both as label text and as
     * the pick number stored in each BidModel.
     */
    String STR_CHANGE = "0", MARKET_ID, NAME, MARKET_NAME, UID, STR_0, STR_1, STR_2, STR_3, STR_4, STR_5, STR_6, STR_7, STR_8, STR_9;
    /**
     * AMOUNT mirrors the user's balance: it is read at start, refreshed in BID and lowered for
     * each submitted pick. MIN is the smallest number of points allowed per pick, loaded from the
     * settings node or defaulting to 10.
     */
    double AMOUNT = 0, MIN = 0;
    int COUNT = 0;
    /**
     * TOTAL is the sum of the points of every pick in BID_LIST. It is kept in step by subtracting
     * a replaced pick's old points before adding the new ones.
     */
    public static double TOTAL;
    DatabaseReference ROOT;
    /**
     * OPEN_CLOSE names the session used in titles, time checks and database paths. This class sets
     * it to "OPEN" and never reassigns it.
     */
    String OPEN_CLOSE = "OPEN";
    int TIMER_COUNTER = 5;
    /**
     * True means keypad mode, with one shared amount for the toggled pairs; false means
     * fixed-number mode, with one amount per field. BTN_ADD branches on this flag.
     */
    boolean isKeypad = false;
    /**
     * The no-argument Handler binds to the thread that builds the activity, the main thread. The
     * clock runnable it posts can therefore set TXT_TIMER directly.
     */
    Handler TIMER_HANDLER = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_digit);

        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content extend under the status bar.
        // Clearing FLAG_TRANSLUCENT_STATUS and setting a transparent colour lets the layout's own
        // top show through instead of a tinted bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setWindowFlag(JodiDigitActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        init();
    }

    /**
     * Reads the market extras, binds every view, resets the shared queue, and then chains three
     * steps. SETUP_VIEW fills the pair labels for first digit "0", RETRIEVE_POINT starts the async
     * load that ends by attaching click handlers, and SET_TIMER starts the clock. Until that load
     * completes the overlay stays up and no button responds.
     */
    public void init() {
        // The back callback is registered first, so the back key goes through the queue-aware
        // handler for the whole life of the screen, including while data is still loading.
        setOnBackPressDispatcher();
        Intent intent = getIntent();
        MARKET_ID = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");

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

        // These statics outlive any single activity instance, so they are reset here. Without
        // this, a previous screen's picks and total would reappear.
        TOTAL = 0;
        BID_LIST = new ArrayList<>();
        BID_INDEX = new ArrayList<>();

        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);
        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        // With MARKET_NAME "Alpha", the title reads "Alpha (OPEN)".
        TXT_TITLE.setText(MARKET_NAME + " (" + OPEN_CLOSE + ")");
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);
        PROGRESS = findViewById(R.id.PROGRESS);
        // The overlay is shown now and hidden at the end of onClick, once the balance and minimum
        // have loaded.
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);
        TXT_TOTAL.setText("Total Points\n0");
        BTN_BACK = findViewById(R.id.BTN_BACK);
        BTN_DELETE_ALL = findViewById(R.id.BTN_DELETE_ALL);

        // The adapter is bound to BID_LIST but is not attached to LIST_GAME_ADDED here. The list
        // first shows entries when an add, a delete-all or a mode switch calls setAdapter.
        BID_ADAPTER = new JodiDigitAdapter(getApplicationContext(), BID_LIST);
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

        // Every read and write in this screen goes through this root reference, built from the URL
        // that AppConstant supplies.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        SharedPreferences DB = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        // UID keys every user path below, including the balance node that each pick debits.
        UID = DB.getString("USERNAME", "");
        // The clock text is set once here so it is filled during the first second, before
        // SET_TIMER's first tick.
        TXT_TIMER.setText(AppConstant.TIME_HH_MM_SS());

        // The screen starts in fixed-number mode, which matches isKeypad's initial value of false.
        CARD_KEYPAD.setVisibility(View.GONE);
        CARD_LISTVIEW.setVisibility(View.VISIBLE);

        // SETUP_VIEW has to run before any add, because STR_0 to STR_9 are null until it fills
        // them.
        SETUP_VIEW();
        RETRIEVE_POINT();
        SET_TIMER();
    }

    /**
     * Reads the user node once, shows and stores the balance, keeps the name for bid records, and
     * then hands off to RETRIEVE_MIN_BID. If the read is cancelled the screen closes, so the rest
     * of the start-up chain never runs.
     */
    public void RETRIEVE_POINT() {
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                TXT_AMOUNT.setText(snapshot.child("AMOUNT").getValue().toString());
                // The displayed text and the parsed double come from the same child: a stored 250
                // shows as "250" and sets AMOUNT to 250.0.
                AMOUNT = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());
                NAME = snapshot.child("NAME").getValue().toString();
                // This call sits inside the callback so the minimum is requested only after AMOUNT
                // and NAME exist.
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
     * Loads the minimum points per pick and then attaches the click handlers. Both the success
     * path and the cancelled path end in onClick, so the screen becomes usable even when the
     * setting cannot be read.
     */
    public void RETRIEVE_MIN_BID() {
        ROOT.child("ADMIN").child("GENERAL SETTINGS").child("BID_RATE").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // A stored 20 sets MIN to 20.0. When the node is absent, MIN falls back to 10,
                    // and CALC_MID then rejects an entry of 9.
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
     * Attaches every button handler in one pass, then hides the overlay. It runs once per screen,
     * at the end of the load chain. The ten first-digit handlers share one pattern, and so do the
     * ten keypad toggles.
     */
    public void onClick() {
        BTN_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the digit that is already selected does nothing. Otherwise, if any
                // amount field has text or any keypad key is on, a dialog asks first, because
                // SETUP_VIEW clears those inputs; with nothing entered, the change applies at
                // once. Picks already in BID_LIST stay, so the queue can mix pairs from several
                // first digits.
                if (!STR_CHANGE.equals("0")) {
                    // This condition is true when at least one of the ten fields is non-empty or
                    // at least one of the ten keys is on. For example, "50" typed in ET_3 alone is
                    // enough to show the dialog.
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                        CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        CONFIRM_DIALOG.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

                        CardView BTN_CANCEL = CONFIRM_DIALOG.findViewById(R.id.BTN_CANCEL);
                        // This local BTN_CONFIRM is the dialog's button and hides the activity's
                        // submit button of the same name inside this block.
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
                                // STR_CHANGE is set first so that UPDATE_VIEW highlights the new
                                // digit and SETUP_VIEW rebuilds the pairs from it.
                                STR_CHANGE = "0";
                                UPDATE_VIEW();
                                SETUP_VIEW();
                                CONFIRM_DIALOG.dismiss();
                            }
                        });
                        CONFIRM_DIALOG.show();
                    } else {
                        STR_CHANGE = "0";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the "0" button, using first digit "1", so confirming relabels the
                // pairs "10" to "19".
                if (!STR_CHANGE.equals("1")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "1";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow using first digit "2"; the pairs become "20" to "29".
                if (!STR_CHANGE.equals("2")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "2";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow using first digit "3"; the pairs become "30" to "39".
                if (!STR_CHANGE.equals("3")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "3";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow using first digit "4"; the pairs become "40" to "49".
                if (!STR_CHANGE.equals("4")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "4";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow using first digit "5"; the pairs become "50" to "59".
                if (!STR_CHANGE.equals("5")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "5";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow using first digit "6"; the pairs become "60" to "69".
                if (!STR_CHANGE.equals("6")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "6";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow using first digit "7"; the pairs become "70" to "79".
                if (!STR_CHANGE.equals("7")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "7";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow using first digit "8"; the pairs become "80" to "89".
                if (!STR_CHANGE.equals("8")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "8";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        BTN_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow using first digit "9"; the pairs become "90" to "99".
                if (!STR_CHANGE.equals("9")) {
                    if (!(ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                            ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                            ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                            ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                            ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                            !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9)) {
                        Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                        CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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
                    } else {
                        STR_CHANGE = "9";
                        UPDATE_VIEW();
                        SETUP_VIEW();
                    }
                }
            }
        });

        // The mode flag chooses the input source. Both paths merge into the same BID_LIST,
        // BID_INDEX and TOTAL.
        BTN_ADD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeypad) CALC_KEYPAD();
                else CALC_MID();
            }
        });

        // Shows the overlay and reads the market's OPEN and CLOSE times fresh on every press, so a
        // change to the market times applies without reopening the screen.
        BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PROGRESS.setVisibility(View.VISIBLE);
                ROOT.child("GAMES").child(MARKET_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Both values are parsed as epoch milliseconds; isBeforeAfter uses only
                        // their hour and minute.
                        long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                        long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());
                        // isBeforeAfter returns true once today's cutoff for the session has
                        // passed, so BID runs only before that time.
                        if (!isBeforeAfter(OPEN_TIME, CLOSE_TIME)) BID();
                        else
                            Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                        // The overlay is hidden right away even when BID goes on, because BID
                        // works through its own dialogs from here.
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
                // Going through the dispatcher makes the on-screen arrow and the system back key
                // share the same exit check.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Discards the whole queue by giving both lists fresh instances, builds a new adapter on
        // the new list and attaches it. It then registers an observer so the totals repaint
        // whenever that adapter reports a change.
        BTN_DELETE_ALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TOTAL = 0;
                BID_LIST = new ArrayList<>();
                BID_INDEX = new ArrayList<>();
                BID_ADAPTER = new JodiDigitAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                // The observer reads the current TOTAL and BID_LIST size each time
                // notifyDataSetChanged is called on this adapter, as CALC_MID and CALC_KEYPAD do
                // when they replace a pick.
                BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        TXT_TOTAL.setText("Total Points\n" + TOTAL);
                        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                    }
                });
            }
        });

        // Switching wipes all inputs and the whole queue, since both modes share BID_LIST. When
        // nothing is entered and the queue is empty, it switches at once; otherwise the same
        // wipe-and-switch runs only after the user confirms.
        BTN_MODE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the digit buttons, this check also requires an empty BID_LIST, so a
                // single queued pick is enough to bring up the dialog.
                if (ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                        ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                        ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                        ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                        ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                        !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9 && BID_LIST.size() == 0) {
                    TOTAL = 0;
                    BID_LIST = new ArrayList<>();
                    BID_INDEX = new ArrayList<>();
                    // Turns every toggled key off and repaints it, so no selection survives the
                    // switch.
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
                    TXT_TOTAL.setText("Total : " + TOTAL + " Points");
                    BID_ADAPTER = new JodiDigitAdapter(getApplicationContext(), BID_LIST);
                    LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                    BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            TXT_TOTAL.setText("Total : " + TOTAL + " Points");
                        }
                    });

                    // The flag and both panels flip together. Going from fixed-number mode to
                    // keypad shows CARD_KEYPAD with the label "Fix Amount Mode", and the reverse
                    // restores the list panel.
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
                    Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
                    CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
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

                    BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs the same reset as the direct path above, plus the number count,
                            // but only after the user confirms.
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
                            TXT_TOTAL.setText("Total : " + TOTAL + " Points");
                            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                            BID_ADAPTER = new JodiDigitAdapter(getApplicationContext(), BID_LIST);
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
                            CONFIRM_DIALOG.dismiss();
                        }
                    });
                    CONFIRM_DIALOG.show();
                }
            }
        });

        BTN_KEY_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each keypad key flips its own flag and is painted green when on and white when
                // off, so two taps return it to off. Keys stay on until CALC_KEYPAD, a digit
                // change or a mode switch resets them.
                is0 = !is0;
                if (is0)
                    BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is1 = !is1;
                if (is1)
                    BTN_KEY_1.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_1.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is2 = !is2;
                if (is2)
                    BTN_KEY_2.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_2.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is3 = !is3;
                if (is3)
                    BTN_KEY_3.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_3.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is4 = !is4;
                if (is4)
                    BTN_KEY_4.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_4.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is5 = !is5;
                if (is5)
                    BTN_KEY_5.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_5.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is6 = !is6;
                if (is6)
                    BTN_KEY_6.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_6.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is7 = !is7;
                if (is7)
                    BTN_KEY_7.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_7.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is8 = !is8;
                if (is8)
                    BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });

        BTN_KEY_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is9 = !is9;
                if (is9)
                    BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));

                else BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
            }
        });
        // The overlay is hidden only here, after every handler is attached, so the first button
        // the user can reach already responds.
        PROGRESS.setVisibility(View.GONE);
    }

    /**
     * Paints all ten first-digit buttons white, then paints the selected one green. The final else
     * covers "9" and any other value, so one button is always green afterwards.
     */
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
        } else {
            BTN_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
        }
    }

    /**
     * Empties every input, rebuilds the ten pair strings from STR_CHANGE, writes them to both
     * label sets and clears the keypad toggles. It must run whenever STR_CHANGE changes, because
     * the add methods use STR_0 to STR_9 as pick numbers.
     */
    public void SETUP_VIEW() {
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

        // String plus int concatenates, so with STR_CHANGE "3", STR_0 is "30" and STR_7 is "37".
        // With "0" the pairs are "00" to "09", keeping the leading zero.
        STR_0 = STR_CHANGE + 0;
        STR_1 = STR_CHANGE + 1;
        STR_2 = STR_CHANGE + 2;
        STR_3 = STR_CHANGE + 3;
        STR_4 = STR_CHANGE + 4;
        STR_5 = STR_CHANGE + 5;
        STR_6 = STR_CHANGE + 6;
        STR_7 = STR_CHANGE + 7;
        STR_8 = STR_CHANGE + 8;
        STR_9 = STR_CHANGE + 9;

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

        ET_KEYPAD.setText("");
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

        SET_BACK_KEYPAD();
    }

    /**
     * Reads all ten fields, then handles them in order 0 to 9, skipping any field left empty. A
     * filled field must reach MIN and stay within MAX_BID_DIGIT_LIMIT characters; the first field
     * that fails shows a message and returns. Fields before it have already been merged into
     * BID_LIST and TOTAL by then, while the adapter rebuild and the clearing at the end do not
     * run.
     */
    public void CALC_MID() {
        String S0 = ET_0.getText().toString(),
                S1 = ET_1.getText().toString(),
                S2 = ET_2.getText().toString(),
                S3 = ET_3.getText().toString(),
                S4 = ET_4.getText().toString(),
                S5 = ET_5.getText().toString(),
                S6 = ET_6.getText().toString(),
                S7 = ET_7.getText().toString(),
                S8 = ET_8.getText().toString(),
                S9 = ET_9.getText().toString();

        if (!S0.equals("")) {
            // The minimum is checked before the length. With MIN at 10, "5" fails here, and the
            // length test counts characters, so "100.5" counts as five.
            if (Double.parseDouble(S0) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S0.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
            // A pair already in the queue is replaced in place, never added twice. Example: TOTAL
            // is 50 with "37" at 20 points; entering 30 for "37" subtracts 20 and adds 30, giving
            // 60, and the list still holds one "37" entry.
            if (BID_INDEX.contains(STR_0)) {
                int i = BID_INDEX.indexOf(STR_0);
                // This local AMOUNT hides the balance field of the same name; it holds only the
                // replaced pick's old points.
                double AMOUNT = BID_LIST.get(i).getPOINTS();
                TOTAL -= AMOUNT;
                TOTAL += Double.parseDouble(S0);
                BID_LIST.set(i, new BidModel(STR_0, Double.parseDouble(S0)));
                // This notify goes to the adapter built by the previous add, whose observer
                // repaints the totals.
                BID_ADAPTER.notifyDataSetChanged();
            } else {
                // A new pair is appended to both lists together, which keeps each BID_INDEX
                // position equal to the matching BID_LIST position.
                TOTAL += Double.parseDouble(S0);
                BID_INDEX.add(STR_0);
                BID_LIST.add(new BidModel(STR_0, Double.parseDouble(S0)));
            }
        }

        // Same validate-and-merge steps for pair STR_1. A failure here returns after ET_0's entry,
        // if any, has already been merged.
        if (!S1.equals("")) {
            if (Double.parseDouble(S1) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S1.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }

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

        // Same steps for pair STR_2; a rejection stops before fields 3 to 9 are read.
        if (!S2.equals("")) {
            if (Double.parseDouble(S2) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S2.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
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

        // Same steps for pair STR_3.
        if (!S3.equals("")) {
            if (Double.parseDouble(S3) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S3.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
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

        // Same steps for pair STR_4.
        if (!S4.equals("")) {
            if (Double.parseDouble(S4) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S4.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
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

        // Same steps for pair STR_5.
        if (!S5.equals("")) {
            if (Double.parseDouble(S5) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S5.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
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

        // Same steps for pair STR_6.
        if (!S6.equals("")) {
            if (Double.parseDouble(S6) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S6.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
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

        // Same steps for pair STR_7.
        if (!S7.equals("")) {
            if (Double.parseDouble(S7) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S7.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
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

        // Same steps for pair STR_8.
        if (!S8.equals("")) {
            if (Double.parseDouble(S8) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S8.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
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

        // Same steps for pair STR_9, the last field; reaching its end means every filled field
        // passed.
        if (!S9.equals("")) {
            if (Double.parseDouble(S9) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            }
            if (S9.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            }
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

        // A fresh adapter is built and attached so that newly appended picks appear, not only
        // replaced ones. The totals are then repainted; TOTAL is a double, so 60 shows as "Total
        // Points\n60.0".
        BID_ADAPTER = new JodiDigitAdapter(getApplicationContext(), BID_LIST);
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

        // Fields are cleared only after all ten have been merged, so an early return leaves the
        // user's text in place to correct.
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

    }

    /**
     * Re-reads the live balance before anything is sent, so a balance changed elsewhere is taken
     * into account. It refuses when TOTAL exceeds the balance or when the queue is empty;
     * otherwise it asks for confirmation before SHOW_DIALOG starts the submission.
     */
    public void BID() {
        COUNT = 0;

        ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                AMOUNT = Double.parseDouble(snapshot.getValue().toString());

                new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

                // The check is strict: a TOTAL of 200 against a balance of 200 passes, while 200.5
                // fails. An empty queue has TOTAL 0, so it reaches the next branch unless the
                // balance is below zero.
                if (TOTAL > AMOUNT) {
                    Toast.makeText(getApplicationContext(), "Low Balance", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else if (BID_LIST.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else {
                    Dialog CONFIRM_DIALOG = new Dialog(JodiDigitActivity.this);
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

                    BTN_CONFIRM.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm dialog is dismissed before the non-cancelable progress
                            // dialog opens.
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
     * Builds a dialog the user cannot dismiss, fills it with the counts and balances, and starts
     * the submission through BID_TIMER. The dialog closes from BID_NUMBERS, either when the queue
     * empties or when a write fails. Example: 3 picks totalling 60 with a balance of 200 show "3
     * Bids", "60.0 Points", "200.0 Points" and "140.0 Points".
     */
    public void SHOW_DIALOG() {
        BID_DIALOG = new Dialog(this);
        BID_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BID_DIALOG.setCancelable(false);
        BID_DIALOG.setContentView(R.layout.bid_confrim_dialog);
        BID_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView TXT_TIME = BID_DIALOG.findViewById(R.id.TXT_TIMER),
                TXT_BID = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID),
                TXT_BID_AMOUNT = BID_DIALOG.findViewById(R.id.TXT_TOTAL_BID_AMOUNT),
                TXT_BALANCE_BEFORE = BID_DIALOG.findViewById(R.id.TXT_BALANCE_BEFORE),
                TXT_BALANCE_AFTER = BID_DIALOG.findViewById(R.id.TXT_BALANCE_AFTER);
        // This local PROGRESS is the dialog's overlay and hides the activity field of the same
        // name only inside this method; BID_TIMER receives it as a parameter.
        ConstraintLayout PROGRESS = BID_DIALOG.findViewById(R.id.PROGRESS);

        TXT_BID.setText(BID_LIST.size() + " Bids");
        TXT_BID_AMOUNT.setText(TOTAL + " Points");
        TXT_BALANCE_BEFORE.setText(AMOUNT + " Points");
        TXT_BALANCE_AFTER.setText((AMOUNT - TOTAL) + " Points");

        TIMER_COUNTER = 5;
        BID_TIMER(TXT_TIME, PROGRESS);
        BID_DIALOG.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();
    }

    /**
     * Marks the stage "NA", snapshots the queue, and opens BidProcessActivity with the queue as an
     * extra. After one second it shows the dialog's overlay and starts BID_NUMBERS. The snapshot
     * has to be taken before any pick is removed, because BID_NUMBERS compares the shrinking list
     * against it.
     */
    public void BID_TIMER(TextView TXT_TIME, ConstraintLayout PROGRESS) {
        SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
        // BID_STAGE moves from "NA" here to "HALF" and then "FULL" in BID_NUMBERS, all in the same
        // preferences file that holds USERNAME.
        preferences.edit().putString("BID_STAGE", "NA").apply();

        BID_LIST_CLONE = new ArrayList<>(BID_LIST);
        Intent BID_SHOW_ACTIVITY = new Intent(getApplicationContext(), BidProcessActivity.class);
        BID_SHOW_ACTIVITY.putExtra("BID_INFO", MARKET_NAME + " - (" + OPEN_CLOSE + ")");
        // An ArrayList goes through the Serializable overload of putExtra.
        BID_SHOW_ACTIVITY.putExtra("BID_LIST", BID_LIST);
        startActivity(BID_SHOW_ACTIVITY);
        Handler handler = new Handler();
        // The runnable runs on the main thread, because this Handler is created there, so it can
        // change views directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PROGRESS.setVisibility(View.VISIBLE);
                BID_NUMBERS();
            }
        }, 1000);
    }

    /**
     * Submits the head of BID_LIST and calls itself again from that write's completion callback,
     * so picks go out strictly one after another, each after the previous record is confirmed. An
     * empty list marks the stage "FULL", closes the dialog and leaves through the back dispatcher,
     * which finishes directly because the queue is empty.
     */
    public void BID_NUMBERS() {
        if (BID_LIST.isEmpty()) {
            SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
            preferences.edit().putString("BID_STAGE", "FULL").apply();
            BID_LIST = new ArrayList<>();
            // This PROGRESS is the activity's overlay, not the dialog's one shown in BID_TIMER;
            // the dialog's overlay goes away with the dialog dismissed next.
            PROGRESS.setVisibility(View.GONE);
            BID_DIALOG.dismiss();
            Toast.makeText(getApplicationContext(), "Bid Successfully", Toast.LENGTH_SHORT).show();
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            // Integer division applies here: with 5 picks snapshotted, 5 / 2 is 2, so the stage
            // becomes "HALF" once 2 or fewer remain, and that write repeats for every later pick.
            if (BID_LIST.size() <= BID_LIST_CLONE.size() / 2) {
                SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);
                preferences.edit().putString("BID_STAGE", "HALF").apply();
            }
            BidModel bid = BID_LIST.get(0);
            // TIME, in epoch milliseconds, becomes the record key in both user transaction paths.
            long TIME = System.currentTimeMillis();
            // date is the readable timestamp saved inside the record. DATE, in year/month/day
            // form, keys the date-wise paths, and because child() treats slashes as separators it
            // creates nested year, month and day nodes.
            String date = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date()),
                    DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

            // The same map is written to both the all-time and the date-wise user records, so both
            // hold identical fields for this pick.
            HashMap<String, Object> map = new HashMap<>();
            map.put("UID", UID);
            map.put("NAME", NAME);
            map.put("NUMBER", bid.getNUMBER());
            map.put("POINTS", bid.getPOINTS());
            map.put("MARKET_NAME", MARKET_NAME);
            map.put("DATE", date);
            map.put("TYPE", "Jodi Digit");
            map.put("OPEN_CLOSE", OPEN_CLOSE);
            // PREVIOUS_POINTS records the balance before this pick. With AMOUNT at 100 and picks
            // of 20 then 30, the first record stores 100 and the second stores 80.
            map.put("PREVIOUS_POINTS", AMOUNT);
            map.put("GAME", "Jodi Digit");

            // ServerValue.increment adds on the server, so changes made to the balance elsewhere
            // are combined rather than overwritten; the local AMOUNT is then lowered to match.
            ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-bid.getPOINTS()));
            AMOUNT -= bid.getPOINTS();

            // The session decides which per-market played counters are raised, both the all-time
            // one and today's. The market-wide totals below are raised for every pick either way.
            if (OPEN_CLOSE.equals("OPEN")) {
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            } else {
                ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
                ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            }

            ROOT.child("ANALYTICS").child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));

            // Sets a true flag for this date, user, market, session and game type; repeated picks
            // write the same flag again.
            ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE).child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("Jodi Digit").setValue(true);
            // Per-number totals are keyed on the pick number, such as "37", and hold both the
            // overall points and each user's share.
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child("Jodi Digit").child(bid.getNUMBER()).child("POINTS").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child("Jodi Digit").child(bid.getNUMBER()).child("USERS").child(UID).setValue(ServerValue.increment(bid.getPOINTS()));
            // Only the date-wise write that follows drives the next step; this all-time write's
            // result is not checked.
            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("TOTAL").child(MARKET_ID).child(TIME + "").updateChildren(map);

            ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE").child(DATE).child(MARKET_ID).child(TIME + "").updateChildren(map)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // On an unsuccessful write, the debit is reversed both on the server
                            // and locally, and the chain stops with the pick still at the head of
                            // BID_LIST. The onFailure listener also fires for the same task,
                            // showing the message and closing the dialog.
                            if (!task.isSuccessful()) {
                                ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(bid.getPOINTS()));
                                AMOUNT = AMOUNT + bid.getPOINTS();
                                return;
                            }
                            // The head is removed only after a successful write, so each recursion
                            // submits the next pick.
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
    }

    /**
     * Re-posts itself every second to refresh the clock; the chain keeps running until onDestroy
     * removes all callbacks from TIMER_HANDLER.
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
        // Without this, the runnable would keep posting after the screen closes and would keep a
        // reference to the activity.
        TIMER_HANDLER.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Applies one amount to every toggled pair. The amount is validated once, and empty text, a
     * value below MIN or more than MAX_BID_DIGIT_LIMIT characters stops with a message before
     * anything changes. Each toggled pair is then merged as in CALC_MID. Example: 10 points with
     * keys 2 and 5 on and first digit 3 queues "32" and "35" and raises TOTAL by 20.
     */
    public void CALC_KEYPAD() {
        if (ET_KEYPAD.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }

        // Double.parseDouble ignores leading and trailing whitespace, so the untrimmed text parses
        // to the same value as the trimmed text checked above.
        double POINTS = Double.parseDouble(ET_KEYPAD.getText().toString());

        if (POINTS < MIN) {
            Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
            return;
        }

        // Length is measured on the trimmed text, so " 500 " counts as three characters.
        if (ET_KEYPAD.getText().toString().trim().length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
            Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
            return;
        }

        // If no key is on, no branch runs, but the totals, adapter and key reset below still run
        // and leave the queue as it was.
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

        // Same merge for pair STR_1; replacing an existing "x1" pick swaps its old points for
        // POINTS in TOTAL.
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

        // TOTAL and the count are repainted before the new adapter is attached; its observer then
        // keeps them current on later notifies.
        TXT_TOTAL.setText("Total Points\n" + TOTAL);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
        BID_ADAPTER = new JodiDigitAdapter(getApplicationContext(), BID_LIST);
        LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
        BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
            }
        });

        // Keys are reset after adding, so the next amount starts with nothing selected. This
        // repeats what SET_BACK_KEYPAD does.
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
     * Turns every keypad toggle off and paints each key white. SETUP_VIEW and the mode switch call
     * it so that no selection carries into a new first digit or mode.
     */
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
     * Builds today's date with the hour and minute of the session's stored time and returns true
     * once now is after it. For OPEN it uses the open time, otherwise the close time. Example: an
     * open time of 14:30 gives false at 14:29 and true at 14:31, whatever day the stored timestamp
     * fell on.
     */
    public boolean isBeforeAfter(long OPEN, long CLOSE) {
        Calendar now = Calendar.getInstance();
        if (OPEN_CLOSE.equals("OPEN")) {
            Calendar openHour = Calendar.getInstance();
            // "kk" yields 1 to 24, so a midnight time formats as 24, and the default lenient
            // Calendar carries hour 24 into 00 of the next day. Both formats use the device's
            // default time zone.
            openHour.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(OPEN))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(OPEN))), 0);
            return now.after(openHour);
        } else {
            Calendar closedHour = Calendar.getInstance();
            closedHour.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                    Integer.parseInt(new SimpleDateFormat("kk", new Locale("EN")).format(new Date(CLOSE))),
                    Integer.parseInt(new SimpleDateFormat("mm", new Locale("EN")).format(new Date(CLOSE))), 0);
            return now.after(closedHour);
        }
    }

    /**
     * Sets or clears the given flag bits on the window and reapplies the attributes. Clearing ANDs
     * with the complement, so flags 0x0C with bits 0x04 turned off become 0x08, and other flags
     * are left untouched.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();

        if (on) winParams.flags |= bits;
        else winParams.flags &= ~bits;

        win.setAttributes(winParams);
    }

    /**
     * Back with an empty queue clears state and finishes at once; with picks queued, the user must
     * confirm an exit dialog, and confirming discards the picks. BID_NUMBERS relies on the
     * empty-queue path to close the screen after a full submission.
     */
    private void setOnBackPressDispatcher() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (BID_LIST.isEmpty()) {
                    BID_ADAPTER.clear();
                    BID_LIST.clear();
                    // TOTAL is static and would otherwise carry into the next screen; init also
                    // resets it when a screen opens.
                    TOTAL = 0;
                    finish();
                } else {
                    Dialog EXIT_DIALOG = new Dialog(JodiDigitActivity.this);
                    EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    EXIT_DIALOG.setContentView(R.layout.exit_dialog);
                    EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    EXIT_DIALOG.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

                    CardView BTN_CANCEL = EXIT_DIALOG.findViewById(R.id.BTN_CANCEL),
                            BTN_EXIT = EXIT_DIALOG.findViewById(R.id.BTN_EXIT);
                    BTN_CANCEL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EXIT_DIALOG.dismiss();
                        }
                    });

                    BTN_EXIT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming exit drops the queued picks without submitting any of
                            // them.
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
