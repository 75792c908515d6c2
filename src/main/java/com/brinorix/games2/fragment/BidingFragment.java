/*
 * Loads the signed-in user's bid transactions for one day from Firebase Realtime Database. It
 * groups them by market into rows with open and close point totals, shows those rows in a
 * ListView, and writes the day's total into HistoryFragment's bid text. Once the view exists,
 * today is loaded first. Every finished load then wires up the calendar button and
 * swipe-to-refresh, which start new loads. The counters and totals are fields shared with the
 * async callback, and RETRIEVE_TRANSACTION resets them before each query.
 */
package com.brinorix.games2.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.MarketAdapter;
import com.brinorix.games2.model.MarketModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BidingFragment extends Fragment {

    ConstraintLayout PROGRESS,CARD_NO;
    SwipeRefreshLayout LAYOUT_REFRESH;
    DatabaseReference ROOT;
    ArrayList<MarketModel> LIST;
    String UID = "",TAG="BID",MARKET_NAME;
    Context CONTEXT;
    int  COUNT = 0;
    /**
     * TOTAL adds up points across the whole day, while OPEN_TOTAL and CLOSE_TOTAL restart for each
     * market. COUNT counts the markets processed so far.
     */
    double OPEN_TOTAL = 0,CLOSE_TOTAL = 0,TOTAL = 0;

    /**
     * Because this field is static, all instances share one list reference, and each call to init
     * overwrites it.
     */
    public static ListView LIST_HISTORY ;


    /**
     * Left empty, so this fragment writes nothing into the saved-state bundle.
     */
    public void onSaveInstanceState(@NonNull Bundle outState) { }

    public void onAttach(@NonNull Context CONTEXT) {
        super.onAttach(CONTEXT);
        // This context is kept for reading preferences, building adapters and showing toasts.
        this.CONTEXT = CONTEXT;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_biding, container, false);
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Also runs on swipe-to-refresh. It finds the views again and always reloads today, not the
     * date last picked.
     */
    public void init(View view) {
        LIST_HISTORY         = view.findViewById(R.id.HISTORY_LIST);
        PROGRESS             = view.findViewById(R.id.PROGRESS);
        CARD_NO              = view.findViewById(R.id.CARD_NO);
        LAYOUT_REFRESH       = view.findViewById(R.id.LAYOUT_REFRESH);

        ROOT         = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        SharedPreferences SP = CONTEXT.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);

        LAYOUT_REFRESH.setColorSchemeResources(R.color.PURPLE);
        // Without a stored USERNAME, UID falls back to the empty string.
        UID = SP.getString("USERNAME","");

        PROGRESS.setVisibility(View.VISIBLE);
        CARD_NO.setVisibility(View.GONE);
        // The query reads USERS TRANSACTION, then the user, then BID, then DATE WISE, then today's
        // key. The same date string also becomes each row's date.
        RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child(TAG).child("DATE WISE").child(AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis())),AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis()),view);
    }

    /**
     * Every call resets the accumulators and starts a fresh list, so results from different dates
     * never mix.
     */
    public void RETRIEVE_TRANSACTION(Query QUERY, String DATE, View view) {
        PROGRESS.setVisibility(View.VISIBLE);
        COUNT      = 0;
        OPEN_TOTAL = 0;
        CLOSE_TOTAL = 0;
        final ArrayList<MarketModel> list = new ArrayList<>();
        // LIST always points to the newest list. The identity check in the callback drops the
        // result of any earlier query that finishes after a newer one has started, for example
        // when a date is picked before today's load returns.
        LIST = list;
        MARKET_NAME= "";
        TOTAL      = 0;

        QUERY.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(@NonNull DataSnapshot Markets) {
                if (list != LIST) return;
                if (Markets.exists()) {
                    // Each child is a market node, and its children are transactions with
                    // MARKET_NAME, POINTS and OPEN_CLOSE fields. The row takes its name from the
                    // last transaction read.
                    for (DataSnapshot Market : Markets.getChildren()) {
                        MARKET_NAME = "";
                        OPEN_TOTAL = 0;
                        CLOSE_TOTAL = 0;

                        for (DataSnapshot Transaction : Market.getChildren()) {
                            MARKET_NAME = Transaction.child("MARKET_NAME").getValue().toString();
                            TOTAL       = TOTAL + Double.parseDouble(Transaction.child("POINTS").getValue().toString());

                            // Any value other than exactly "OPEN" counts as close. For example,
                            // transactions of 10 OPEN and 20 CLOSE give an OPEN_TOTAL of 10 and a
                            // CLOSE_TOTAL of 20, and raise TOTAL by 30.
                            if (Transaction.child("OPEN_CLOSE").getValue().toString().equals("OPEN"))
                                OPEN_TOTAL = OPEN_TOTAL + Double.parseDouble(Transaction.child("POINTS").getValue().toString());
                            else
                                CLOSE_TOTAL = CLOSE_TOTAL + Double.parseDouble(Transaction.child("POINTS").getValue().toString());
                        }

                        // The market node's key is passed as the second field.
                        LIST.add(new MarketModel(MARKET_NAME,Market.getKey(),DATE,TAG,OPEN_TOTAL,CLOSE_TOTAL));

                        // For example, with three markets the adapter is set and the spinner
                        // hidden only on the third pass.
                        COUNT = COUNT+1;

                        // Show the list once every market has been processed
                        if (COUNT == Markets.getChildrenCount()) {
                            MarketAdapter  adapter = new MarketAdapter(CONTEXT, LIST);
                            LIST_HISTORY.setAdapter(adapter);
                            HistoryFragment.TXT_BID.setText(TOTAL + "");
                            PROGRESS.setVisibility(View.GONE);
                            CARD_NO.setVisibility(View.GONE);

                            // Listeners are wired only after a load finishes. Setting them again
                            // replaces the earlier ones rather than adding to them.
                            onClick(view);
                        }
                    }
                }
                else {
                    // When the date has no data, this shows a zero total, an empty list and the
                    // no-data card.
                    HistoryFragment.TXT_BID.setText("0");
                    MarketAdapter adapter = new MarketAdapter(CONTEXT, LIST);
                    LIST_HISTORY.setAdapter(adapter);
                    PROGRESS.setVisibility(View.GONE);
                    CARD_NO.setVisibility(View.VISIBLE);

                    onClick(view);
                }
            }

            // On failure the screen ends up in the same state as for an empty day, plus a toast.
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();

                HistoryFragment.TXT_BID.setText("0");
                MarketAdapter adapter = new MarketAdapter(CONTEXT, LIST);
                LIST_HISTORY.setAdapter(adapter);
                PROGRESS.setVisibility(View.GONE);
                CARD_NO.setVisibility(View.VISIBLE);

                onClick(view);
            }
        });
    }

    /**
     * Despite its name, this method only registers the calendar and refresh listeners; it is
     * called at the end of every load path.
     */
    public void onClick(View view) {
        HistoryFragment.BTN_CALENDER_BID.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            int YEAR = calendar.get(Calendar.YEAR);
            int MONTH = calendar.get(Calendar.MONTH);
            int DAY = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Calendar cal = Calendar.getInstance();
                    // The picker's month is zero-based, which is what Calendar.set expects. The
                    // time is set to midnight.
                    cal.set(year, month, day, 0, 0, 0);

                    // Because this key holds slashes, the child call treats it as nested path
                    // segments, year then month then day.
                    String DATE           = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date(cal.getTimeInMillis()));
                    Query QUERY           = ROOT.child("USERS TRANSACTION").child(UID).child(TAG).child("DATE WISE").child(DATE);
                    RETRIEVE_TRANSACTION(QUERY, DATE,view);
                }

            }, YEAR, MONTH, DAY);
            // Earliest date that can be picked
            datePickerDialog.getDatePicker().setMinDate(1675189800000L);
            // Capping the picker at the current time keeps future days from being chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        });

        LAYOUT_REFRESH.setOnRefreshListener(() -> {
            final Handler handler = new Handler(Looper.getMainLooper());
            // After a 1.5-second delay, the refresh reruns init, which loads today again.
            handler.postDelayed(() -> {
                init(view);
            }, 1500L);
        });

        // Stops the refresh spinner once a load has finished.
        LAYOUT_REFRESH.setRefreshing(false);

    }
}
