/*
 * Shows the signed-in user's wallet balance and a two-tab deposit and withdrawal history pager.
 * Deposits run either through a UPI payment intent or as manual requests stored in Firebase
 * Realtime Database. After the view exists, init binds the views and starts a chain of reads: a
 * live listener on the user's node supplies name and balance, then one-shot reads of the admin UPI
 * and payment settings fill the fields that the click handlers later read. The buttons get their
 * handlers only at the end of that chain, so deposit, withdraw and filter do nothing until the
 * admin settings have loaded. A successful automatic payment writes transaction records, adds to
 * the stored balance and counters, and refreshes the deposit history tab.
 */
package com.brinorix.games2.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.activity.DepositActivity;
import com.brinorix.games2.activity.WithdrawActivity;
import com.brinorix.games2.adapter.WalletPagerAdapter;
import com.brinorix.games2.utils.AppConstant;
import com.brinorix.games2.utils.SendNotification;

import io.upi.payment.IndiUpi;
import io.upi.payment.entity.TransactionResponse;
import io.upi.payment.listener.PaymentStatusListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalletFragment extends Fragment {

    /**
     * Captured in onAttach; callbacks use this stored reference for toasts, preferences and the
     * clipboard rather than asking the fragment for its context at that moment.
     */
    Context CONTEXT;
    /**
     * Set only when the attached context is an Activity; the UPI builders fall back to
     * requireActivity() when it is null.
     */
    Activity ACTIVITY;

    /**
     * Root of the database named by AppConstant's URL; every read and write in this class is built
     * from it.
     */
    DatabaseReference ROOT;
    /**
     * Handle of the persistent listener on USERS/<UID>, kept so onDestroyView can detach it from
     * the same path.
     */
    ValueEventListener USER_LISTENER;
    /**
     * NAME and the balance come from the user listener and UPI from the admin read. UID comes from
     * the USERNAME preference. display_name is the app name, sent as the UPI payee name.
     */
    String NAME = "", UID = "", UPI = "", display_name = "";

    /**
     * isAutoPayment is raised by the add-now button and read once in the payment success callback.
     * The other two hold admin switches whose defaults stay in force when the admin node lacks the
     * key.
     */
    boolean isAutoPayment = false, isGPayAuto = false, isWithdrawOn = true;

    /**
     * Withdraw window bounds in epoch milliseconds and the deposit and withdraw minimums, all
     * loaded from ADMIN/PAYMENT; both minimums fall back to 10 when absent.
     */
    long LONG_OPEN = 0, LONG_CLOSE = 0;
    double MIN_ADD = 0.0, MIN_WITHDRAW = 0.0;
    /**
     * Defaults used until ADMIN/PAYMENT supplies DAILY_TRANSACTION_LIMIT or DAILY_WITHDRAW_LIMIT.
     */
    int DAILY_TRANSACTION_LIMIT = 3;
    int DAILY_WITHDRAW_LIMIT = 1000;

    /**
     * Selected tab position as set by the tab listener. 0 means the deposit tab and any other
     * value the withdrawal tab.
     */
    int TAB = 0;
    /**
     * Last balance pushed by the user listener; a manual request adds the entered amount to it for
     * its TOTAL field.
     */
    double BALANCE = 0.0;
    /**
     * Key of the chosen payment app, written into manual requests and compared in
     * SETUP_PAYMENT_VIEW. It keeps its value from one dialog to the next.
     */
    String APP = "GPAY";

    /**
     * Rebound each time the deposit dialog opens, so SETUP_PAYMENT_VIEW must only run after a
     * dialog has set them.
     */
    ImageView BTN_GPAY, BTN_PAYTM, BTN_PHONEPE;

    /**
     * Admin switches for the manual copy card, the manual deposit row and the separate deposit
     * screen.
     */
    boolean isManualIdsOnOff = true, isManualPaymentOn = true, isNewPaymentMethodOn = false;
    /**
     * Manual payee ids from ADMIN/PAYMENT/MANUAL_IDS/IDS. An empty value leaves the dialog's text
     * as laid out and makes its copy button show a toast instead of copying.
     */
    String MANUAL_UPI = "";
    String MANUAL_PHONEPAY = "";
    String MANUAL_GPAY = "";
    String MANUAL_PAYTM = "";

    /**
     * PROGRESS covers the screen while the admin settings load; the two buttons get their handlers
     * only in onClick.
     */
    ConstraintLayout PROGRESS, BTN_WITHDRAW, BTN_DEPOSIT;

    /**
     * Public static, so any class can reach them; each init call repoints them at the current
     * view's buttons.
     */
    public static ImageView BTN_FILTER, BTN_CALENDER_DEPOSIT, BTN_CALENDER_WITHDRAW;

    TabLayout TAB_LAYOUT;
    TextView TXT_POINT;
    ViewPager WALLET_PAGER;

    /**
     * The field shares its type's name, and Java resolves the bare name to the field here. Calls
     * such as WalletPagerAdapter.refreshDepositFragment() therefore go to the adapter built in
     * SETUP_PAGER.
     */
    WalletPagerAdapter WalletPagerAdapter;

    /**
     * Launcher for the deposit and withdraw screens; its result callback, set in init, can refresh
     * pager pages when they return.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.CONTEXT = context;
        if (CONTEXT instanceof Activity) {
            this.ACTIVITY = (Activity) CONTEXT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens here because findViewById needs the inflated view passed in.
        init(view);

    }

    @Override
    public void onDestroyView() {
        if (USER_LISTENER != null) {
            ROOT.child("USERS").child(UID).removeEventListener(USER_LISTENER);
            USER_LISTENER = null;
        }
        super.onDestroyView();
    }

    /**
     * Binds the views, reads the stored UID and the database root, and registers the result
     * launcher. It then starts the async data chain and, without waiting for it, builds the pager.
     */
    public void init(View view) {
        PROGRESS = view.findViewById(R.id.PROGRESS);

        TAB_LAYOUT = view.findViewById(R.id.tabLayout);

        TXT_POINT = view.findViewById(R.id.TXT_POINT);

        BTN_FILTER = view.findViewById(R.id.BTN_FILTER);
        BTN_CALENDER_DEPOSIT = view.findViewById(R.id.BTN_CALENDER_DEPOSIT);
        BTN_CALENDER_WITHDRAW = view.findViewById(R.id.BTN_CALENDER_WITHDRAW);

        BTN_DEPOSIT = view.findViewById(R.id.BTN_DEPOSIT);
        BTN_WITHDRAW = view.findViewById(R.id.BTN_WITHDRAW);

        WALLET_PAGER = view.findViewById(R.id.WALLET_PAGER);

        // UID falls back to an empty string when no USERNAME has been saved in the BRINORIX_GAMES
        // preferences.
        UID = CONTEXT.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE)
                .getString("USERNAME", "");

        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        // The app name doubles as the payee name shown in the UPI payment request.
        display_name = getString(R.string.app_name);

        // Progress stays visible until the admin UPI and payment reads both succeed in
        // RETRIEVE_UPI.
        PROGRESS.setVisibility(View.VISIBLE);

        // Starts in the deposit-tab state, matching TAB = 0.
        BTN_CALENDER_DEPOSIT.setVisibility(View.VISIBLE);
        BTN_CALENDER_WITHDRAW.setVisibility(View.GONE);

        // registerForActivityResult must run before the fragment is started; init runs from
        // onViewCreated, which comes earlier in the lifecycle.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Result code 1201 refreshes the deposit history page and 1202 calls the
                    // adapter's refreshWalletFragment. Any other code, including a plain back
                    // press, changes nothing.
                    if (result.getResultCode() == 1201) {
                        WalletPagerAdapter.refreshDepositFragment();
                    } else if (result.getResultCode() == 1202) {
                        WalletPagerAdapter.refreshWalletFragment();
                    }
                });

        // RETRIEVE_DATA only starts async reads; SETUP_PAGER runs right after it returns, before
        // any data has arrived.
        RETRIEVE_DATA();

        SETUP_PAGER();


    }

    /**
     * Attaches a persistent listener, so the callback runs once with the current data and again
     * after every change to the user node.
     */
    public void RETRIEVE_DATA() {
        USER_LISTENER = ROOT.child("USERS").child(UID)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Expects NAME and AMOUNT under the user node. If either is missing,
                        // getValue() returns null and the toString call throws.
                        NAME = capitalize(snapshot.child("NAME").getValue().toString());
                        // The stored amount is parsed to a double before display, so a stored 150
                        // shows as 150.0.
                        TXT_POINT.setText(Double.parseDouble(snapshot.child("AMOUNT").getValue().toString()) + "");
                        BALANCE = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());

                        // Every user-data change re-runs the admin reads and onClick, so the
                        // settings and click handlers are refreshed along with the balance.
                        RETRIEVE_UPI();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the default payee UPI, then ADMIN/PAYMENT inside the first callback, so both snapshots
     * are at hand together. Only after both arrive does it hide the progress and move on.
     */
    public void RETRIEVE_UPI() {
        ROOT.child("ADMIN").child("UPI").child("DEFAULT")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ROOT.child("ADMIN").child("PAYMENT").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot1) {
                                if (snapshot.exists()) {
                                    // Each '*' in the stored value becomes '.', so a stored
                                    // a*b@bank yields a.b@bank.
                                    UPI = snapshot.getValue().toString();
                                    UPI = UPI.replaceAll("\\*", ".");
                                } else {
                                    // A fixed fallback payee is used when the admin node has no
                                    // default UPI.
                                    UPI = "9876543210@upi";
                                }

                                PROGRESS.setVisibility(View.GONE);

                                // GAPY_AUTO is read as spelled. Boolean.TRUE.equals turns a null
                                // or non-true value into false instead of throwing.
                                if (snapshot1.child("GAPY_AUTO").exists()) {
                                    isGPayAuto = Boolean.TRUE.equals(snapshot1.child("GAPY_AUTO").getValue(boolean.class));
                                }

                                if (snapshot1.child("MIN_ADD").exists()) {
                                    // Parsed from the value's string form, so a number stored
                                    // either as text or as a number works; without the key the
                                    // minimum becomes 10.
                                    MIN_ADD = Double.parseDouble(snapshot1.child("MIN_ADD").getValue().toString());
                                } else {
                                    MIN_ADD = 10;
                                }

                                if (snapshot1.child("MIN_WITHDRAW").exists()) {
                                    MIN_WITHDRAW = Double.parseDouble(snapshot1.child("MIN_WITHDRAW").getValue().toString());
                                } else {
                                    MIN_WITHDRAW = 10;
                                }

                                if (snapshot1.child("MANUAL_IDS").exists()) {
                                    // When MANUAL_IDS exists it must also hold isOn. Otherwise
                                    // getValue(boolean.class) gives null, and assigning that to
                                    // the primitive field throws.
                                    isManualIdsOnOff = snapshot1.child("MANUAL_IDS").child("isOn").getValue(boolean.class);

                                    // Each id is copied only when present, so a missing one keeps
                                    // whatever an earlier pass of this chain stored.
                                    if (snapshot1.child("MANUAL_IDS").child("IDS").child("UPI").exists()) {
                                        MANUAL_UPI = snapshot1.child("MANUAL_IDS").child("IDS").child("UPI").getValue().toString();
                                    }

                                    if (snapshot1.child("MANUAL_IDS").child("IDS").child("PHONEPAY").exists()) {
                                        MANUAL_PHONEPAY = snapshot1.child("MANUAL_IDS").child("IDS").child("PHONEPAY").getValue().toString();
                                    }
                                    if (snapshot1.child("MANUAL_IDS").child("IDS").child("GPAY").exists()) {
                                        MANUAL_GPAY = snapshot1.child("MANUAL_IDS").child("IDS").child("GPAY").getValue().toString();
                                    }
                                    if (snapshot1.child("MANUAL_IDS").child("IDS").child("PAYTM").exists()) {
                                        MANUAL_PAYTM = snapshot1.child("MANUAL_IDS").child("IDS").child("PAYTM").getValue().toString();
                                    }

                                }

                                // RETRIEVE_PAYMENT reads ADMIN/PAYMENT again for the withdraw,
                                // limit and switch keys before the clicks are wired.
                                RETRIEVE_PAYMENT();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                // A cancelled read ends the chain here: progress stays visible and
                                // onClick is not reached.
                                Toast.makeText(CONTEXT, "UPI not Found!", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(CONTEXT, "UPI not Found!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads the withdraw window, switches and daily limits. Each key overwrites its field only
     * when present, so earlier values survive missing keys.
     */
    public void RETRIEVE_PAYMENT() {
        ROOT.child("ADMIN").child("PAYMENT")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.child("WITHDRAW_OPEN").exists()) {
                            LONG_OPEN = snapshot.child("WITHDRAW_OPEN").getValue(long.class);
                        }
                        if (snapshot.child("WITHDRAW_CLOSE").exists()) {
                            LONG_CLOSE = snapshot.child("WITHDRAW_CLOSE").getValue(long.class);
                        }

                        if (snapshot.child("WITHDRAW").exists()) {
                            // The same present-key rule applies to every boolean switch below; an
                            // absent key keeps the field as it was.
                            isWithdrawOn = snapshot.child("WITHDRAW").getValue(boolean.class);
                        }

                        if (snapshot.child("DAILY_TRANSACTION_LIMIT").exists()) {
                            DAILY_TRANSACTION_LIMIT = snapshot.child("DAILY_TRANSACTION_LIMIT").getValue(int.class);
                        }

                        if (snapshot.child("DAILY_WITHDRAW_LIMIT").exists()) {
                            DAILY_WITHDRAW_LIMIT = snapshot.child("DAILY_WITHDRAW_LIMIT").getValue(int.class);
                        }

                        if (snapshot.child("MANUAL_PAYMENT").exists()) {
                            isManualPaymentOn = snapshot.child("MANUAL_PAYMENT").getValue(boolean.class);
                        }

                        if (snapshot.child("NEW_PAYMENT_METHOD").exists()) {
                            isNewPaymentMethodOn = snapshot.child("NEW_PAYMENT_METHOD").getValue(boolean.class);
                        }

                        // Click handlers are attached only here, at the end of the chain, so they
                        // read the loaded settings.
                        onClick();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(CONTEXT, "Connectivity Error", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    public void onClick() {
        // With the new method switched on, deposits go to DepositActivity and the dialog below is
        // never built.
        BTN_DEPOSIT.setOnClickListener(view -> {
            if (isNewPaymentMethodOn) {
                Intent intent = new Intent(CONTEXT, DepositActivity.class);
                activityResultLauncher.launch(intent);

            } else {
                // Builds a fresh dialog on every tap. Its views, including the three app buttons
                // stored in fields, belong to this dialog only.
                Dialog dialog = new Dialog(requireContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.deposit_dialog);
                // A transparent window background leaves only the layout's own shapes visible, and
                // MATCH_PARENT stretches the dialog across the screen width.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                EditText ET_DEPOSIT = dialog.findViewById(R.id.ET_ADD);
                CardView BTN_ADD_NOW = dialog.findViewById(R.id.BTN_ADD_NOW);
                CardView BTN_MANUAL = dialog.findViewById(R.id.BTN_MANUAL);
                TextView TXT_ADD_OR = dialog.findViewById(R.id.TXT_ADD_OR);
                LinearLayout LINER_PAYMENT = dialog.findViewById(R.id.LINER_PAYMENT);

                BTN_GPAY = dialog.findViewById(R.id.BTN_GPAY);
                BTN_PAYTM = dialog.findViewById(R.id.BTN_PAYTM);
                BTN_PHONEPE = dialog.findViewById(R.id.BTN_PHONEPE);
                // The PAYTM app choice is hidden in every dialog.
                BTN_PAYTM.setVisibility(View.GONE);

                //-------MANUAL-----------
                ConstraintLayout CARD_MANUAL_COPY = dialog.findViewById(R.id.CARD_MANUAL_COPY);
                TextView TXT_UPI = dialog.findViewById(R.id.TXT_UPI);
                TextView TXT_PHONEPAY = dialog.findViewById(R.id.TXT_PHONEPAY);
                TextView TXT_GPAY = dialog.findViewById(R.id.TXT_GPAY);
                TextView TXT_PAYTM = dialog.findViewById(R.id.TXT_PAYTM);

                CardView BTN_COPY_UPI = dialog.findViewById(R.id.BTN_COPY_UPI);
                CardView BTN_COPY_PHONE_PAY = dialog.findViewById(R.id.BTN_COPY_PHONE_PAY);
                CardView BTN_COPY_GPAY = dialog.findViewById(R.id.BTN_COPY_GPAY);
                CardView BTN_COPY_PAYTM = dialog.findViewById(R.id.BTN_COPY_PAYTM);


                // The auto-payment switch shows or hides the add-now button and the separator text
                // together.
                if (!isGPayAuto) {
                    BTN_ADD_NOW.setVisibility(View.GONE);
                    TXT_ADD_OR.setVisibility(View.GONE);
                } else {
                    BTN_ADD_NOW.setVisibility(View.VISIBLE);
                    TXT_ADD_OR.setVisibility(View.VISIBLE);
                }

                // With manual payment off, the separator, the app row and the manual button are
                // hidden, even if auto payment made the separator visible above.
                if (!isManualPaymentOn) {
                    TXT_ADD_OR.setVisibility(View.GONE);
                    LINER_PAYMENT.setVisibility(View.GONE);
                    BTN_MANUAL.setVisibility(View.GONE);
                }

                // With both paths off, the amount field is hidden as well, since neither button
                // that reads it is shown.
                if (!isGPayAuto && !isManualPaymentOn) {
                    ET_DEPOSIT.setVisibility(View.GONE);
                }

                //--------------MANUAL---------------

                if (!isManualIdsOnOff) {
                    CARD_MANUAL_COPY.setVisibility(View.GONE);
                }

                // An empty id keeps the layout's default text for that row.
                if (!MANUAL_UPI.isEmpty()) {
                    TXT_UPI.setText(MANUAL_UPI);
                }
                if (!MANUAL_PHONEPAY.isEmpty()) {
                    TXT_PHONEPAY.setText(MANUAL_PHONEPAY);
                }
                if (!MANUAL_GPAY.isEmpty()) {
                    TXT_GPAY.setText(MANUAL_GPAY);
                }
                if (!MANUAL_PAYTM.isEmpty()) {
                    TXT_PAYTM.setText(MANUAL_PAYTM);
                }

                // All four copy buttons follow the same pattern: a toast when their id is empty,
                // otherwise a plain-text clip labelled UPI and a confirmation toast.
                BTN_COPY_UPI.setOnClickListener(v -> {
                    if (MANUAL_UPI.isEmpty()) {
                        Toast.makeText(CONTEXT, "Data not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("UPI", MANUAL_UPI);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(CONTEXT, "Copied!", Toast.LENGTH_SHORT).show();
                });

                BTN_COPY_PHONE_PAY.setOnClickListener(v -> {
                    if (MANUAL_PHONEPAY.isEmpty()) {
                        Toast.makeText(CONTEXT, "Data not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("UPI", MANUAL_PHONEPAY);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(CONTEXT, "Copied!", Toast.LENGTH_SHORT).show();
                });

                BTN_COPY_GPAY.setOnClickListener(v -> {
                    if (MANUAL_GPAY.isEmpty()) {
                        Toast.makeText(CONTEXT, "Data not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("UPI", MANUAL_GPAY);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(CONTEXT, "Copied!", Toast.LENGTH_SHORT).show();
                });

                BTN_COPY_PAYTM.setOnClickListener(v -> {
                    if (MANUAL_PAYTM.isEmpty()) {
                        Toast.makeText(CONTEXT, "Data not available", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("UPI", MANUAL_PAYTM);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(CONTEXT, "Copied!", Toast.LENGTH_SHORT).show();
                });


                // In auto mode the GPAY choice is removed, the row's weight sum becomes 2, and
                // PHONEPE is preselected and highlighted. Otherwise APP keeps its previous value
                // and the icons stay as laid out until a choice is tapped.
                if (isGPayAuto) {
                    BTN_GPAY.setVisibility(View.GONE);
                    LINER_PAYMENT.setWeightSum(2);
                    APP = "PHONEPE";

                    SETUP_PAYMENT_VIEW();

                }

                BTN_ADD_NOW.setOnClickListener(v -> {
                    // Marks the payment as automatic so that the success callback in DEPOSIT_MONEY
                    // records it.
                    isAutoPayment = true;

                    String amount = ET_DEPOSIT.getText().toString();
                    if (amount.isEmpty()) {
                        Toast.makeText(CONTEXT, "Please enter amount!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // parseDouble throws on text that is not a number. Amounts below MIN_ADD are
                    // refused: with MIN_ADD 10, entering 5 shows the limit toast and 10 passes.
                    double AMOUNT = Double.parseDouble(ET_DEPOSIT.getText().toString());
                    if (AMOUNT < MIN_ADD) {
                        Toast.makeText(CONTEXT, "Minimum limit is " + MIN_ADD + " ₹", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Starts the UPI payment and closes the dialog at once; the outcome arrives
                    // later through the status listener.
                    DEPOSIT_MONEY(AMOUNT);

                    dialog.dismiss();
                });

                // The app choices only change APP and the highlighted icon; none of them starts a
                // payment.
                BTN_GPAY.setOnClickListener(view1 -> {
                    APP = "GPAY";
                    SETUP_PAYMENT_VIEW();
                });

                BTN_PAYTM.setOnClickListener(view12 -> {
                    APP = "PAYTM";
                    SETUP_PAYMENT_VIEW();
                });

                BTN_PHONEPE.setOnClickListener(view13 -> {
                    APP = "PHONEPE";
                    SETUP_PAYMENT_VIEW();
                });

                // Manual deposit: the same amount checks as add-now, then a pending-request check
                // before a new request is recorded.
                BTN_MANUAL.setOnClickListener(view14 -> {
                    String amount = ET_DEPOSIT.getText().toString();
                    if (amount.isEmpty()) {
                        Toast.makeText(CONTEXT, "Please enter amount!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    double AMOUNT = Double.parseDouble(ET_DEPOSIT.getText().toString());
                    if (AMOUNT < MIN_ADD) {
                        Toast.makeText(CONTEXT, "Minimum limit is " + MIN_ADD, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Picks the user's newest request. Entries with equal UID values are ordered
                    // by key, and the keys are millisecond timestamps of equal length, so
                    // limitToLast(1) returns the latest one.
                    Query QUERY = ROOT.child("MANUAL_REQUEST").child("TOTAL").orderByChild("UID").equalTo(UID).limitToLast(1);

                    QUERY.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot snap : snapshot.getChildren()) {
                                    // ACCEPT is stored as the string false, the same form this
                                    // method writes. A matching last request blocks a new one, and
                                    // return leaves onDataChange before anything is written.
                                    if (snap.child("ACCEPT").getValue().toString().equals("false")) {
                                        Toast.makeText(CONTEXT, "One of your deposit request is still pending. Try after it processed.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }

                            // One string is a readable timestamp for the record. The other is a
                            // yyyy/MM/dd string whose slashes nest the date-wise copy under year,
                            // month and day nodes.
                            String DATE = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN"))
                                    .format(new java.util.Date());

                            String date = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN"))
                                    .format(new java.util.Date());

                            // The current time in milliseconds becomes the record key, shared by
                            // the total and date-wise copies so they can be matched.
                            String PUSH_KEY = System.currentTimeMillis() + "";

                            HashMap<String, Object> MAP = new HashMap<>();
                            MAP.put("UID", UID);
                            MAP.put("NAME", NAME);
                            MAP.put("AMOUNT", AMOUNT);
                            // TOTAL is the last seen balance plus the request: balance 50 and
                            // amount 20 give 70. The stored balance itself is not changed here.
                            MAP.put("TOTAL", BALANCE + AMOUNT);
                            MAP.put("DATE", DATE);
                            MAP.put("ACCEPT", "false");
                            MAP.put("MoneyAdded", false);
                            MAP.put("isFirst", true);
                            MAP.put("PAYMENT_TO", "Manual Payment");
                            // Records whichever app APP names at this moment, which in auto mode
                            // defaults to PHONEPE.
                            MAP.put("PAYMENT_APP", APP);
                            MAP.put("PAYMENT_BY", "By User");

                            ROOT.child("MANUAL_REQUEST").child("TOTAL").child(PUSH_KEY).setValue(MAP);
                            ROOT.child("MANUAL_REQUEST").child("DATE WISE").child(date).child(PUSH_KEY).setValue(MAP);

                            // ServerValue.increment adds on the server, so concurrent requests
                            // each count once.
                            ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS")
                                    .child("MANUAL_PENDING_REQUEST").setValue(ServerValue.increment(1L));

                            // Notifies the ADMIN topic with the requester, amount and app.
                            SendNotification.getInstance().sendNotificationToDevice(CONTEXT, "ADMIN", "Manual Deposit Request", "Request By: " + NAME + " (" + UID + ")" + "\nRequested Amount: " + AMOUNT + "\nPayment App: " + APP);

                            // Saves the chosen app in preferences under PAYMENT_APP.
                            SharedPreferences.Editor editor = CONTEXT.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).edit();
                            editor.putString("PAYMENT_APP", APP).apply();

                            // After the request is recorded, opens the UPI chooser for the same
                            // amount to the admin payee; this path attaches no status listener.
                            String transactionId = "" + System.currentTimeMillis();

                            IndiUpi indiUpi;
                            // Uses the stored activity when present, otherwise requireActivity(),
                            // which throws if the fragment is no longer attached.
                            if (ACTIVITY != null) {
                                indiUpi = new IndiUpi.Builder()
                                        .with(ACTIVITY)
                                        .setPayeeVpa(UPI)
                                        .setAmount(String.valueOf(AMOUNT))
                                        .setPayeeName(display_name)
                                        .setDescription("Add to wallet")
                                        .setTransactionId(transactionId)
                                        .setTransactionRefId(transactionId)
                                        .build();

                            } else {
                                indiUpi = new IndiUpi.Builder()
                                        .with(requireActivity())
                                        .setPayeeVpa(UPI)
                                        .setAmount(String.valueOf(AMOUNT))
                                        .setPayeeName(display_name)
                                        .setDescription("Add to wallet")
                                        .setTransactionId(transactionId)
                                        .setTransactionRefId(transactionId)
                                        .build();
                            }

                            indiUpi.pay("Pay With");

                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // A cancelled pending check writes nothing and just closes the dialog.
                            Toast.makeText(getActivity(), "Connectivity Error", Toast.LENGTH_SHORT).show();

                            dialog.dismiss();
                        }
                    });


                });

                dialog.show();
            }
        });

        // Withdrawals always open their own screen, and its result code can refresh the pager when
        // it returns.
        BTN_WITHDRAW.setOnClickListener(view -> {
            activityResultLauncher.launch(new Intent(CONTEXT, WithdrawActivity.class));
            // Applies the custom enter and exit animations to that transition.
            getActivity().overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        // Shows MainActivity's deposit or withdrawal filter card, chosen by the current TAB.
        BTN_FILTER.setOnClickListener(view -> {
            if (TAB == 0) {
                MainActivity.CARD_FILTER_DEPOSIT.setVisibility(View.VISIBLE);
            } else {
                MainActivity.CARD_FILTER_WITHDRAW.setVisibility(View.VISIBLE);
            }
        });

        // Keeps TAB and the two calendar buttons in step with the chosen tab. Because onClick runs
        // after every user-data change, another listener is added each time, and each does the
        // same work.
        TAB_LAYOUT.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TAB = tab.getPosition();

                if (TAB == 0) {
                    BTN_CALENDER_DEPOSIT.setVisibility(View.VISIBLE);
                    BTN_CALENDER_WITHDRAW.setVisibility(View.GONE);
                } else {
                    BTN_CALENDER_DEPOSIT.setVisibility(View.GONE);
                    BTN_CALENDER_WITHDRAW.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Resets all three icons to plain, then marks the one named by APP; any other APP value leaves
     * none marked. Needs the app buttons bound by an open dialog.
     */
    public void SETUP_PAYMENT_VIEW() {
        BTN_GPAY.setImageResource(R.drawable.ic_gpay_payment);
        BTN_PAYTM.setImageResource(R.drawable.ic_paytm_payment);
        BTN_PHONEPE.setImageResource(R.drawable.ic_phonepay_payment);

        if (APP.equals("GPAY")) {
            BTN_GPAY.setImageResource(R.drawable.ic_gpay_payment_select);
        } else if (APP.equals("PAYTM")) {
            BTN_PAYTM.setImageResource(R.drawable.ic_paytm_payment_select);
        } else if (APP.equals("PHONEPE")) {
            BTN_PHONEPE.setImageResource(R.drawable.ic_phonepay_payment_select);
        }

    }

    /**
     * Launches a UPI payment to the admin payee. When an automatic payment succeeds, it records
     * the deposit and credits the user's balance.
     */
    public void DEPOSIT_MONEY(double AMOUNT) {

        // Saves GPAY as the payment app, whatever APP holds; the success callback reads this value
        // back for the record and the notification.
        CONTEXT.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).edit()
                .putString("PAYMENT_APP", "GPAY").apply();

        // One millisecond timestamp serves as the UPI transaction id, the reference id and the key
        // of every record written on success.
        String transactionId = "" + System.currentTimeMillis();

        IndiUpi indiUpi;
        if (ACTIVITY != null) {
            indiUpi = new IndiUpi.Builder()
                    .with(ACTIVITY)
                    .setPayeeVpa(UPI)
                    .setAmount(String.valueOf(AMOUNT))
                    .setPayeeName(display_name)
                    .setDescription("Add to wallet")
                    .setTransactionId(transactionId)
                    .setTransactionRefId(transactionId)
                    .build();

        } else {
            indiUpi = new IndiUpi.Builder()
                    .with(requireActivity())
                    .setPayeeVpa(UPI)
                    .setAmount(String.valueOf(AMOUNT))
                    .setPayeeName(display_name)
                    .setDescription("Add to wallet")
                    .setTransactionId(transactionId)
                    .setTransactionRefId(transactionId)
                    .build();
        }


        indiUpi.pay("Pay With");

        // The status listener is attached after pay() is called; completed and submitted events
        // are ignored.
        indiUpi.setPaymentStatusListener(new PaymentStatusListener() {
            @Override
            public void onTransactionCompleted(TransactionResponse transactionDetails) {
            }

            @Override
            public void onTransactionSuccess(TransactionResponse transactionDetails) {
                // Only payments started from the add-now button are recorded; any other success
                // only shows a toast.
                if (isAutoPayment) {
                    String DATE = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN"))
                            .format(new java.util.Date());

                    String PAYMENT_APP = CONTEXT.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE)
                            .getString("PAYMENT_APP", "");

                    // Reads the stored balance fresh instead of using the field, so TOTAL reflects
                    // the server value: a stored 100 and a payment of 25 give TOTAL 125.
                    ROOT.child("USERS").child(UID).child("AMOUNT")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    // This local BALANCE hides the field of the same name inside
                                    // this callback.
                                    double BALANCE = Double.parseDouble(snapshot.getValue().toString());

                                    HashMap<String, Object> MAP = new HashMap<>();
                                    MAP.put("AMOUNT", AMOUNT);
                                    MAP.put("TOTAL", AMOUNT + BALANCE);
                                    MAP.put("DATE", DATE);
                                    // The payee UPI goes in PAYMENT_TO, while manual requests
                                    // store the fixed text Manual Payment there.
                                    MAP.put("PAYMENT_TO", UPI);
                                    MAP.put("PAYMENT_APP", PAYMENT_APP);
                                    MAP.put("UID", UID);
                                    MAP.put("PAYMENT_BY", "By User");
                                    MAP.put("NAME", NAME);


                                    // The user's total record is written first; the remaining
                                    // writes start only from its completion callback.
                                    ROOT.child("USERS TRANSACTION").child(UID).child("DEPOSIT").child("TOTAL")
                                            .child(transactionId).setValue(MAP).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    String date = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN"))
                                                            .format(new java.util.Date());

                                                    ROOT.child("USERS TRANSACTION").child(UID).child("DEPOSIT")
                                                            .child("DATE WISE").child(date).child(transactionId).setValue(MAP);

                                                    // Credits the balance with a server-side increment,
                                                    // so the amount is added to whatever value is
                                                    // current instead of overwriting it with TOTAL.
                                                    ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(AMOUNT));

                                                    //----------GLOBAL------------
                                                    ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("TOTAL")
                                                            .child(transactionId).setValue(MAP);
                                                    // Date-wise global copy, keyed by the same
                                                    // transaction id as the user's records.
                                                    ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("DATE WISE").child(date)
                                                            .child(transactionId).setValue(MAP);

                                                    //------------ANALYTICS-----------------
                                                    ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS")
                                                            .child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(AMOUNT));

                                                    // Counts one payment and adds the amount to both the
                                                    // overall analytics and the date-wise branch, which
                                                    // is named DATE WISH as written.
                                                    ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS")
                                                            .child("TOTAL_PAYMENT").setValue(ServerValue.increment(1L));
                                                    ROOT.child("ANALYTICS").child("DATE WISH").child(date).child("PAYMENT ANALYTICS")
                                                            .child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(AMOUNT));

                                                    ROOT.child("ANALYTICS").child("DATE WISH").child(date).child("PAYMENT ANALYTICS")
                                                            .child("TOTAL_PAYMENT").setValue(ServerValue.increment(1L));

                                                    // Notifies the ADMIN topic with the depositor,
                                                    // amount and the app saved in preferences.
                                                    SendNotification.getInstance().sendNotificationToDevice(CONTEXT, "ADMIN", "Points Added", "Deposit By: " + NAME + "\nDeposit Amount: " + AMOUNT + "\nPayment App: " + PAYMENT_APP);

                                                    WalletPagerAdapter.refreshDepositFragment();

                                                    Toast.makeText(CONTEXT, "Transaction Successfully", Toast.LENGTH_SHORT).show();

                                                    // Switches to tab 0 so that the refreshed deposit
                                                    // history is in view.
                                                    TabLayout.Tab tab = TAB_LAYOUT.getTabAt(0);
                                                    tab.select();

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    Toast.makeText(CONTEXT, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                                }
                            });

                    // Cleared as soon as the balance read is issued, so a later success without a
                    // new add-now tap is not recorded.
                    isAutoPayment = false;

                } else {
                    // Shown for a success callback that did not come from the add-now button.
                    Toast.makeText(CONTEXT, "Please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTransactionSubmitted() {
            }

            @Override
            public void onTransactionFailed() {
                // Uses the fragment's context while it is attached and the stored one otherwise;
                // the cancel callback below does the same.
                if (getActivity() != null) {
                    Toast.makeText(requireContext(), "Transaction Failed! Try again to add points to wallet", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CONTEXT, "Transaction Failed! Try again to add points to wallet", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTransactionCancelled() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Transaction Cancel! Try again to add points to wallet", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CONTEXT, "Transaction Cancel! Try again to add points to wallet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the pager on the child fragment manager, links the tabs and renames tabs 0 and 1. The
     * adapter must supply at least two pages, or getTabAt(1) returns null.
     */
    private void SETUP_PAGER() {
        WalletPagerAdapter = new WalletPagerAdapter(getChildFragmentManager());
        WALLET_PAGER.setAdapter(WalletPagerAdapter);

        TAB_LAYOUT.setupWithViewPager(WALLET_PAGER);
        TAB_LAYOUT.getTabAt(0).setText("Deposit");
        TAB_LAYOUT.getTabAt(1).setText("Withdrawal");
    }

    /**
     * Capitalizes each letter run: its first letter is upper-cased and the rest lower-cased, so
     * hELLO wORLD becomes Hello World. Characters outside the pattern, such as spaces and digits,
     * are copied unchanged by appendReplacement and appendTail.
     */
    private String capitalize(String capString) {
        StringBuffer capBuffer = new StringBuffer();
        Matcher capMatcher = Pattern.compile("([a-z-éá])([a-z-éá]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()) {
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }

        return capMatcher.appendTail(capBuffer).toString();
    }

    /**
     * Carries the time of day of OPEN and CLOSE over to today and tests whether now lies strictly
     * between them.
     */
    public boolean isBeforeAfter(long OPEN, long CLOSE) {
        // Fields are read in the device's default time zone. kk gives hours 1 to 24, and the
        // lenient Calendar turns hour 24 into hour 0 of the next day.
        int OPEN_HOUR = Integer.parseInt(new SimpleDateFormat("kk").format(new java.util.Date(OPEN)));
        int OPEN_MINUTE = Integer.parseInt(new SimpleDateFormat("mm").format(new java.util.Date(OPEN)));
        int OPEN_SECOND = Integer.parseInt(new SimpleDateFormat("ss").format(new java.util.Date(OPEN)));

        int CLOSED_HOUR = Integer.parseInt(new SimpleDateFormat("kk").format(new java.util.Date(CLOSE)));
        int CLOSED_MINUTE = Integer.parseInt(new SimpleDateFormat("mm").format(new java.util.Date(CLOSE)));
        int CLOSED_SECOND = Integer.parseInt(new SimpleDateFormat("ss").format(new java.util.Date(CLOSE)));


        // Milliseconds are never set, so both bounds keep the millisecond value of the moment they
        // were created.
        Calendar openHour = Calendar.getInstance();
        openHour.set(Calendar.HOUR_OF_DAY, OPEN_HOUR);
        openHour.set(Calendar.MINUTE, OPEN_MINUTE);
        openHour.set(Calendar.SECOND, OPEN_SECOND);

        Calendar closedHour = Calendar.getInstance();
        closedHour.set(Calendar.HOUR_OF_DAY, CLOSED_HOUR);
        closedHour.set(Calendar.MINUTE, CLOSED_MINUTE);
        closedHour.set(Calendar.SECOND, CLOSED_SECOND);

        Calendar now = Calendar.getInstance();

        // The comparison is strict, so a time exactly at either bound returns false. A window
        // whose close time is earlier in the day than its open time, such as 22:00 to 02:00,
        // always returns false.
        if (now.after(openHour) && now.before(closedHour)) {
            return true;
        } else {
            return false;
        }
    }
}
