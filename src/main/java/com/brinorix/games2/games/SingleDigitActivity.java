/*
 * Builds and submits bets on the single digits 0 to 9 for one market session, storing every bid in
 * the Firebase Realtime Database. Start-up runs as a chain: it reads the user's balance and name,
 * then the minimum bid, and only then attaches the button listeners, so no button reacts until
 * both reads have returned. Bids are entered in one of two modes, either an amount typed per digit
 * or one amount applied to toggled digit keys, and each Add rebuilds BID_LIST and TOTAL from
 * scratch. Confirm checks the session deadline and re-reads the balance, then opens
 * BidProcessActivity and writes the bids one after another, removing each from the front of
 * BID_LIST once its transaction record is stored. The list, its snapshot, the adapter and the
 * total are public static fields, and submission progress is published in the "BID_STAGE"
 * preference as NA, HALF and then FULL.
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
import android.view.ViewGroup;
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
import com.brinorix.games2.game_adapter.SingleDigitAdapter;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SingleDigitActivity extends AppCompatActivity {
    /**
     * Only one of these two cards is visible at a time: the list card in per-digit mode and the
     * keypad card when isKeypad is true.
     */
    ConstraintLayout CARD_LISTVIEW, CARD_KEYPAD;
    /**
     * AMOUNT is the user's balance as last read from the database, lowered locally as each bid is
     * written. MIN is the smallest allowed points per digit, taken from BID_RATE or set to 10 when
     * that value is missing or unreadable.
     */
    double AMOUNT = 0, MIN = 0;
    int COUNT = 0;
    /**
     * ET_0 to ET_9 hold the amount for the matching digit in per-digit mode, and ET_KEYPAD holds
     * the single amount used in keypad mode.
     */
    EditText ET_0, ET_1, ET_2, ET_3, ET_4, ET_5, ET_6, ET_7, ET_8, ET_9, ET_KEYPAD;
    /**
     * The "OPEN" default is replaced in init by the intent extra. The value selects the analytics
     * branch in BID_NUMBERS and the deadline in isBeforeAfter.
     */
    String OPEN_CLOSE = "OPEN", UID;
    DatabaseReference ROOT;
    /**
     * BID_LIST is replaced by a new list on every Add, mode switch and delete-all, and BID_NUMBERS
     * empties it from the front while submitting. BID_LIST_CLONE is a copy taken when submission
     * starts and serves as the fixed reference size for the halfway check.
     */
    public static ArrayList<BidModel> BID_LIST, BID_LIST_CLONE;
    /**
     * A new adapter is built every time BID_LIST is replaced, because each adapter is built over
     * the list reference it was given.
     */
    public static SingleDigitAdapter BID_ADAPTER;
    ListView LIST_GAME_ADDED;
    String MARKET_ID, MARKET_NAME, NAME;
    TextView TXT_TITLE, TXT_AMOUNT, TXT_TOTAL, TXT_TIMER, TXT_MODE;
    ImageView BTN_BACK;
    CardView BTN_ADD, BTN_CONFIRM, BTN_DELETE_ALL, BTN_MODE, BTN_KEY_0, BTN_KEY_1, BTN_KEY_2, BTN_KEY_3,
            BTN_KEY_4, BTN_KEY_5, BTN_KEY_6, BTN_KEY_7, BTN_KEY_8, BTN_KEY_9;
    /**
     * Sum of the points in BID_LIST. Because the field is static it outlives this activity, so the
     * exit paths reset it to 0.
     */
    public static double TOTAL = 0;
    ConstraintLayout PROGRESS;
    /**
     * isConfirmed is set on the first Confirm tap and is never cleared here, so confirming works
     * once per activity instance. is0 to is9 record which digit keys are toggled on in keypad
     * mode.
     */
    boolean isConfirmed = false, is0, is1, is2, is3, is4, is5, is6, is7, is8, is9;
    /**
     * Summary dialog shown during submission. It cannot be cancelled, and BID_NUMBERS dismisses it
     * when the bids finish or a write fails.
     */
    Dialog BID_DIALOG;
    TextView TXT_TOTAL_NUMBER;
    int TIMER_COUNTER = 5;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so the
     * clock updates run on the UI thread. onDestroy removes its pending callbacks.
     */
    Handler TIMER_HANDLER = new Handler();
    /**
     * false means per-digit mode ("Fix Number Mode"); true means keypad mode ("Fix Amount Mode").
     */
    boolean isKeypad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_digit);
        // Lays the content out behind the status bar. The translucent-status flag is cleared next
        // because setStatusBarColor has no effect while that flag is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        init();
    }

    /**
     * Reads the market extras, binds every view, and starts the loading chain with the progress
     * overlay visible; onClick hides the overlay once the listeners are attached.
     */
    public void init() {
        // Registered first so that both the system back action and BTN_BACK go through the custom
        // callback below.
        setOnBackPressDispatcher();
        Intent intent = getIntent();
        MARKET_ID = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");
        OPEN_CLOSE = intent.getStringExtra("OPEN_CLOSE");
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
        // Created before the adapter at the SingleDigitAdapter call so that the adapter wraps this
        // list and the back callback always has a non-null list.
        BID_LIST = new ArrayList<>();
        BTN_ADD = findViewById(R.id.BTN_ADD);
        BTN_CONFIRM = findViewById(R.id.BTN_CONFIRM);
        LIST_GAME_ADDED = findViewById(R.id.LIST_GAMES_ADDED);
        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        // For example, a market named "Kalyan" in the open session gives the title "Kalyan
        // (OPEN)".
        TXT_TITLE.setText(MARKET_NAME + " (" + OPEN_CLOSE + ")");
        TXT_AMOUNT = findViewById(R.id.TXT_AMOUNT);
        PROGRESS = findViewById(R.id.PROGRESS);
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_TOTAL = findViewById(R.id.TXT_TOTAL);
        TXT_TOTAL.setText("Total Points\n" + 0);
        BTN_BACK = findViewById(R.id.BTN_BACK);
        BTN_DELETE_ALL = findViewById(R.id.BTN_DELETE_ALL);
        // The adapter is built here but not attached to LIST_GAME_ADDED; the list view is first
        // given an adapter by Add, delete-all or a mode switch.
        BID_ADAPTER = new SingleDigitAdapter(getApplicationContext(), BID_LIST);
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
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // The stored username is used as the user's key under USERS and USERS TRANSACTION in every
        // read and write.
        UID = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).getString("USERNAME", "");
        // Shows the clock at once, since SET_TIMER's first refresh comes one second later.
        TXT_TIMER.setText(AppConstant.TIME_HH_MM_SS());

        // Every instance starts in per-digit mode, which matches isKeypad being false.
        CARD_KEYPAD.setVisibility(View.GONE);
        CARD_LISTVIEW.setVisibility(View.VISIBLE);

        // RETRIEVE_POINT leads to RETRIEVE_MIN_BID and then onClick, each step waiting for the
        // previous read.
        RETRIEVE_POINT();
        SET_TIMER();
    }


    /**
     * Reads the user's record once. On success it fills the balance label, AMOUNT and NAME, then
     * continues the start-up chain. A cancelled read shows a toast and closes the activity.
     */
    public void RETRIEVE_POINT() {
        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The label shows the stored value as text, and the next line parses that same
                // value into AMOUNT.
                TXT_AMOUNT.setText(snapshot.child("AMOUNT").getValue().toString());
                AMOUNT = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());
                NAME = snapshot.child("NAME").getValue().toString();
                // Chained inside the callback so that the minimum bid is read only after the
                // balance has arrived.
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
     * Reads the minimum bid from the admin settings. Both a missing value and a cancelled read
     * fall back to 10, and every path ends in onClick, so the screen becomes usable even without
     * the setting.
     */
    public void RETRIEVE_MIN_BID() {
        ROOT.child("ADMIN").child("GENERAL SETTINGS")
                .child("BID_RATE").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Parsing through toString() accepts either a stored number or a
                            // numeric string.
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
     * Attaches all listeners and then hides the start-up overlay. Only RETRIEVE_MIN_BID calls it,
     * once per activity.
     */
    public void onClick() {
        // Add builds the list from whichever input mode is showing.
        BTN_ADD.setOnClickListener(v -> {
            if(isKeypad) {
                CALC_KEYPAD();
            } else {
                CALC_MID();
            }
        });

        BTN_CONFIRM.setOnClickListener(v -> {
            // The latch is set before the market read and is not reset when the deadline or
            // balance check rejects the bid, so any later tap only shows the restart toast.
            if (isConfirmed) {
                Toast.makeText(this, "Please restart activity", Toast.LENGTH_SHORT).show();
            } else {
                isConfirmed = true;
                PROGRESS.setVisibility(View.VISIBLE);
                // The market's OPEN and CLOSE children are parsed as epoch milliseconds and passed
                // to isBeforeAfter.
                ROOT.child("GAMES").child(MARKET_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        long OPEN_TIME = Long.parseLong(snapshot.child("OPEN").getValue().toString());
                        long CLOSE_TIME = Long.parseLong(snapshot.child("CLOSE").getValue().toString());
                        // true means the hour and minute for the current session have already
                        // passed today, so the bids are refused.
                        if (isBeforeAfter(OPEN_TIME, CLOSE_TIME)) {
                            Toast.makeText(getApplicationContext(), "Times Up! Please try after 12:00 AM", Toast.LENGTH_SHORT).show();
                        } else {
                            BID();
                        }
                        // Hidden as soon as the market read returns, even though BID goes on
                        // asynchronously; BID hides the overlay again itself on its reject paths.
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
                // Goes through the dispatcher so the custom back callback decides whether to exit
                // directly or ask first.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Empties the pending bids and rebinds a fresh adapter. The amount fields and the toggled
        // keys are left as they are, so pressing Add again rebuilds the same bids.
        BTN_DELETE_ALL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TOTAL = 0;
                BID_LIST = new ArrayList<>();
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                BID_ADAPTER = new SingleDigitAdapter(getApplicationContext(), BID_LIST);
                LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                // Whenever the adapter reports a data change, the labels are refreshed from the
                // static TOTAL and the current BID_LIST size.
                BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        TXT_TOTAL.setText("Total Points\n" + TOTAL);
                        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                    }
                });
            }
        });

        // Switches between the two input modes. If nothing is typed and no key is toggled, it
        // switches at once; otherwise a confirmation dialog comes first. Both paths clear every
        // input and every pending bid, so bids from one mode never carry into the other.
        BTN_MODE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The test compares the raw text with "", so a field that holds only spaces counts
                // as entered and causes the dialog to appear.
                if (ET_0.getText().toString().equals("") && ET_1.getText().toString().equals("") &&
                        ET_2.getText().toString().equals("") && ET_3.getText().toString().equals("") &&
                        ET_4.getText().toString().equals("") && ET_5.getText().toString().equals("") &&
                        ET_6.getText().toString().equals("") && ET_7.getText().toString().equals("") &&
                        ET_8.getText().toString().equals("") && ET_9.getText().toString().equals("") &&
                        !is0 && !is1 && !is2 && !is3 && !is4 && !is5 && !is6 && !is7 && !is8 && !is9) {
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
                    TOTAL = 0;
                    BID_LIST = new ArrayList<>();
                    // Clears the key flags and colours as well as the typed text, so a digit
                    // chosen in keypad mode is not still selected after switching back.
                    SET_BACK_KEYPAD();
                    ET_KEYPAD.setText("");
                    TXT_TOTAL.setText("Total Points\n" + TOTAL);
                    TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                    BID_ADAPTER = new SingleDigitAdapter(getApplicationContext(), BID_LIST);
                    LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                    BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            TXT_TOTAL.setText("Total Points\n" + TOTAL);
                            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                        }
                    });
                    // The label names the mode being switched to: leaving keypad mode shows "Fix
                    // Number Mode", and entering it shows "Fix Amount Mode".
                    if(isKeypad) {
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
                    // Built anew on each tap. Inside this block the local BTN_CONFIRM hides the
                    // activity's BTN_CONFIRM field.
                    Dialog CONFIRM_DIALOG = new Dialog(SingleDigitActivity.this);
                    CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    CONFIRM_DIALOG.setContentView(R.layout.change_confirm_dialog);
                    CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    CONFIRM_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                            // Performs the same reset and mode toggle as the direct path above,
                            // then closes the dialog.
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
                            TOTAL = 0;
                            BID_LIST = new ArrayList<>();
                            SET_BACK_KEYPAD();
                            ET_KEYPAD.setText("");
                            TXT_TOTAL.setText("Total Points\n" + TOTAL);
                            TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                            BID_ADAPTER = new SingleDigitAdapter(getApplicationContext(), BID_LIST);
                            LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
                            BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
                                @Override
                                public void onChanged() {
                                    TXT_TOTAL.setText("Total Points\n" + TOTAL);
                                    TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
                                }
                            });
                            if(isKeypad) {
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

        // Each digit key flips its flag and turns GREEN when selected and GLARE_WHITE when not;
        // the flags are only read when CALC_KEYPAD runs.
        BTN_KEY_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is0 = !is0;
                if(is0) {
                    BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_0.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        // Same toggle pattern as key 0, applied to digit 1.
        BTN_KEY_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is1 = !is1;
                if(is1) {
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
                if(is2) {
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
                if(is3) {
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
                if(is4) {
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
                if(is5) {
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
                if(is6) {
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
                if(is7) {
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
                if(is8) {
                    BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_8.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });

        // Same toggle pattern as key 0, applied to digit 9.
        BTN_KEY_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is9 = !is9;
                if(is9) {
                    BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GREEN));
                } else {
                    BTN_KEY_9.setCardBackgroundColor(getResources().getColor(R.color.GLARE_WHITE));
                }
            }
        });
        // Ends the loading state that init began, now that every button has a listener.
        PROGRESS.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the bids from the ten per-digit fields, checking digits 0 to 9 in order. Each
     * non-empty field must be at least MIN and no longer than MAX_BID_DIGIT_LIMIT characters. For
     * example, with MIN 10, field 0 = "50" and field 3 = "20" give [(0,50),(3,20)] and TOTAL 70.
     * If field 3 were "5", the method would show "Minimum bid limit is 10.0" and return, leaving
     * TOTAL at 50 and BID_LIST with digit 0 only, while the labels and adapter still show the
     * previous result.
     */
    public void CALC_MID() {
        TOTAL = 0;
        BID_LIST = new ArrayList<>();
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
        if (!S0.isEmpty()) {
            if(Double.parseDouble(S0) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S0.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S0);
                BID_LIST.add(new BidModel("0", Double.parseDouble(S0)));
            }
        }
        if (!S1.isEmpty()) {
            if(Double.parseDouble(S1) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S1.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S1);
                BID_LIST.add(new BidModel("1", Double.parseDouble(S1)));
            }
        }
        if (!S2.isEmpty()) {
            if(Double.parseDouble(S2) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S2.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S2);
                BID_LIST.add(new BidModel("2", Double.parseDouble(S2)));
            }
        }
        if (!S3.isEmpty()) {
            if(Double.parseDouble(S3) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S3.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S3);
                BID_LIST.add(new BidModel("3", Double.parseDouble(S3)));
            }
        }
        if (!S4.isEmpty()) {
            if(Double.parseDouble(S4) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S4.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S4);
                BID_LIST.add(new BidModel("4", Double.parseDouble(S4)));
            }
        }
        if (!S5.isEmpty()) {
            if(Double.parseDouble(S5) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S5.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S5);
                BID_LIST.add(new BidModel("5", Double.parseDouble(S5)));
            }
        }
        if (!S6.isEmpty()) {
            if(Double.parseDouble(S6) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S6.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S6);
                BID_LIST.add(new BidModel("6", Double.parseDouble(S6)));
            }
        }
        if (!S7.isEmpty()) {
            if(Double.parseDouble(S7) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S7.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S7);
                BID_LIST.add(new BidModel("7", Double.parseDouble(S7)));
            }
        }
        if (!S8.isEmpty()) {
            if(Double.parseDouble(S8) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S8.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S8);
                BID_LIST.add(new BidModel("8", Double.parseDouble(S8)));
            }
        }
        if (!S9.isEmpty()) {
            if(Double.parseDouble(S9) < MIN) {
                Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
                return;
            } else if(S9.length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
                Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
                return;
            } else {
                TOTAL += Double.parseDouble(S9);
                BID_LIST.add(new BidModel("9", Double.parseDouble(S9)));
            }
        }

        // Updates the labels and binds a new adapter, because BID_LIST was replaced by a new list
        // at the start of this method.
        TXT_TOTAL.setText("Total Points\n" + TOTAL);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
        BID_ADAPTER = new SingleDigitAdapter(getApplicationContext(), BID_LIST);
        LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
        BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
            }
        });

    }

    /**
     * Before asking for confirmation, re-reads only the balance from the server, so a balance
     * changed elsewhere is taken into account. A total equal to the balance is allowed: AMOUNT 100
     * and TOTAL 100 pass, but TOTAL 101 is refused.
     */
    public void BID() {
        COUNT = 0;
        ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                AMOUNT = Double.parseDouble(snapshot.getValue().toString());
                String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
                if (TOTAL > AMOUNT) {
                    Toast.makeText(getApplicationContext(), "Insufficient Balance", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                    return;
                } else if (BID_LIST.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No Bid to Submit", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                    return;
                }
                // Cancel only closes the dialog, and because isConfirmed stays set, the bids
                // cannot be confirmed again in this activity.
                Dialog CONFIRM_DIALOG = new Dialog(SingleDigitActivity.this);
                CONFIRM_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
                CONFIRM_DIALOG.setContentView(R.layout.confirm_dialog);
                CONFIRM_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                CONFIRM_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                        // The confirm dialog is closed before the summary dialog opens, so the two
                        // never overlap.
                        CONFIRM_DIALOG.dismiss();
                        SHOW_DIALOG();
                    }
                });
                CONFIRM_DIALOG.show();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Only a toast is shown; the caller already hid the progress overlay.
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a summary that cannot be cancelled and starts the submission. With AMOUNT 500 and
     * TOTAL 70 over 2 bids, it shows "2 Bids", "70.0 Points", a balance before of "500.0 Points"
     * and after of "430.0 Points".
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
        // This is the dialog's own overlay, which hides the activity field of the same name; it is
        // the one passed to BID_TIMER.
        ConstraintLayout PROGRESS = BID_DIALOG.findViewById(R.id.PROGRESS);

        TXT_BID.setText(BID_LIST.size() + " Bids");
        TXT_BID_AMOUNT.setText(TOTAL + " Points");
        TXT_BALANCE_BEFORE.setText(AMOUNT + " Points");
        TXT_BALANCE_AFTER.setText((AMOUNT - TOTAL) + " Points");
        TIMER_COUNTER = 5;
        // The submission is started before the dialog is shown, and the first write waits one
        // second in BID_TIMER.
        BID_TIMER(TXT_TIME, PROGRESS);
        BID_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        BID_DIALOG.show();
    }

    /**
     * Sets the stage preference to "NA", snapshots the list, opens BidProcessActivity with the
     * market label and the bids, then after 1000 ms shows the dialog's overlay and begins the
     * sequential writes.
     */
    public void BID_TIMER(TextView TXT_TIME, ConstraintLayout PROGRESS) {
        SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        preferences.edit().putString("BID_STAGE", "NA").apply();
        // A copy taken before any bid is removed, so its size stays equal to the original count
        // for the halfway check.
        BID_LIST_CLONE = new ArrayList<>(BID_LIST);
        Intent intent = new Intent(getApplicationContext(), BidProcessActivity.class);
        intent.putExtra("BID_INFO", MARKET_NAME + " - (" + OPEN_CLOSE + ")");
        // The ArrayList goes through the Serializable form of putExtra, so its BidModel elements
        // must be serializable for the activity to start.
        intent.putExtra("BID_LIST", BID_LIST);
        startActivity(intent);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // PROGRESS here is the method parameter, meaning the dialog's overlay and not the
                // activity field.
                PROGRESS.setVisibility(View.VISIBLE);
                BID_NUMBERS();
            }
        }, 1000);
    }

    /**
     * Writes BID_LIST's first bid, and when that bid's date-wise record is stored it removes the
     * bid and calls itself again, until the list is empty. Each step starts from a database
     * callback, so the call stack does not grow with the number of bids. The stage becomes HALF
     * once the remaining count is at most half the original, using integer division: with 5 bids
     * the threshold is 5/2 = 2, so HALF is written before the fourth bid; with 1 bid the threshold
     * is 0, so the stage goes from NA straight to FULL.
     */
    public void BID_NUMBERS() {
        if (BID_LIST.isEmpty()) {
            SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
            // Marks the submission as finished for any reader of the stage preference.
            preferences.edit().putString("BID_STAGE", "FULL").apply();
            // A new empty list lets the back callback take its direct-exit branch, so the back
            // call below clears the state and closes the activity.
            BID_LIST = new ArrayList<>();
            // This is the activity's overlay field, not the dialog overlay that BID_TIMER showed;
            // dismissing BID_DIALOG removes that one.
            PROGRESS.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Bid Successfully", Toast.LENGTH_SHORT).show();
            BID_DIALOG.dismiss();
            getOnBackPressedDispatcher().onBackPressed();
            return;
        } else {
            // Rechecked on every step, so once the threshold is reached "HALF" is written again
            // for each remaining bid.
            if (BID_LIST.size() <= (BID_LIST_CLONE.size() / 2)) {
                SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
                preferences.edit().putString("BID_STAGE", "HALF").apply();
            }
        }

        BidModel bid = BID_LIST.get(0);
        long TIME = System.currentTimeMillis();
        // The first format is the readable timestamp stored in the record. The slash format
        // becomes nested path segments (year, month, day) when passed to child().
        String date = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date());
        String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
        HashMap<String, Object> map = new HashMap<>();
        map.put("UID", UID);
        map.put("NAME", NAME);
        map.put("NUMBER", bid.getNUMBER());
        map.put("POINTS", bid.getPOINTS());
        map.put("MARKET_NAME", MARKET_NAME);
        map.put("DATE", date);
        map.put("TYPE", "Single Digit");
        map.put("OPEN_CLOSE", OPEN_CLOSE);
        // Records the balance before this bid. Because AMOUNT is lowered after each write, bids of
        // 50 and 20 from 500 record 500 and then 450.
        map.put("PREVIOUS_POINTS", AMOUNT);
        map.put("GAME", "Single Digit");
        // The deduction is an atomic server-side increment by the negative points, so it applies
        // to the stored balance whatever its current value is; the local AMOUNT follows it for the
        // next record.
        ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-bid.getPOINTS()));
        AMOUNT = AMOUNT - bid.getPOINTS();
        // Any value other than "OPEN" is counted under the close-session analytics.
        if (OPEN_CLOSE.equals("OPEN")) {
            // The analytics increments, the played flag and the per-number totals are not awaited;
            // only the date-wise record at the end decides whether the loop goes on.
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("OPEN_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
        } else {
            ROOT.child("ANALYTICS").child("TOTAL DATA").child("BIDING ANALYTICS").child(MARKET_ID).child("TOTAL_CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
            ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("BIDING ANALYTICS").child(MARKET_ID).child("CLOSE_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
        }
        ROOT.child("ANALYTICS").child("TOTAL DATA").child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
        ROOT.child("ANALYTICS").child("DATE WISH").child(DATE).child("MARKET ANALYTICS").child("TOTAL_AMOUNT_PLAYED").setValue(ServerValue.increment(bid.getPOINTS()));
        ROOT.child("GAME_PLAYED").child("DATE WISE").child(DATE).child(UID).child(MARKET_NAME).child(OPEN_CLOSE).child("Single Digit").setValue(true);
        // Adds the points to the day's total for this digit, and below that to this user's share
        // of the digit.
        ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child("Single Digit")
                .child(bid.getNUMBER()).child("POINTS").setValue(ServerValue.increment(bid.getPOINTS()));
        ROOT.child("TOTAL TRANSACTION").child("BIDS").child(DATE).child(MARKET_ID).child(OPEN_CLOSE).child("Single Digit")
                .child(bid.getNUMBER()).child("USERS").child(UID).setValue(ServerValue.increment(bid.getPOINTS()));
        // The all-time copy of the record is written under the same millisecond key as the
        // date-wise copy but is not awaited.
        ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("TOTAL").child(MARKET_ID).child(TIME + "").updateChildren(map);
        ROOT.child("USERS TRANSACTION").child(UID).child("BID").child("DATE WISE").child(DATE).child(MARKET_ID).child(TIME + "").updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // If the record fails, the points are credited back, AMOUNT is restored and the
                // loop stops with the bid still at the head of the list. The analytics increments
                // already sent for that bid are not undone.
                if (!task.isSuccessful()) {
                    ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(bid.getPOINTS()));
                    AMOUNT = AMOUNT + bid.getPOINTS();
                    return;
                }
                // The written bid is removed only after success, so a stopped loop leaves exactly
                // the unwritten bids in BID_LIST.
                BID_LIST.remove(0);
                BID_NUMBERS();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed task triggers both this listener and the completion listener, so the
                // refund and this cleanup both happen; the stage preference is left at NA or HALF.
                Toast.makeText(getApplicationContext(), "Failed to Bid", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
                BID_DIALOG.dismiss();
            }
        });
    }


    /**
     * Reposts itself every 1000 ms to refresh the clock, so the chain runs until onDestroy removes
     * the pending callback.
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
        // A null token removes every pending runnable on this handler, which ends the
        // self-reposting clock chain.
        TIMER_HANDLER.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Checks the keypad amount before touching the list (not empty, at least MIN, no longer than
     * MAX_BID_DIGIT_LIMIT after trimming), so a rejected entry leaves the previous bids untouched.
     * It then adds one bid of that amount for each toggled key. For example, 20 points with keys
     * 2, 5 and 7 toggled gives three bids and TOTAL 60.
     */
    public void CALC_KEYPAD() {
        if(ET_KEYPAD.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter points", Toast.LENGTH_SHORT).show();
            return;
        }
        double POINTS = Double.parseDouble(ET_KEYPAD.getText().toString());
        if(POINTS < MIN) {
            Toast.makeText(this, "Minimum bid limit is " + MIN, Toast.LENGTH_SHORT).show();
            return;
        }
        if(ET_KEYPAD.getText().toString().trim().length() > AppConstant.MAX_BID_DIGIT_LIMIT) {
            Toast.makeText(this, "Only " + AppConstant.MAX_BID_DIGIT_LIMIT + " digit numbers are allowed to bid", Toast.LENGTH_LONG).show();
            return;
        }
        // With no key toggled, the result is an empty list and a total of 0, and Confirm then
        // reports that there is no bid to submit.
        TOTAL = 0;
        BID_LIST = new ArrayList<>();
        if(is0) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("0", POINTS));
        }
        if(is1) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("1", POINTS));
        }
        if(is2) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("2", POINTS));
        }
        if(is3) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("3", POINTS));
        }
        if(is4) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("4", POINTS));
        }
        if(is5) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("5", POINTS));
        }
        if(is6) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("6", POINTS));
        }
        if(is7) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("7", POINTS));
        }
        if(is8) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("8", POINTS));
        }
        if(is9) {
            TOTAL += POINTS;
            BID_LIST.add(new BidModel("9", POINTS));
        }

        TXT_TOTAL.setText("Total Points\n" + TOTAL);
        TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
        // A new adapter is needed because BID_LIST was just replaced by a new list.
        BID_ADAPTER = new SingleDigitAdapter(getApplicationContext(), BID_LIST);
        LIST_GAME_ADDED.setAdapter(BID_ADAPTER);
        BID_ADAPTER.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TXT_TOTAL.setText("Total Points\n" + TOTAL);
                TXT_TOTAL_NUMBER.setText("Total Numbers\n" + BID_LIST.size());
            }
        });
    }

    /**
     * Turns off all ten digit keys and repaints them GLARE_WHITE, so the flags and the key colours
     * stay in step after a mode switch.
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

    // True once the current time is past today's open (or close) hour and minute of the market.
    public boolean isBeforeAfter(long OPEN, long CLOSE) {
        // Builds today's date with the hour ("kk", 1 to 24) and minute of the stored time and zero
        // seconds; the milliseconds keep the current value from getInstance, and the default time
        // zone applies. For example, a stored open time of 14:30 checked at 14:30:05 gives true. A
        // time in the midnight hour formats as 24, which the lenient Calendar moves to the next
        // day, so the check returns false for that session.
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
     * Sets or clears the given window flag bits and reapplies the attributes, because changes to
     * the LayoutParams take effect only through setAttributes.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            // ANDing with the complement clears only the requested bits and leaves the other
            // window flags unchanged.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The callback is always enabled. With no pending bids it clears the state and closes at once;
     * otherwise it asks before leaving. After a successful submission BID_LIST is empty, so that
     * exit does not ask.
     */
    private void setOnBackPressDispatcher() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (BID_LIST.isEmpty()) {
                    // TOTAL is static and outlives this instance, so it is reset here to keep a
                    // later instance from starting with a stale total.
                    BID_ADAPTER.clear();
                    BID_LIST.clear();
                    TOTAL = 0;
                    finish();
                    return;
                }
                showExitDialog();
            }
        });
    }

    /**
     * Asks before discarding pending bids. Cancel keeps them, and Exit clears the adapter, the
     * list and the static total before closing the activity.
     */
    private void showExitDialog() {
        Dialog EXIT_DIALOG = new Dialog(this);
        EXIT_DIALOG.requestWindowFeature(Window.FEATURE_NO_TITLE);
        EXIT_DIALOG.setContentView(R.layout.exit_dialog);
        EXIT_DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EXIT_DIALOG.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        CardView BTN_CANCEL = EXIT_DIALOG.findViewById(R.id.BTN_CANCEL);
        CardView BTN_EXIT = EXIT_DIALOG.findViewById(R.id.BTN_EXIT);

        BTN_CANCEL.setOnClickListener(v -> EXIT_DIALOG.dismiss());
        BTN_EXIT.setOnClickListener(v -> {
            BID_ADAPTER.clear();
            BID_LIST.clear();
            TOTAL = 0;
            finish();
        });

        EXIT_DIALOG.show();
    }
}
