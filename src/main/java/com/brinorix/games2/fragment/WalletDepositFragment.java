/*
 * Lists the user's deposit records, starting with today's date, and can switch to a picked date or
 * to a payment-app filter. init binds views and reads the user id, then RETRIEVE_TRANSACTION runs
 * a single-value query and fills the list. After each reply it calls onClick, which wires controls
 * owned by WalletFragment and MainActivity through their static fields, so those views must exist
 * before a reply arrives. Each query gets its own list, and LIST tracks the latest one, so only
 * the latest query's data fills the list.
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
import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.DepositAdapter;
import com.brinorix.games2.model.DepositModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class WalletDepositFragment extends Fragment {

    ListView LIST_PAYMENT;
    ConstraintLayout PROGRESS, CARD_NO;
    DatabaseReference ROOT;
    String UID = "";
    Context CONTEXT;
    /**
     * Public and null until init runs; setOnRefreshLayoutReadyListener uses the null check to tell
     * whether the views are bound.
     */
    public SwipeRefreshLayout LAYOUT_REFRESH = null;
    /**
     * Root view kept so that reloads can call init again.
     */
    private View view = null;

    ArrayList<DepositModel> LIST;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        CONTEXT = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_deposit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        init(view);
    }

    /**
     * Reloads after 500 ms, but only once the view exists and init has run; earlier calls do
     * nothing.
     */
    public void setOnRefreshLayoutReadyListener() {
        if (LAYOUT_REFRESH != null && view != null) {
            // Reload after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                init(view);
            }, 500);
        }
    }


    /**
     * Binds views, reads the stored username and loads today's deposits; both reload paths call it
     * again.
     */
    public void init(View view) {
        LIST_PAYMENT = view.findViewById(R.id.PAYMENT_LIST);
        PROGRESS = view.findViewById(R.id.PROGRESS);
        CARD_NO = view.findViewById(R.id.CARD_NO);
        LAYOUT_REFRESH = view.findViewById(R.id.LAYOUT_REFRESH);

        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        SharedPreferences preferences = CONTEXT.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE);


        LAYOUT_REFRESH.setColorSchemeResources(R.color.PURPLE);
        UID = preferences.getString("USERNAME", "");
        PROGRESS.setVisibility(View.VISIBLE);
        CARD_NO.setVisibility(View.GONE);

        // The first query is today's date node, keyed by the shared full-date formatter.
        RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("DEPOSIT").child("DATE WISE").child(AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis())), view);

    }

    /**
     * On success it always sets an adapter, even an empty one, so the previous results are
     * cleared. On onCancelled the progress is hidden and the click handlers are set so the user can retry.
     */
    public void RETRIEVE_TRANSACTION(Query query, View view) {
        PROGRESS.setVisibility(View.VISIBLE);
        // A fresh list for every call; LIST is pointed at it so that older callbacks can tell they
        // are stale.
        final ArrayList<DepositModel> list = new ArrayList<>();
        LIST = list;
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Compares references, not contents: if another query started after this one, LIST
                // is a different object and this reply is ignored.
                if (list != LIST) return;

                if (snapshot.exists()) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        LIST.add(new DepositModel(snap.child("PAYMENT_TO").getValue().toString(),
                                snap.child("AMOUNT").getValue().toString(),
                                snap.child("TOTAL").getValue().toString(),
                                snap.child("PAYMENT_APP").getValue().toString(),
                                snap.child("DATE").getValue().toString()));
                    }
                    // Reverses the order in which the snapshot yields its children, so the last
                    // child is shown first.
                    Collections.reverse(LIST);
                    // set in listView
                    DepositAdapter adapter = new DepositAdapter(CONTEXT, LIST);
                    LIST_PAYMENT.setAdapter(adapter);
                    CARD_NO.setVisibility(View.GONE);
                } else {
                    DepositAdapter adapter = new DepositAdapter(CONTEXT, LIST);
                    LIST_PAYMENT.setAdapter(adapter);
                    CARD_NO.setVisibility(View.VISIBLE);
                }
                PROGRESS.setVisibility(View.GONE);

                // This fragment wires the calendar, filter and refresh controls only after a reply
                // arrives.
                onClick(view);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
                onClick(view);
            }
        });
    }

    /**
     * Wires controls held in other screens' static fields; each call replaces the listeners set by
     * the previous call.
     */
    public void onClick(View view) {


        // calender btn.............
        WalletFragment.BTN_CALENDER_DEPOSIT.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            int YEAR = c.get(Calendar.YEAR);
            int MONTH = c.get(Calendar.MONTH);
            int DAY = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                    R.style.DialogTheme,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            Calendar cal = Calendar.getInstance();
                            // DatePicker months are 0-based like Calendar months, so they pass
                            // straight through, and the time is set to midnight.
                            cal.set(year, month, dayOfMonth, 0, 0, 0);
                            // The slashes in this key make child() descend through year, month and
                            // day as three nested levels.
                            String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date(cal.getTimeInMillis()));
                            RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("DEPOSIT").child("DATE WISE").child(DATE), view);

                        }
                    }, YEAR, MONTH, DAY);

            // The picker is bounded by a fixed earliest instant and the current time, so future
            // dates cannot be chosen.
            datePickerDialog.getDatePicker().setMinDate(1675189800000L);
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();

        });
        // calender btn ................


        MainActivity.BTN_CLOSE_DEPOSIT.setOnClickListener(v -> {
            MainActivity.CARD_FILTER_DEPOSIT.setVisibility(View.GONE);
        });

        MainActivity.BTN_APPLY_DEPOSIT.setOnClickListener(v -> {
            try {
                // Queries the TOTAL node by PAYMENT_APP equal to the chosen radio label instead of
                // a date node; if reading the label throws, for example when no button has been
                // recorded, the toast asks for a filter and the card stays open because the hide
                // line is skipped.
                RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("DEPOSIT").child("TOTAL").orderByChild("PAYMENT_APP").equalTo(MainActivity.RADIO_BTN_FILTER_DEPOSIT.getText().toString()), view);
                MainActivity.CARD_FILTER_DEPOSIT.setVisibility(View.GONE);
            } catch (Exception e) {
                Toast.makeText(CONTEXT, "Please select filter", Toast.LENGTH_SHORT).show();
            }
        });

        MainActivity.RADIO_GROUP_FILTER_DEPOSIT.setOnCheckedChangeListener((group, checkedId) -> {
            // Stores the checked button in the shared static field that the apply handler reads.
            MainActivity.RADIO_BTN_FILTER_DEPOSIT = group.findViewById(checkedId);
        });

        // After 500 ms init runs again, rebinding the views and reloading today's deposits.
        LAYOUT_REFRESH.setOnRefreshListener(() -> {
            // This code will be executed when the user pulls down to refresh.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Call the init(view) method after the delay
                init(view);
            }, 500); // 500 milliseconds = 0.5 seconds
        });

        // Stops the spinner once a reply or error has been handled, whether or not a swipe started
        // this load.
        LAYOUT_REFRESH.setRefreshing(false);

    }
}
