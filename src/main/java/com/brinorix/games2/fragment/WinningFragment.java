/*
 * Shows a user's winnings for one day with one row per market, and writes the day's grand total
 * into a text view owned by HistoryFragment. init binds the views and starts with the current day.
 * RETRIEVE_TRANSACTION resets the shared totals and runs a one-time read; for each market node it
 * sums the transactions' points into open and close totals, then builds the adapter. After the
 * read finishes, OnClick attaches the date picker and pull-to-refresh handlers, and each of them
 * starts the same kind of read. Totals and the list live in fields, and a guard in the callback
 * drops answers from a read that a newer one has replaced.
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
import androidx.annotation.Nullable;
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

public class WinningFragment extends Fragment {

    Context CONTEXT;
    ListView LIST_HISTORY;
    /**
     * MARKET_NAME holds the name for the market row being built, taken from its last transaction.
     */
    String UID = "", MARKET_NAME;
    /**
     * Counts the markets processed in the current read; it is compared with the child count to
     * detect the last one.
     */
    int COUNT = 0;
    /**
     * OPEN_TOTAL and CLOSE_TOTAL belong to one market and reset for each, while TOTAL sums every
     * transaction of the day across all markets.
     */
    double OPEN_TOTAL = 0, CLOSE_TOTAL = 0, TOTAL = 0;
    DatabaseReference ROOT;
    ArrayList<MarketModel> LIST;
    ConstraintLayout PROGRESS, CARD_NO;
    SwipeRefreshLayout LAYOUT_REFRESH;

    /**
     * Writes nothing into outState and skips the superclass call, so this fragment adds no saved
     * state of its own.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.CONTEXT = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_biding, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    public void init(View view) {

        LIST_HISTORY = view.findViewById(R.id.HISTORY_LIST);
        PROGRESS = view.findViewById(R.id.PROGRESS);
        CARD_NO = view.findViewById(R.id.CARD_NO);
        LAYOUT_REFRESH = view.findViewById(R.id.LAYOUT_REFRESH);
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        SharedPreferences PREFERENCE = CONTEXT.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);

        LAYOUT_REFRESH.setColorSchemeResources(R.color.PURPLE);
        UID = PREFERENCE.getString("USERNAME", "");

        PROGRESS.setVisibility(View.VISIBLE);
        CARD_NO.setVisibility(View.GONE);
        // The current day's date string serves both as the path key and as the date label on each
        // row.
        RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("WIN")
                .child("DATE WISE").child(AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis())),
                AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis()), view);

    }

    public void RETRIEVE_TRANSACTION(Query QUERY, String DATE, View view) {

        PROGRESS.setVisibility(View.VISIBLE);
        COUNT = 0;
        OPEN_TOTAL = 0;
        CLOSE_TOTAL = 0;
        final ArrayList<MarketModel> list = new ArrayList<>();
        // The new list is kept both locally and in LIST; the callback compares the two to tell
        // whether a newer read has started since.
        LIST = list;
        MARKET_NAME = "";
        TOTAL = 0;

        QUERY.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot Markets) {
                // A later call has replaced LIST, so this answer is stale and is dropped rather
                // than mixed into the newer read's totals.
                if (list != LIST) return;

                if (Markets.exists()) {
                    // Each child is one market, and its key becomes the row's second field; its
                    // own children are the individual winning transactions.
                    for (DataSnapshot Market : Markets.getChildren()) {
                        MARKET_NAME = "";
                        OPEN_TOTAL = 0;
                        CLOSE_TOTAL = 0;

                        for (DataSnapshot Transaction : Market.getChildren()) {
                            MARKET_NAME = Transaction.child("MARKET_NAME").getValue().toString();
                            TOTAL = TOTAL + Double.parseDouble(Transaction.child("WIN_POINTS").getValue().toString());
                            // Any value other than OPEN counts as close. For example, transactions
                            // OPEN 50, CLOSE 20 and OPEN 10 give OPEN_TOTAL 60 and CLOSE_TOTAL 20,
                            // and add 80 to TOTAL.
                            if (Transaction.child("OPEN_CLOSE").getValue().toString().equals("OPEN")) {
                                OPEN_TOTAL = OPEN_TOTAL + Double.parseDouble(Transaction.child("WIN_POINTS").getValue().toString());
                            } else {
                                CLOSE_TOTAL = CLOSE_TOTAL + Double.parseDouble(Transaction.child("WIN_POINTS").getValue().toString());
                            }
                        }
                        // A market with no transactions still gets a row, with an empty name and
                        // both totals at zero.
                        LIST.add(new MarketModel(MARKET_NAME, Market.getKey(), DATE, "WIN", OPEN_TOTAL, CLOSE_TOTAL));
                        COUNT = COUNT + 1;

                        // This is true only on the last market, so the adapter and the total are
                        // shown once, after every row is added.
                        if (COUNT == Markets.getChildrenCount()) {
                            MarketAdapter adapter = new MarketAdapter(CONTEXT, LIST);
                            LIST_HISTORY.setAdapter(adapter);
                            // String concatenation prints the double with a decimal part, so 80
                            // points show as 80.0.
                            HistoryFragment.TXT_WIN.setText("" + TOTAL);
                            PROGRESS.setVisibility(View.GONE);
                            CARD_NO.setVisibility(View.GONE);
                            OnClick(view);
                        }
                    }
                } else {
                    MarketAdapter adapter = new MarketAdapter(CONTEXT, LIST);
                    LIST_HISTORY.setAdapter(adapter);
                    HistoryFragment.TXT_WIN.setText("0");
                    PROGRESS.setVisibility(View.GONE);
                    CARD_NO.setVisibility(View.VISIBLE);
                    OnClick(view);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                // LIST was emptied at the start, so a failed read shows an empty list and a zero
                // total. OnClick is still called so the controls stay usable.
                MarketAdapter adapter = new MarketAdapter(CONTEXT, LIST);
                HistoryFragment.TXT_WIN.setText("0");
                LIST_HISTORY.setAdapter(adapter);
                PROGRESS.setVisibility(View.GONE);
                CARD_NO.setVisibility(View.VISIBLE);
                OnClick(view);
            }
        });
    }

    public void OnClick(View view) {

        // Replaces any earlier listener on the static HistoryFragment button each time a read
        // finishes.
        HistoryFragment.BTN_CALENDER_WIN.setOnClickListener(v -> {

            final Calendar C = Calendar.getInstance();
            int YEAR = C.get(Calendar.YEAR);
            int MONTH = C.get(Calendar.MONTH);
            int DAY = C.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Calendar cal = Calendar.getInstance();
                    // The month is zero-based, as the picker gives it. The formatted
                    // year/month/day text contains slashes, which Firebase child() splits into
                    // nested keys.
                    cal.set(year, month, day, 0, 0, 0);
                    String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date(cal.getTimeInMillis()));
                    RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("WIN").child("DATE WISE").child(DATE), DATE, view);
                }
            }, YEAR, MONTH, DAY);

            // The choice is bounded by a fixed epoch time below and the current moment above.
            datePickerDialog.getDatePicker().setMinDate(1675189800000L);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        });

        LAYOUT_REFRESH.setOnRefreshListener(() -> {
            Handler handler = new Handler(Looper.getMainLooper());
            // A refresh waits 1500 ms and then reruns init, which reloads the current day rather
            // than any picked date.
            handler.postDelayed(() -> init(view), 1500);
        });
        // OnClick is called only after a read answers, so this ends the refresh spinner once the
        // list is updated.
        LAYOUT_REFRESH.setRefreshing(false);
    }

}
