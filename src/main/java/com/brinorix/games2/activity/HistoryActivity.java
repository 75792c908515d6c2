/*
 * Shows one user's bid or win records for a single market, date and session (OPEN or CLOSE), all
 * passed in the starting intent, read from Firebase Realtime Database. init reads the extras,
 * binds the views and runs the first load; the TYPE extra picks both the database subtree and
 * which of RETRIEVE_BID or RETRIEVE_WIN parses and shows the rows. The filter card and the search
 * box rerun the same loader on the same node, narrowed by orderByChild on TYPE or on NUMBER. Each
 * load swaps in a fresh LIST_BID, and a callback only draws if its own list is still current, so
 * only the newest request reaches the screen. isSearch decides whether an empty result offers the
 * clear-search button.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.BidHistoryAdapter;
import com.brinorix.games2.adapter.WinHistoryAdapter;
import com.brinorix.games2.model.MainBidModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryActivity extends AppCompatActivity {

    ImageView BTN_BACK, BTN_FILTER, BTN_CLOSE, BTN_SEARCH;
    ConstraintLayout PROGRESS, CARD_FILTER, CARD_NO;
    RadioGroup RADIO_FILTER;
    EditText ET_SEARCH;
    CardView BTN_APPLY, BTN_CLEAR_SEARCH;
    ListView LIST;
    /**
     * Rows of the latest load; replaced by each RETRIEVE_* call, and its identity marks which
     * pending callback may still update the screen.
     */
    ArrayList<MainBidModel> LIST_BID;
    TextView TXT_RECORDS, TXT_DATE, TXT_TITLE;
    DatabaseReference ROOT;
    /**
     * UID comes from shared preferences and is a path key; the other strings come from intent
     * extras, and DATE must use the yyyy/MM/dd form that SETUP_DATE parses.
     */
    String UID = "", MARKET_ID = "", MARKET_NAME = "", DATE, TYPE, OPEN_CLOSE;
    /**
     * True after a NUMBER search, false after opening the filter or clearing the search; only read
     * when a load ends with no rows.
     */
    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // The layout flags let content draw behind the status bar; clearing
        // FLAG_TRANSLUCENT_STATUS lets the transparent status bar color set next take effect.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setWindowFlag(HistoryActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    /**
     * Order matters: the extras are read before the title uses MARKET_NAME, and all views are
     * bound before onClick attaches listeners and the first load runs.
     */
    public void init() {

        Intent intent = getIntent();
        MARKET_ID = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");
        DATE = intent.getStringExtra("DATE");
        TYPE = intent.getStringExtra("TYPE");
        OPEN_CLOSE = intent.getStringExtra("OPEN_CLOSE");

        LIST_BID = new ArrayList<MainBidModel>();
        LIST = findViewById(R.id.HISTORY_LIST);
        PROGRESS = findViewById(R.id.PROGRESS);
        PROGRESS.setVisibility(View.VISIBLE);
        BTN_BACK = findViewById(R.id.BTN_BACK);
        TXT_RECORDS = findViewById(R.id.TXT_RECORDS);
        TXT_TITLE = findViewById(R.id.TXT_TITLE);
        TXT_TITLE.setText(MARKET_NAME.toUpperCase() + " (" + OPEN_CLOSE + ")");

        TXT_DATE = findViewById(R.id.TXT_DATE);
        BTN_FILTER = findViewById(R.id.BTN_FILTER);
        CARD_FILTER = findViewById(R.id.CARD_FILTER);
        BTN_CLOSE = findViewById(R.id.BTN_CLOSE);
        RADIO_FILTER = findViewById(R.id.RADIO_FILTER);
        BTN_APPLY = findViewById(R.id.BTN_APPLY);
        ET_SEARCH = findViewById(R.id.ET_SEARCH);
        BTN_SEARCH = findViewById(R.id.BTN_SEARCH);
        CARD_NO = findViewById(R.id.CARD_NO);

        BTN_CLEAR_SEARCH = findViewById(R.id.BTN_CLEAR_SEARCH);

        // The database instance is chosen by the URL from AppConstant rather than the default app
        // database.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        // The stored USERNAME value is the user key under USERS TRANSACTION; it is an empty string
        // when none was saved.
        UID = getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).getString("USERNAME", "");

        CARD_FILTER.setVisibility(View.GONE);
        CARD_NO.setVisibility(View.GONE);

        BTN_CLEAR_SEARCH.setVisibility(View.GONE);
        TXT_RECORDS.setVisibility(View.VISIBLE);

        onClick();
        SETUP_DATE();

        // The node path is USERS TRANSACTION / UID / TYPE / DATE WISE / DATE / MARKET_ID; since
        // DATE holds slashes, Firebase treats it as three nested levels.
        if (TYPE.equals("BID")) {
            RETRIEVE_BID(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID));
        } else {
            RETRIEVE_WIN(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID));
        }

    }

    /**
     * Loads bid rows from the given query, keeps only the current session's rows, and rebuilds the
     * list adapter, record count and empty-state views.
     */
    public void RETRIEVE_BID(Query QUERY) {
        PROGRESS.setVisibility(View.VISIBLE);
        // The new list becomes LIST_BID before the request is sent, so a newer call made while
        // this one is pending replaces it.
        final ArrayList<MainBidModel> CURRENT_LIST = new ArrayList<MainBidModel>();
        LIST_BID = CURRENT_LIST;
        QUERY.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A stale result is dropped, for example when a search is started before the first
                // full load returns: the earlier callback finds LIST_BID replaced and draws
                // nothing.
                if (CURRENT_LIST != LIST_BID) return;

                if (snapshot.exists()) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        // The query only filters by TYPE or NUMBER, so the session is matched here
                        // per child; an OPEN screen keeps OPEN rows, any other value keeps CLOSE
                        // rows.
                        if (OPEN_CLOSE.equals("OPEN")) {
                            if (snap.child("OPEN_CLOSE").getValue().toString().equals("OPEN")) {
                                String Game;
                                // GAME is optional on a record; when it is missing, the trimmed
                                // TYPE is used as the game label.
                                if (snap.child("GAME").exists()) {
                                    Game = snap.child("GAME").getValue().toString().trim();
                                } else {
                                    Game = snap.child("TYPE").getValue().toString().trim();
                                }
                                // Bid rows use the eight-argument model with POINTS and
                                // PREVIOUS_POINTS; values go through toString first, so numbers
                                // stored as text or as numbers both parse.
                                LIST_BID.add(new MainBidModel(snap.child("MARKET_NAME").getValue().toString(), snap.child("TYPE").getValue().toString(), snap.child("NUMBER").getValue().toString(), snap.child("OPEN_CLOSE").getValue().toString(), snap.child("DATE").getValue().toString(), Game, Double.parseDouble(snap.child("POINTS").getValue().toString()), Double.parseDouble(snap.child("PREVIOUS_POINTS").getValue().toString())));
                            }
                        } else {
                            if (snap.child("OPEN_CLOSE").getValue().toString().equals("CLOSE")) {
                                String Game;
                                if (snap.child("GAME").exists()) {
                                    Game = snap.child("GAME").getValue().toString().trim();
                                } else {
                                    Game = snap.child("TYPE").getValue().toString().trim();
                                }
                                LIST_BID.add(new MainBidModel(snap.child("MARKET_NAME").getValue().toString(), snap.child("TYPE").getValue().toString(), snap.child("NUMBER").getValue().toString(), snap.child("OPEN_CLOSE").getValue().toString(), snap.child("DATE").getValue().toString(), Game, Double.parseDouble(snap.child("POINTS").getValue().toString()), Double.parseDouble(snap.child("PREVIOUS_POINTS").getValue().toString())));
                            }
                        }
                    }
                    // The count is of rows kept after the session check, not of all children in
                    // the snapshot.
                    TXT_RECORDS.setText(LIST_BID.size() + " Records Found");
                    BidHistoryAdapter adapter = new BidHistoryAdapter(HistoryActivity.this, LIST_BID);
                    LIST.setAdapter(adapter);
                    // The no-records card is hidden first and shown again below only when every
                    // child was filtered out.
                    CARD_NO.setVisibility(View.GONE);
                    PROGRESS.setVisibility(View.GONE);
                    if (LIST_BID.isEmpty()) {
                        CARD_NO.setVisibility(View.VISIBLE);
                        // After a search with no matches, the count is hidden and clear-search is
                        // offered; otherwise the count stays visible.
                        if (isSearch) {
                            TXT_RECORDS.setVisibility(View.GONE);
                            BTN_CLEAR_SEARCH.setVisibility(View.VISIBLE);
                        } else {
                            TXT_RECORDS.setVisibility(View.VISIBLE);
                            BTN_CLEAR_SEARCH.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With no node at all, an adapter over the empty list is still set, so rows
                    // from an earlier load are cleared from the screen.
                    TXT_RECORDS.setText("No Records Found");
                    BidHistoryAdapter adapter = new BidHistoryAdapter(HistoryActivity.this, LIST_BID);
                    LIST.setAdapter(adapter);
                    CARD_NO.setVisibility(View.VISIBLE);
                    PROGRESS.setVisibility(View.GONE);
                    if (isSearch) {
                        TXT_RECORDS.setVisibility(View.GONE);
                        BTN_CLEAR_SEARCH.setVisibility(View.VISIBLE);
                    } else {
                        TXT_RECORDS.setVisibility(View.VISIBLE);
                        BTN_CLEAR_SEARCH.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a cancelled read, only the spinner is hidden, so the list and count from the
                // previous load stay on screen.
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as RETRIEVE_BID, but rows use the nine-argument model with WIN_POINTS, NEW_POINTS
     * and POINTS, and are shown through WinHistoryAdapter.
     */
    public void RETRIEVE_WIN(Query QUERY) {
        PROGRESS.setVisibility(View.VISIBLE);
        final ArrayList<MainBidModel> CURRENT_LIST = new ArrayList<MainBidModel>();
        LIST_BID = CURRENT_LIST;
        QUERY.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Drops results from a request that a newer load has replaced, as in RETRIEVE_BID.
                if (CURRENT_LIST != LIST_BID) return;
                if (snapshot.exists()) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        // Session filtering happens here as well, since only TYPE or NUMBER can
                        // narrow the query.
                        if (OPEN_CLOSE.equals("OPEN")) {
                            if (snap.child("OPEN_CLOSE").getValue().toString().equals("OPEN")) {
                                String Game;
                                if (snap.child("GAME").exists()) {
                                    Game = snap.child("GAME").getValue().toString().trim();
                                } else {
                                    Game = snap.child("TYPE").getValue().toString().trim();
                                }
                                LIST_BID.add(new MainBidModel(snap.child("MARKET_NAME").getValue().toString(), snap.child("TYPE").getValue().toString(), snap.child("NUMBER").getValue().toString(), snap.child("OPEN_CLOSE").getValue().toString(), snap.child("DATE").getValue().toString(), Game, Double.parseDouble(snap.child("WIN_POINTS").getValue().toString()), Double.parseDouble(snap.child("NEW_POINTS").getValue().toString()), Double.parseDouble(snap.child("POINTS").getValue().toString())));
                            }
                        } else {
                            if (snap.child("OPEN_CLOSE").getValue().toString().equals("CLOSE")) {
                                String Game;
                                if (snap.child("GAME").exists()) {
                                    Game = snap.child("GAME").getValue().toString().trim();
                                } else {
                                    Game = snap.child("TYPE").getValue().toString().trim();
                                }
                                LIST_BID.add(new MainBidModel(snap.child("MARKET_NAME").getValue().toString(), snap.child("TYPE").getValue().toString(), snap.child("NUMBER").getValue().toString(), snap.child("OPEN_CLOSE").getValue().toString(), snap.child("DATE").getValue().toString(), Game, Double.parseDouble(snap.child("WIN_POINTS").getValue().toString()), Double.parseDouble(snap.child("NEW_POINTS").getValue().toString()), Double.parseDouble(snap.child("POINTS").getValue().toString())));
                            }
                        }
                    }
                    TXT_RECORDS.setText(LIST_BID.size() + " Records Found");
                    WinHistoryAdapter adapter = new WinHistoryAdapter(HistoryActivity.this, LIST_BID);
                    LIST.setAdapter(adapter);
                    CARD_NO.setVisibility(View.GONE);
                    PROGRESS.setVisibility(View.GONE);
                    // Shows the no-records card when the session check left no rows, choosing
                    // between count and clear-search by isSearch.
                    if (LIST_BID.isEmpty()) {
                        CARD_NO.setVisibility(View.VISIBLE);
                        if (isSearch) {
                            TXT_RECORDS.setVisibility(View.GONE);
                            BTN_CLEAR_SEARCH.setVisibility(View.VISIBLE);
                        } else {
                            TXT_RECORDS.setVisibility(View.VISIBLE);
                            BTN_CLEAR_SEARCH.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A missing node still installs an empty adapter so that old rows disappear.
                    TXT_RECORDS.setText("No Records Found");
                    WinHistoryAdapter adapter = new WinHistoryAdapter(HistoryActivity.this, LIST_BID);
                    LIST.setAdapter(adapter);
                    CARD_NO.setVisibility(View.VISIBLE);
                    PROGRESS.setVisibility(View.GONE);
                    if (isSearch) {
                        TXT_RECORDS.setVisibility(View.GONE);
                        BTN_CLEAR_SEARCH.setVisibility(View.VISIBLE);
                    } else {
                        TXT_RECORDS.setVisibility(View.VISIBLE);
                        BTN_CLEAR_SEARCH.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Wires every control; each query-running handler picks the loader by TYPE and builds the same
     * node path as init.
     */
    public void onClick() {
        BTN_BACK.setOnClickListener(v -> {
            finish();
        });

        BTN_FILTER.setOnClickListener(v -> {
            // Resets the search flag, so an empty filter result shows the record count rather than
            // the clear-search button.
            isSearch = false;
            CARD_FILTER.setVisibility(View.VISIBLE);

        });

        BTN_CLOSE.setOnClickListener(v -> {
            CARD_FILTER.setVisibility(View.GONE);
        });

        BTN_APPLY.setOnClickListener(v -> {
            try {
                // With no radio button checked, the id is View.NO_ID, findViewById returns null
                // and getText throws; the catch turns that into the select-filter toast.
                RadioButton RadioFilter = findViewById(RADIO_FILTER.getCheckedRadioButtonId());
                if (TYPE.equals("BID")) {
                    // equalTo matches the checked button's label against the stored TYPE exactly,
                    // so the label text must equal the values saved in the database.
                    RETRIEVE_BID(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID).orderByChild("TYPE").equalTo(RadioFilter.getText().toString()));
                } else {
                    RETRIEVE_WIN(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID).orderByChild("TYPE").equalTo(RadioFilter.getText().toString()));
                }
                // The card closes and the search text and radio selection are reset only after a
                // successful start, so a failed attempt keeps the card open.
                CARD_FILTER.setVisibility(View.GONE);
                ET_SEARCH.setText("");
                RADIO_FILTER.clearCheck();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Please select filter", Toast.LENGTH_SHORT).show();
            }
        });

        BTN_SEARCH.setOnClickListener(v -> {
            // Whitespace-only input counts as empty, and no query is sent.
            if (ET_SEARCH.getText().toString().trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please enter number", Toast.LENGTH_SHORT).show();
                return;
            } else {
                isSearch = true;
                // Prefix match on NUMBER: range from the text up to the text followed by a high code point
                if (TYPE.equals("BID")) {
                    // For the text 12, NUMBER values 12, 120 and 129 fall in the range, while 21
                    // does not.
                    RETRIEVE_BID(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID).orderByChild("NUMBER").startAt(ET_SEARCH.getText().toString().trim()).endAt(ET_SEARCH.getText().toString().trim() + "\uf8ff"));
                } else {
                    RETRIEVE_WIN(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID).orderByChild("NUMBER").startAt(ET_SEARCH.getText().toString().trim()).endAt(ET_SEARCH.getText().toString().trim() + "\uf8ff"));
                }
                // Hides the soft keyboard so the results are visible once they arrive.
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(ET_SEARCH.getWindowToken(), 0);
            }
        });

        // Fires on a hardware Enter key event or the keyboard's Done action, running the same
        // prefix search as BTN_SEARCH.
        ET_SEARCH.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                if (ET_SEARCH.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter number", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    isSearch = true;
                    if (TYPE.equals("BID")) {
                        RETRIEVE_BID(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID).orderByChild("NUMBER").startAt(ET_SEARCH.getText().toString().trim()).endAt(ET_SEARCH.getText().toString().trim() + "\uf8ff"));
                    } else {
                        RETRIEVE_WIN(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID).orderByChild("NUMBER").startAt(ET_SEARCH.getText().toString().trim()).endAt(ET_SEARCH.getText().toString().trim() + "\uf8ff"));
                    }
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(ET_SEARCH.getWindowToken(), 0);
                }
            }
            // Returning false leaves the editor's default action handling in place.
            return false;
        });

        // Restores the unfiltered view: the search text is cleared, the count shown and the full
        // node for the date and market reloaded.
        BTN_CLEAR_SEARCH.setOnClickListener(v -> {
            ET_SEARCH.setText("");
            TXT_RECORDS.setVisibility(View.VISIBLE);
            BTN_CLEAR_SEARCH.setVisibility(View.GONE);
            isSearch = false;
            if (TYPE.equals("BID")) {
                RETRIEVE_BID(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID));
            } else {
                RETRIEVE_WIN(ROOT.child("USERS TRANSACTION").child(UID).child(TYPE).child("DATE WISE").child(DATE).child(MARKET_ID));
            }
        });

    }

    /**
     * Turns DATE from yyyy/MM/dd into dd-MMM-yyyy with English month names, so a month of 07 is
     * shown as Jul.
     */
    public void SETUP_DATE() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            date = sdf.parse(DATE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millis = date.getTime();
        TXT_DATE.setText("Date: " + new SimpleDateFormat("dd-MMM-yyyy", new Locale("EN")).format(new Date(millis)));
    }

    /**
     * Sets or clears the given bits in the window's layout flags and writes the attributes back;
     * for example, bits 0b0100 on flags 0b0110 with on false leaves 0b0010.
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
