/*
 * Shows a user's withdrawal records from a Firebase Realtime Database in a list, starting with the
 * current day's records. init binds the views, reads the stored username as the user key and
 * starts a one-time read. RETRIEVE_TRANSACTION fills a fresh list, sets a new adapter, switches
 * the progress and empty-state views, and then calls OnClick. OnClick attaches handlers to static
 * views owned by WalletFragment and MainActivity, so a date pick, a filter or a pull-to-refresh
 * each starts another read of the same kind. OnClick runs only from the read callbacks, so none of
 * these handlers exist until the first read has answered.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.brinorix.games2.adapter.WithdrawAdapter;
import com.brinorix.games2.model.WithdrawModel;
import com.brinorix.games2.utils.AppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class WalletWithdrawFragment extends Fragment {

    /**
     * Set in onAttach and used for preferences, toasts and adapters, so init must not run before
     * the fragment is attached.
     */
    Context CONTEXT;
    ListView LIST_PAYMENT;
    /**
     * Path key of the user under USERS TRANSACTION, read from preferences in init; it is an empty
     * string when no username is stored.
     */
    String UID = "";
    DatabaseReference ROOT;
    ConstraintLayout PROGRESS, CARD_NO;
    /**
     * Replaced by a new list at the start of every read, and the adapter is built from that list.
     */
    ArrayList<WithdrawModel> LIST;
    /**
     * Root view kept from onViewCreated so that setOnRefreshLayoutReadyListener can rerun init; it
     * stays null until then.
     */
    View view = null;
    SwipeRefreshLayout LAYOUT_REFRESH = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.CONTEXT = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallet_deposit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        init(view);
    }

    public void init(View view) {

        LIST_PAYMENT = view.findViewById(R.id.PAYMENT_LIST);
        PROGRESS = view.findViewById(R.id.PROGRESS);
        CARD_NO = view.findViewById(R.id.CARD_NO);
        LAYOUT_REFRESH = view.findViewById(R.id.LAYOUT_REFRESH);
        // Reference to the database root at the URL that AppConstant supplies; every query in this
        // fragment is built from it.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        SharedPreferences PREFERENCE = CONTEXT.getSharedPreferences("BRINORIX_GAMES",Context.MODE_PRIVATE);

        LAYOUT_REFRESH.setColorSchemeResources(R.color.PURPLE);
        UID = PREFERENCE.getString("USERNAME", "");

        // The spinner shows and the empty-state card hides until the read below answers.
        PROGRESS.setVisibility(View.VISIBLE);
        CARD_NO.setVisibility(View.GONE);
        // The first load is always the current day, keyed by the date string that AppConstant
        // builds from the current time.
        RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW")
                .child("DATE WISE").child(AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis())), view);

    }

    public void RETRIEVE_TRANSACTION(Query QUERY, View view) {

        PROGRESS.setVisibility(View.VISIBLE);
        // A new list for each read means rows from an earlier read or filter never carry over;
        // RESULT holds this read's list for the callback.
        LIST = new ArrayList<>();
        final ArrayList<WithdrawModel> RESULT = LIST;

        // A single-value listener fires once with the current data and is then removed, so a later
        // change on the server does not update the list by itself.
        QUERY.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if(snapshot.exists()) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        // Each child is one withdrawal, and its seven fields are passed to
                        // WithdrawModel as strings in this order.
                        RESULT.add(new WithdrawModel(
                                snap.child("TYPE").getValue().toString(),
                                snap.child("PAYOUT_TO").getValue().toString(),
                                snap.child("AMOUNT").getValue().toString(),
                                snap.child("TOTAL").getValue().toString(),
                                snap.child("APP").getValue().toString(),
                                snap.child("DATE").getValue().toString(),
                                snap.child("PENDING").getValue().toString()
                        ));
                    }
                    // Reverses the order the snapshot gave (key order, or the filtered child's
                    // value order for the filter queries), so the last child is shown first.
                    Collections.reverse(RESULT);

                    WithdrawAdapter adapter = new WithdrawAdapter(CONTEXT, RESULT);
                    LIST_PAYMENT.setAdapter(adapter);

                    PROGRESS.setVisibility(View.GONE);
                    CARD_NO.setVisibility(View.GONE);
                } else {
                    // An adapter over the empty list still replaces the rows from any earlier read
                    // before the empty-state card is shown.
                    WithdrawAdapter adapter = new WithdrawAdapter(CONTEXT, RESULT);
                    LIST_PAYMENT.setAdapter(adapter);
                    PROGRESS.setVisibility(View.GONE);
                    CARD_NO.setVisibility(View.VISIBLE);
                }

                // The button listeners are wired after every read, on both branches.
                // A cancelled read wires them as well.
                OnClick(view);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                // Only the spinner is hidden here; the previous adapter and the empty-state card
                // stay as they were.
                PROGRESS.setVisibility(View.GONE);
                OnClick(view);
            }
        });
    }

    public void OnClick(View view) {

        // setOnClickListener replaces any earlier listener, so calling OnClick after every read
        // does not stack handlers.
        WalletFragment.BTN_CALENDER_WITHDRAW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date.
                final Calendar C = Calendar.getInstance();
                int YEAR = C.get(Calendar.YEAR);
                int MONTH = C.get(Calendar.MONTH);
                int DAY = C.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar cal = Calendar.getInstance();
                        // The picker's month is zero-based, as Calendar expects, so it passes
                        // through unchanged; only the day part is used below.
                        cal.set(year, month, day,0, 0, 0);
                        // An English locale keeps the digits ASCII on any device. The
                        // year/month/day text contains slashes, and Firebase child() treats each
                        // slash as a path separator, so the query goes to nested year, month and
                        // day keys under DATE WISE.
                        String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date(cal.getTimeInMillis()));
                        RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW").child("DATE WISE").child(DATE), view);
                    }
                }, YEAR, MONTH, DAY);

                // The earliest selectable moment is a fixed epoch time in milliseconds, and the
                // latest is now, so future days cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(1675189800000L);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        MainActivity.BTN_CLOSE_WITHDRAW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides both the withdrawal and the deposit filter cards.
                MainActivity.CARD_FILTER_WITHDRAW.setVisibility(View.GONE);
                MainActivity.CARD_FILTER_DEPOSIT.setVisibility(View.GONE);
            }
        });

        MainActivity.BTN_APPLY_WITHDRAW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Text of the radio button last stored by the group listener below; any
                    // exception from reading it or building the query lands in the catch and shows
                    // the toast.
                    String Filter = MainActivity.RADIO_BTN_FILTER_WITHDRAW.getText().toString();

                    // The label By Admin selects entries whose TYPE is MANUAL; any other label is
                    // matched literally against PAYOUT_TO, so the button text must equal the
                    // stored values.
                    if(Filter.equals("By Admin")) {
                        // Filter queries read the TOTAL node rather than one day, so their results
                        // cover all dates.
                        RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW")
                                .child("TOTAL").orderByChild("TYPE").equalTo("MANUAL"), view);
                    } else {
                        RETRIEVE_TRANSACTION(ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW")
                                .child("TOTAL").orderByChild("PAYOUT_TO").equalTo(Filter), view);
                    }

                    // The card hides right after the read starts, not when it answers, and only if
                    // no exception was thrown.
                    MainActivity.CARD_FILTER_WITHDRAW.setVisibility(View.GONE);
                } catch (Exception e) {
                    Toast.makeText(CONTEXT, "Please select filter", Toast.LENGTH_SHORT).show();
                }
            }
        });

        MainActivity.RADIO_GROUP_FILTER_WITHDRAW.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is kept in a static MainActivity field that the apply handler
                // reads.
                MainActivity.RADIO_BTN_FILTER_WITHDRAW = (RadioButton) group.findViewById(checkedId);
            }
        });

        LAYOUT_REFRESH.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms the whole fragment is set up again, which reloads the current day
                // and drops any chosen date or filter.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init(view);
                    }
                }, 500);
            }
        });
        // OnClick runs only after a read has answered, so this stops the refresh spinner once
        // fresh data is shown.
        LAYOUT_REFRESH.setRefreshing(false);
    }

    /**
     * Reruns init after 500 ms on the main thread, but only after onViewCreated has stored the
     * view and init has bound the refresh layout; before that it does nothing.
     */
    public void setOnRefreshLayoutReadyListener() {

        if(LAYOUT_REFRESH != null && view != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                init(view);
            }, 500);
        }
    }
}
