/*
 * Lets the signed-in user request a withdrawal from their points balance stored in Firebase
 * Realtime Database. Loading runs as a strict chain of one-shot reads: FETCH_USER reads the
 * balance, FETCH_WITHDRAW fills in payout details, RETRIEVE_PAYMENT_SETTINGS loads the admin
 * limits, and only then does OnClick wire the buttons. A withdraw tap validates the amount and the
 * daily time window. CHECK_WITHDRAW then rejects a pending request or a daily count or amount
 * overrun before WITHDRAW writes the request and deducts the balance. AMOUNT, UID, ROOT and the
 * limit fields are shared state read across these asynchronous callbacks.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.utils.AppConstant;
import com.brinorix.games2.utils.SendNotification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WithdrawActivity extends AppCompatActivity {

    ImageView BTN_BACK;
    TextView TXT_BALANCE, TXT_ACC_NAME, TXT_ACC_IFSC, TXT_ACC_NUM, TXT_GPAY, TXT_PHONEPE, TXT_PAYTM, TXT_UPI, TXT_WITHDRAW_MESSAGE;
    CardView BTN_WITHDRAW, BTN_EDIT_DETAILS;
    EditText ET_WITHDRAW_AMOUNT;
    ConstraintLayout PROGRESS;
    DatabaseReference ROOT;

    String UID;
    /**
     * AMOUNT holds the last parsed input and is read later by CHECK_WITHDRAW and WITHDRAW. BALANCE
     * is only displayed, because WITHDRAW re-reads the balance from the server before deciding.
     */
    double BALANCE = 0, AMOUNT = 0, TOTAL_AMOUNT_WITHDRAW_TODAY;
    /**
     * Defaults used when the ADMIN/PAYMENT node lacks the matching key; RETRIEVE_PAYMENT_SETTINGS
     * overwrites each one only when its key is present.
     */
    int DAILY_TRANSACTION_LIMIT = 3, DAILY_WITHDRAW_LIMIT = 1000;
    /**
     * Millisecond timestamps whose time of day alone bounds the withdrawal window; they stay 0
     * when the admin keys are missing.
     */
    long LONG_OPEN = 0, LONG_CLOSE = 0;
    boolean isWithdrawOn = true;
    double MIN_WITHDRAW = 10;
    /**
     * Fallback text; the on-screen message is replaced only when the admin message exists and is
     * non-empty.
     */
    String WITHDRAWAL_MESSAGE = "100/- Minimum withdraw amount. 10:00 AM to 05:00 PM Withdraw request time (Monday to Saturday)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Lays content out behind the status bar and clears the translucent flag, so the
        // transparent status bar color set next takes effect.
        Window w = getWindow();
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    /**
     * Binds views, shows the progress overlay and starts the load chain. onRestart also calls it,
     * so returning from another screen reloads everything and attaches the click handlers again.
     */
    public void init(){
        BTN_BACK = findViewById(R.id.BTN_BACK);
        TXT_BALANCE = findViewById(R.id.TXT_BALANCE);
        ET_WITHDRAW_AMOUNT = findViewById(R.id.ET_WITHDRAW_AMOUNT);
        TXT_ACC_NAME = findViewById(R.id.TXT_ACC_NAME);
        TXT_ACC_IFSC = findViewById(R.id.TXT_ACC_IFSC);
        TXT_ACC_NUM = findViewById(R.id.TXT_ACC_NUMBER);
        TXT_GPAY = findViewById(R.id.TXT_GPAY);
        TXT_PHONEPE = findViewById(R.id.TXT_PHONEPE);
        TXT_PAYTM = findViewById(R.id.TXT_PAYTM);
        TXT_UPI = findViewById(R.id.TXT_UPI);
        BTN_EDIT_DETAILS = findViewById(R.id.BTN_EDIT_DETAILS);
        BTN_WITHDRAW = findViewById(R.id.BTN_WITHDRAW);
        TXT_WITHDRAW_MESSAGE = findViewById(R.id.TXT_WITHDRAW_MESSAGE);
        PROGRESS = findViewById(R.id.PROGRESS);

        PROGRESS.setVisibility(View.VISIBLE);
        SharedPreferences preferences = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE);
        // The stored username is the key under USERS, WITHDRAW METHODS and USERS TRANSACTION, so
        // every later database path depends on it.
        UID = preferences.getString("USERNAME","");
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();

        FETCH_USER();
    }

    /**
     * First link of the chain. A missing balance node or a cancelled read closes the screen, so
     * later steps can assume the user record exists.
     */
    public void FETCH_USER(){
        ROOT.child("USERS").child(UID).child("AMOUNT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Parsing from the string form accepts both integer and decimal numbers stored
                    // in the database.
                    BALANCE = Double.parseDouble(snapshot.getValue().toString());
                    TXT_BALANCE.setText(BALANCE +"");

                    FETCH_WITHDRAW();
                } else{
                    Toast.makeText(WithdrawActivity.this, "Unknown Error Occurred", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(WithdrawActivity.this, "Connectivity Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Copies each payout field to its view only when it is present and non-empty; otherwise the
     * layout's default text stays. If there is no node at all, the user is sent to
     * BankAccountActivity to add one and this screen ends.
     */
    public void FETCH_WITHDRAW() {
        ROOT.child("WITHDRAW METHODS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    if (snapshot.child("ACC_NAME").exists()) {
                        if (!snapshot.child("ACC_NAME").getValue(String.class).equals("")) {
                            TXT_ACC_NAME.setText(snapshot.child("ACC_NAME").getValue(String.class));
                        }
                    }

                    if (snapshot.child("ACC_IFSC").exists()) {
                        if (!snapshot.child("ACC_IFSC").getValue(String.class).equals("")) {
                            TXT_ACC_IFSC.setText(snapshot.child("ACC_IFSC").getValue(String.class));
                        }
                    }

                    if (snapshot.child("ACC_NUM").exists()) {
                        if (!snapshot.child("ACC_NUM").getValue(String.class).equals("")) {
                            TXT_ACC_NUM.setText(snapshot.child("ACC_NUM").getValue(String.class));
                        }
                    }

                    if (snapshot.child("GPAY").exists()) {
                        if (!snapshot.child("GPAY").getValue(String.class).equals("")) {
                            TXT_GPAY.setText(snapshot.child("GPAY").getValue(String.class));
                        }
                    }

                    if (snapshot.child("PHONEPE").exists()) {
                        if (!snapshot.child("PHONEPE").getValue(String.class).equals("")) {
                            TXT_PHONEPE.setText(snapshot.child("PHONEPE").getValue(String.class));
                        }
                    }

                    if (snapshot.child("PAYTM").exists()) {
                        if (!snapshot.child("PAYTM").getValue(String.class).equals("")) {
                            TXT_PAYTM.setText(snapshot.child("PAYTM").getValue(String.class));
                        }
                    }

                    if (snapshot.child("UPI").exists()) {
                        if (!snapshot.child("UPI").getValue(String.class).equals("")) {
                            TXT_UPI.setText(snapshot.child("UPI").getValue(String.class));
                        }
                    }

                    // Settings are loaded only after payout details are known to exist, which
                    // keeps the chain order.
                    RETRIEVE_PAYMENT_SETTINGS();
                }else {
                    Toast.makeText(WithdrawActivity.this, "Please Add Payout Methods", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), BankAccountActivity.class));
                    overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(WithdrawActivity.this, "Connectivity Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Overrides each default only for keys found under ADMIN/PAYMENT, then hides the overlay and
     * attaches the click handlers. Attaching them here means a tap never runs its checks against
     * limits that have not loaded yet.
     */
    public void RETRIEVE_PAYMENT_SETTINGS(){
        ROOT.child("ADMIN").child("PAYMENT").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.child("MIN_WITHDRAW").exists()){
                    MIN_WITHDRAW = Double.parseDouble(snapshot.child("MIN_WITHDRAW").getValue().toString());
                }

                if(snapshot.child("WITHDRAW_OPEN").exists()){
                    LONG_OPEN = snapshot.child("WITHDRAW_OPEN").getValue(long.class);
                }
                if(snapshot.child("WITHDRAW_CLOSE").exists()){
                    LONG_CLOSE = snapshot.child("WITHDRAW_CLOSE").getValue(long.class);
                }

                if(snapshot.child("WITHDRAW").exists()){
                    // A false WITHDRAW flag leaves the screen usable but blocks requests at click
                    // time.
                    isWithdrawOn = snapshot.child("WITHDRAW").getValue(boolean.class);
                }

                if(snapshot.child("DAILY_TRANSACTION_LIMIT").exists()){
                    DAILY_TRANSACTION_LIMIT = snapshot.child("DAILY_TRANSACTION_LIMIT").getValue(int.class);
                }

                if(snapshot.child("DAILY_WITHDRAW_LIMIT").exists()){
                    DAILY_WITHDRAW_LIMIT = snapshot.child("DAILY_WITHDRAW_LIMIT").getValue(int.class);
                }

                if (snapshot.child("WITHDRAW_MESSAGE").exists()) {
                    if (!snapshot.child("WITHDRAW_MESSAGE").getValue(String.class).equals("")) {
                        WITHDRAWAL_MESSAGE = snapshot.child("WITHDRAW_MESSAGE").getValue(String.class);
                        TXT_WITHDRAW_MESSAGE.setText(WITHDRAWAL_MESSAGE);
                    }
                }

                PROGRESS.setVisibility(View.GONE);

                OnClick();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    public void OnClick(){

        // These handlers exist only after the settings have loaded.
        BTN_BACK.setOnClickListener(v -> finish());

        // Opens the payout details screen without finishing this one, so onRestart reloads the
        // edited details on return.
        BTN_EDIT_DETAILS.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), BankAccountActivity.class)));

        // Checks run in this order: empty input, number format, minimum, time window, then the
        // admin switch. CHECK_WITHDRAW queries the database only when all of them pass. Example
        // with MIN_WITHDRAW 10: an input of 5 shows the minimum toast, while 50 inside the window
        // proceeds.
        BTN_WITHDRAW.setOnClickListener(v -> {
            if (ET_WITHDRAW_AMOUNT.getText().toString().equals("")){
                Toast.makeText(WithdrawActivity.this, "Please enter amount", Toast.LENGTH_SHORT).show();
            }else {
                try {
                    AMOUNT = Double.parseDouble(ET_WITHDRAW_AMOUNT.getText().toString());

                    if (AMOUNT < MIN_WITHDRAW){
                        Toast.makeText(getApplicationContext(), "Minimum withdrawal limit is "+MIN_WITHDRAW+" Points.", Toast.LENGTH_SHORT).show();
                    } else {
                        if(isBeforeAfter(LONG_OPEN, LONG_CLOSE)){
                            if(isWithdrawOn){
                                CHECK_WITHDRAW();
                            }else{
                                Toast.makeText(WithdrawActivity.this, "Withdrawal closed due to maintenance", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // Only the time of day of the admin timestamps is shown, formatted in
                            // the device time zone.
                            String OPEN = new SimpleDateFormat("hh:mm aa", new Locale("EN")).format(new Date(LONG_OPEN));
                            String CLOSE = new SimpleDateFormat("hh:mm aa", new Locale("EN")).format(new Date(LONG_CLOSE));
                            Toast.makeText(WithdrawActivity.this, "Withdrawal closed. Withdraw timing is from "+OPEN+" to "+CLOSE, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown in the block lands here with the same message,
                    // including a non-numeric amount from parseDouble.
                    Toast.makeText(WithdrawActivity.this, "Please enter valid amount", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * Keeps the overlay visible across two nested reads. Every rejecting or failing branch hides
     * it, and the accepting branches hand off to WITHDRAW, which manages it from then on.
     */
    public void CHECK_WITHDRAW(){
        PROGRESS.setVisibility(View.VISIBLE);

        // Any record under TOTAL whose PENDING child equals the string "true" blocks a new
        // request. WITHDRAW stores that flag as a string, so this match finds it.
        Query query = ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW").child("TOTAL").orderByChild("PENDING").equalTo("true");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.exists()){
                    Toast.makeText(getApplicationContext(), "You can't withdraw right now because one of your withdrawal is still in pending", Toast.LENGTH_LONG).show();
                    PROGRESS.setVisibility(View.GONE);
                } else {
                    // The slashes turn this key into a nested year/month/day path, the same one
                    // WITHDRAW writes to, so today's requests are counted from it.
                    String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

                    Query query = ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW").child("DATE WISE").child(DATE);
                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Example with a limit of 3: two records today still allow a third
                            // request, while three records are rejected by the else branch.
                            if (snapshot.getChildrenCount() < DAILY_TRANSACTION_LIMIT) {

                                // With no earlier request today, only the new amount is compared
                                // against the daily cap.
                                if (snapshot.getChildrenCount() == 0) {

                                    if (AMOUNT > DAILY_WITHDRAW_LIMIT) {
                                        Toast.makeText(getApplicationContext(), "You can't withdraw because daily withdrawal amount must less then "+DAILY_WITHDRAW_LIMIT+" points", Toast.LENGTH_LONG).show();
                                        PROGRESS.setVisibility(View.GONE);
                                    }else {
                                        WITHDRAW();
                                    }
                                }

                                else {
                                    int COUNT = 0;
                                    TOTAL_AMOUNT_WITHDRAW_TODAY = 0;

                                    // Sums today's amounts. The cap check sits inside the loop but
                                    // fires only on the last child, so it runs once with the full
                                    // total. Example with a cap of 1000 and earlier requests of
                                    // 300 and 400: a request of 400 gives 1100 and is rejected,
                                    // while 300 gives exactly 1000 and passes.
                                    for (DataSnapshot snap : snapshot.getChildren()) {
                                        TOTAL_AMOUNT_WITHDRAW_TODAY = TOTAL_AMOUNT_WITHDRAW_TODAY + snap.child("AMOUNT").getValue(Double.class);

                                        COUNT = COUNT + 1;

                                        if (COUNT == snapshot.getChildrenCount()) {
                                            if (TOTAL_AMOUNT_WITHDRAW_TODAY + AMOUNT > DAILY_WITHDRAW_LIMIT) {
                                                Toast.makeText(getApplicationContext(), "You can't withdraw because daily withdrawal amount must less then "+DAILY_WITHDRAW_LIMIT+" points", Toast.LENGTH_LONG).show();
                                                PROGRESS.setVisibility(View.GONE);
                                            } else {
                                                WITHDRAW();
                                            }
                                        }
                                    }
                                }
                            }else {
                                Toast.makeText(getApplicationContext(), "You can't withdraw today because your daily transaction limit of "+DAILY_TRANSACTION_LIMIT+" is exceed. Please try again after 12:00 AM", Toast.LENGTH_LONG).show();
                                PROGRESS.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
                            PROGRESS.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Connectivity Error. Please try again later", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Re-reads the whole user node so the balance check uses the server value at request time, not
     * the one shown on screen, and gets the name for the record.
     */
    public void WITHDRAW(){
        PROGRESS.setVisibility(View.VISIBLE);

        // One millisecond timestamp keys the same request in all four record locations, so the
        // copies can be matched.
        long transactionId = System.currentTimeMillis();

        ROOT.child("USERS").child(UID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String DATE = new SimpleDateFormat("dd-MMM-yyyy | hh:mm:ss aa", new Locale("EN")).format(new Date());
                double AVAILABLE_BALANCE = Double.parseDouble(snapshot.child("AMOUNT").getValue().toString());
                String NAME = snapshot.child("NAME").getValue().toString();

                // Example: with a balance of 500, an amount of 200 passes and records TOTAL 300;
                // an amount of 600 stops here and nothing is written.
                if (AMOUNT > AVAILABLE_BALANCE) {
                    Toast.makeText(getApplicationContext(), "Insufficient Balance!", Toast.LENGTH_SHORT).show();
                    PROGRESS.setVisibility(View.GONE);
                } else {
                    HashMap<String, Object> MAP = new HashMap<>();
                    MAP.put("AMOUNT", AMOUNT);
                    MAP.put("TOTAL", (AVAILABLE_BALANCE - AMOUNT));
                    MAP.put("DATE", DATE);
                    MAP.put("PAYOUT_TO", "Not Selected");
                    MAP.put("UID", UID);
                    // Stored as a string, which is what the pending query in CHECK_WITHDRAW
                    // compares against.
                    MAP.put("PENDING", "true");
                    MAP.put("TYPE", "Auto Select");
                    MAP.put("APP", "AUTO");
                    MAP.put("NAME", Capitalize(NAME));

                    // Only this first write is awaited. The copies, the balance deduction, the
                    // analytics counters and the admin notification are issued only after it
                    // succeeds, so a failed write leaves the balance untouched.
                    ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW").child("TOTAL").child(transactionId + "").setValue(MAP).addOnSuccessListener(task1 -> {
                        String date = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());

                        ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW").child("DATE WISE").child(date).child(transactionId + "").setValue(MAP);

                        // ServerValue.increment applies the deduction on the server, so it acts on
                        // the stored value rather than on AVAILABLE_BALANCE read earlier.
                        ROOT.child("USERS").child(UID).child("AMOUNT").setValue(ServerValue.increment(-AMOUNT));

                        ROOT.child("TOTAL TRANSACTION").child("WITHDRAW").child("TOTAL").child(transactionId + "").setValue(MAP);
                        ROOT.child("TOTAL TRANSACTION").child("WITHDRAW").child("DATE WISE").child(date).child(transactionId + "").setValue(MAP);

                        // Overall counters: the withdrawn total grows by the amount and the
                        // request count by one.
                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("TOTAL_MONEY_WITHDRAW").setValue(ServerValue.increment(AMOUNT));
                        ROOT.child("ANALYTICS").child("TOTAL DATA").child("PAYMENT ANALYTICS").child("WITHDRAWAL_REQUEST").setValue(ServerValue.increment(1));

                        // Per-day counters under the same yyyy/MM/dd path, incremented in step
                        // with the overall totals above.
                        ROOT.child("ANALYTICS").child("DATE WISH").child(date).child("PAYMENT ANALYTICS").child("TOTAL_MONEY_WITHDRAW").setValue(ServerValue.increment(AMOUNT));
                        ROOT.child("ANALYTICS").child("DATE WISH").child(date).child("PAYMENT ANALYTICS").child("WITHDRAWAL_REQUEST").setValue(ServerValue.increment(1));

                        SendNotification.getInstance().sendNotificationToDevice(WithdrawActivity.this, "ADMIN", "Withdrawal Request","Withdraw By: " + Capitalize(NAME) + "\nWithdrawal Amount: " + AMOUNT);

                        Toast.makeText(getApplicationContext(), "Withdrawal Request Successfully", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);

                        // Runs after the success toast. It reads today's records, which now
                        // include this request, and closes the screen.
                        REMAINING_WITHDRAW();
                    }).addOnFailureListener(e -> {
                        Toast.makeText(getApplicationContext(), "Unknown error occurred", Toast.LENGTH_SHORT).show();
                        PROGRESS.setVisibility(View.GONE);
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Unknown error occurred", Toast.LENGTH_SHORT).show();
                PROGRESS.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts today's records after a successful request. Example with a limit of 3: one record
     * gives 2 remaining, and zero shows the limit message. A negative result shows no toast. On
     * any successful read, result code 1202 is set and the screen closes; on a cancelled read the
     * screen stays open.
     */
    public void REMAINING_WITHDRAW(){
        String DATE = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
        Query query1 = ROOT.child("USERS TRANSACTION").child(UID).child("WITHDRAW").child("DATE WISE").child(DATE);
        query1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                long RemainingWithdrawal = DAILY_TRANSACTION_LIMIT - snapshot.getChildrenCount();

                if (RemainingWithdrawal > 0) {
                    Toast.makeText(getApplicationContext(), RemainingWithdrawal + " Withdraw Remain for Today", Toast.LENGTH_SHORT).show();
                } else if (RemainingWithdrawal == 0) {
                    Toast.makeText(getApplicationContext(), "Daily withdrawal limit is exceed", Toast.LENGTH_SHORT).show();
                }

                setResult(1202);
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(getApplicationContext(), "Connectivity Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rewrites each run of characters matched by the pattern, ignoring case, as an uppercase first
     * character followed by lowercase. Text between runs is kept as it is. Example: "jOHN dOE"
     * becomes "John Doe".
     */
    private String Capitalize(String capString) {
        StringBuffer capBuffer = new StringBuffer();
        Matcher capMatcher = Pattern.compile("([a-z-éá])([a-z-éá]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()) {
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }

        // appendTail adds the text after the last match, so trailing characters are kept.
        return capMatcher.appendTail(capBuffer).toString();
    }

    /**
     * Takes only the hour, minute and second of each timestamp, read in the device time zone, and
     * places them on today's date, so the window repeats every day whatever date is stored.
     * Returns true only strictly between open and close. A close earlier in the day than the open
     * gives an empty window and always returns false.
     */
    public boolean isBeforeAfter(long OPEN, long CLOSE ){
        int OPEN_HOUR = Integer.parseInt(new SimpleDateFormat("HH").format(new Date(OPEN)));
        int OPEN_MINUTE = Integer.parseInt(new SimpleDateFormat("mm").format(new Date(OPEN)));
        int OPEN_SECOND = Integer.parseInt(new SimpleDateFormat("ss").format(new Date(OPEN)));

        // The close hour uses the 1–24 pattern kk, so a midnight close reads as 24. The default
        // lenient Calendar turns hour 24 into midnight at the end of today.
        int CLOSED_HOUR = Integer.parseInt(new SimpleDateFormat("kk").format(new Date(CLOSE)));
        int CLOSED_MINUTE = Integer.parseInt(new SimpleDateFormat("mm").format(new Date(CLOSE)));
        int CLOSED_SECOND = Integer.parseInt(new SimpleDateFormat("ss").format(new Date(CLOSE)));

        Calendar openHour = Calendar.getInstance();
        openHour.set(Calendar.HOUR_OF_DAY, OPEN_HOUR);
        openHour.set(Calendar.MINUTE, OPEN_MINUTE);
        openHour.set(Calendar.SECOND, OPEN_SECOND);
        Calendar closedHour = Calendar.getInstance();
        closedHour.set(Calendar.HOUR_OF_DAY, CLOSED_HOUR);
        closedHour.set(Calendar.MINUTE, CLOSED_MINUTE);
        closedHour.set(Calendar.SECOND, CLOSED_SECOND);

        // Compared with full millisecond precision against the two calendars, which keep the
        // current milliseconds from getInstance.
        Calendar now = Calendar.getInstance();

        return now.after(openHour) && now.before(closedHour);
    }

    /**
     * Reruns the whole load chain, so balance, payout details and settings are fresh after
     * returning from another screen such as the details editor.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        init();
    }

    /**
     * Sets or clears the given bits in the window's layout flags and reapplies the attributes,
     * keeping all other flags. onCreate calls it with on false to clear FLAG_TRANSLUCENT_STATUS.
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
