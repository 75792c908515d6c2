/*
 * Lets a user add money to their balance through a UPI payment app and records the deposit in a
 * Firebase Realtime Database. On create it reads the user key from shared preferences and listens
 * to that user's record for name and balance. After each update it reloads the payee UPI id and
 * the minimum deposit from admin settings. The Pay button checks the typed amount against that
 * minimum and passes it to UpiPaymentManager. The launcher registered in onCreate parses the reply
 * and, on success, processSuccessfulPayment writes records, increments counters, notifies the
 * admin and finishes.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;
import com.brinorix.games2.utils.PaymentCallback;
import com.brinorix.games2.utils.SendNotification;
import com.brinorix.games2.utils.UpiPaymentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DepositActivity extends AppCompatActivity {

    /**
     * NAME and UID are set in RETRIEVE_DATA and init; UID is the key under USERS and TRANSACTION
     * nodes and is also shown as the phone number.
     */
    String NAME = "", UID = "";
    /**
     * Payee id used for the payment request and stored as PAYMENT_TO; loaded by RETRIEVE_UPI.
     */
    String UPI = "";
    /**
     * MIN_ADD stays 0.0 until RETRIEVE_UPI loads it, so until then no amount is rejected as too
     * small. BALANCE is only for display; processSuccessfulPayment reads the balance afresh.
     */
    double MIN_ADD = 0.0, BALANCE = 0.0;
    boolean isManualIdsOnOff = true;
    /**
     * Filled from ADMIN/PAYMENT/MANUAL_IDS. Each keeps its previous value when its child node is
     * absent.
     */
    String MANUAL_UPI = "", MANUAL_PHONEPAY = "", MANUAL_GPAY = "", MANUAL_PAYTM = "";
    DatabaseReference ROOT;
    /**
     * Kept so onDestroy can detach the persistent listener that RETRIEVE_DATA attaches.
     */
    ValueEventListener USER_LISTENER;
    private AppCompatTextView txtName, txtPhoneNumber, txtCurrentAmount;
    private EditText etAmount;
    private AppCompatButton btnPay;
    private ActivityResultLauncher<Intent> paymentLauncher;
    /**
     * Mirror of the amount field, updated on every keystroke; initiatePayment and the result
     * handler read this, not the EditText.
     */
    private String amount = "";
    private UpiPaymentManager upiPaymentManager;
    ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        upiPaymentManager = new UpiPaymentManager(this);

        // Lets the layout extend under the status bar, which the next two lines make transparent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The transparent color set below only shows when the translucent-status flag is cleared.
        setWindowFlag(DepositActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Opens the keyboard on entry and resizes the window around it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );

        // Adjust layout when keypad appears
        adjustLayoutWhenKeypadAppears();

        // Must be registered in onCreate, before the activity starts, for the launcher to be
        // valid.
        paymentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        // The payment app's reply is a query-like string, e.g.
                        // "txnId=x&Status=SUCCESS&..." gives status "success".
                        String transactionResponse = result.getData().getStringExtra("response");
                        if (transactionResponse != null) {
                            String[] responseParts = transactionResponse.split("&");
                            // The transaction key is the current time in milliseconds, not an id
                            // taken from the reply.
                            String status = null, txnId = "" + System.currentTimeMillis();

                            for (String s : responseParts) {
                                String[] keyValue = s.split("=");
                                // The key match ignores case, and the value is lowercased. A pair
                                // with no '=' splits to one element and is skipped.
                                if (keyValue.length >= 2 && keyValue[0].equalsIgnoreCase("Status")) {
                                    status = keyValue[1].toLowerCase();
                                }
                            }

                            if (status != null && status.equals("success")) {
                                // Uses the field amount, which holds the text that was in the box
                                // when Pay was pressed.
                                processSuccessfulPayment(txnId, Double.parseDouble(amount), "Default");
                            } else {
                                Toast.makeText(this, "Payment Failed or Canceled", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "Payment Failed or Canceled", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Payment Failed or Canceled", Toast.LENGTH_SHORT).show();
                    }
                });

        init();
    }

    /**
     * Reads the current balance once, then writes the deposit record. Only after that first write
     * completes does it add the date-wise copies, the atomic balance increment, the global copies
     * and the analytics counters. Then it notifies the admin and closes with result 1201.
     */
    private void processSuccessfulPayment(String transactionId,Double AMOUNT, String PAYMENT_APP) {
        // The English locale keeps the month abbreviation and AM/PM marker in English whatever the
        // device language.
        String DATE = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date());
        ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                double BALANCE = Double.parseDouble(snapshot.getValue().toString());
                HashMap<String, Object> MAP = new HashMap<>();
                MAP.put("AMOUNT", AMOUNT);
                // TOTAL is the balance after the deposit, as seen at read time, e.g. 250 + 100 =
                // 350. The balance itself is raised separately by a server-side increment.
                MAP.put("TOTAL", (AMOUNT + BALANCE));
                MAP.put("DATE", DATE);
                MAP.put("PAYMENT_TO", UPI);
                MAP.put("PAYMENT_APP", PAYMENT_APP);
                MAP.put("UID", UID);
                MAP.put("PAYMENT_BY", "By User");
                MAP.put("NAME", NAME);
                ROOT.child("USERS TRANSACTION").child(UID).child("DEPOSIT").child("TOTAL").child(transactionId).setValue(MAP).addOnCompleteListener(task1 -> {

                    // The slashes in this date split into nested child nodes, year, then month,
                    // then day, when used as a path.
                    String DATE_UPDATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
                    ROOT.child("USERS TRANSACTION").child(UID).child("DEPOSIT").child("DATE WISE").child(DATE_UPDATE).child(transactionId).setValue(MAP);

                    // ServerValue.increment adds on the server, so deposits that land at once do
                    // not overwrite each other.
                    ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(AMOUNT));

                    ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("TOTAL").child(transactionId).setValue(MAP);
                    ROOT.child("TOTAL TRANSACTION").child("DEPOSIT").child("DATE WISE").child(DATE_UPDATE).child(transactionId).setValue(MAP);

                    ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(AMOUNT));
                    // Counts deposits, while TOTAL_DEPOSIT_AMOUNT sums their values.
                    ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_PAYMENT").setValue(ServerValue.increment(1L));

                    ROOT.child("ANALYTICS").child("DATE WISH").child(DATE_UPDATE).child("PAYMENT ANALYTICS").child("TOTAL_DEPOSIT_AMOUNT").setValue(ServerValue.increment(AMOUNT));
                    ROOT.child("ANALYTICS").child("DATE WISH").child(DATE_UPDATE).child("PAYMENT ANALYTICS").child("TOTAL_PAYMENT").setValue(ServerValue.increment(1L));

                    SendNotification.getInstance().sendNotificationToDevice(getApplicationContext(), "ADMIN", "Points Added", "Deposit By: " + NAME + "\nDeposit Amount: " + String.valueOf(AMOUNT) + "\nPayment App: " + PAYMENT_APP);

                    Toast.makeText(getApplicationContext(), "Transaction Successfully", Toast.LENGTH_SHORT).show();
                    // Back and a finished deposit both return the same result code 1201 to the
                    // caller.
                    setResult(1201);
                    finish();
                }).addOnFailureListener(e -> Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on every layout pass. Keypad height is the root view height minus the bottom of the
     * visible frame. Example: with 2000 px height and a visible bottom at 1200, 800 exceeds 300,
     * which is 15%, so the bottom padding becomes 750.
     */
    private void adjustLayoutWhenKeypadAppears() {
        ConstraintLayout rootLayout = findViewById(R.id.main);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootLayout.getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight > screenHeight * 0.15) { // Keypad is visible
                rootLayout.setPadding(0, 0, 0, keypadHeight - 50);
            } else { // Keypad is hidden
                rootLayout.setPadding(0, 0, 0, 0);
            }
        });
    }

    private void init() {
        txtName = findViewById(R.id.txtName);
        txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
        btnBack = findViewById(R.id.BTN_BACK);

        txtCurrentAmount = findViewById(R.id.txtCurrentAmount);
        etAmount = findViewById(R.id.etAddAmount);
        btnPay = findViewById(R.id.btnPay);

        // An absent key gives an empty UID, and every database path is built from it.
        UID = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).getString("USERNAME", "");
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        // Loads data before the listeners are set; the Pay check uses MIN_ADD from whatever
        // RETRIEVE_UPI has loaded by the time it is clicked.
        RETRIEVE_DATA();

        onClick();
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onClick() {
        btnBack.setOnClickListener(v -> {
            setResult(1201);
            finish();
        });
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                amount = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnPay.setOnClickListener(v -> {
            hideKeyboard(btnPay);
            // This local shadows the field. The field is what initiatePayment sends, and both come
            // from the same text.
            String amount = etAmount.getText().toString();
            if (amount.isEmpty()) {
                Toast.makeText(this, "Please enter amount!", Toast.LENGTH_SHORT).show();
                return;
            }
            double AMOUNT = Double.parseDouble(etAmount.getText().toString());
            if (AMOUNT < MIN_ADD) {
                // Concatenating the double prints its decimal form, e.g. "Minimum limit is 10.0
                // ₹".
                Toast.makeText(this, "Minimum limit is " + MIN_ADD + " ₹", Toast.LENGTH_SHORT).show();
            } else {
                initiatePayment();
            }
        });
    }

    public void initiatePayment() {
        // onPaymentSuccess is empty. A successful payment is acted on only through the
        // paymentLauncher handler registered in onCreate.
        upiPaymentManager.openUPIpaymentGateways(UPI, NAME, amount, "Payment for service", paymentLauncher, new PaymentCallback() {
            @Override
            public void onPaymentSuccess() {

            }

            @Override
            public void onPaymentFailure(String errorMessage) {
                Toast.makeText(DepositActivity.this, "Payment Failed: " + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Title-cases each run of letters: first letter upper, rest lower, e.g. "rAJ kumar" gives "Raj
     * Kumar". appendReplacement and appendTail keep the spaces and other unmatched characters
     * between runs.
     */
    private String Capitalize(String capString) {
        java.lang.StringBuffer capBuffer = new java.lang.StringBuffer();
        Matcher capMatcher = Pattern.compile("([a-z-éá])([a-z-éá]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()) {
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }
        return capMatcher.appendTail(capBuffer).toString();
    }


    @Override
    protected void onDestroy() {
        // Detaches the persistent listener so it stops updating views of a destroyed activity.
        if (USER_LISTENER != null)
            ROOT.child("USERS").child(UID).removeEventListener(USER_LISTENER);
        super.onDestroy();
    }

    /**
     * Fires once at attach and again on every change to the user node. Each time it refreshes
     * NAME, BALANCE and the three text views, then reloads the payment settings.
     */
    public void RETRIEVE_DATA() {
        USER_LISTENER = ROOT.child("USERS").child(UID).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                NAME = Capitalize(snapshot.child("NAME").getValue().toString());
                BALANCE = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());

                txtCurrentAmount.setText(String.valueOf(BALANCE));
                txtName.setText(NAME);
                txtPhoneNumber.setText("+91 " + UID);

                RETRIEVE_UPI();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void RETRIEVE_UPI() {
        // The two reads are nested so the inner callback holds both the default UPI snapshot and
        // the PAYMENT snapshot when it sets the fields.
        ROOT.child("ADMIN").child("UPI").child("DEFAULT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ROOT.child("ADMIN").child("PAYMENT").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot1) {
                        if (snapshot.exists()) {
                            UPI = snapshot.getValue().toString();
                            // Stored ids use '*' where the payee id needs '.', e.g. "a*b" becomes
                            // "a.b".
                            UPI = UPI.replaceAll("\\*", ".");
                        } else {
                            UPI = "9876543210@upi";
                        }

                        if (snapshot1.child("MIN_ADD").exists()) {
                            MIN_ADD = Double.parseDouble(snapshot1.child("MIN_ADD").getValue().toString());
                        } else {
                            // With no MIN_ADD node, deposits under 10 are refused.
                            MIN_ADD = 10.00;
                        }

                        if (snapshot1.child("MANUAL_IDS").exists()) {
                            // isOn is read only when the MANUAL_IDS node exists; otherwise the
                            // field keeps its default of true.
                            isManualIdsOnOff = snapshot1.child("MANUAL_IDS").child("isOn").getValue(boolean.class);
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
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(getApplicationContext(), "UPI not Found!", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "UPI not Found!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets or clears the given bits in the window's layout flags and reapplies the attributes,
     * e.g. on=false clears only those bits and leaves the other flags unchanged.
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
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
