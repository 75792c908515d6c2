/*
 * Shows a progress screen and text log while a bid submission runs, using a serializable
 * "BID_LIST" extra and a "BID_INFO" line from the starting intent. setUpView writes the request
 * and timestamp lines, then textAnimation polls the "BID_STAGE" preference once a second. "HALF"
 * or "FULL" adds a summary of bid numbers and points and shows 78%; "FULL" adds the completion
 * lines, shows 100% and closes the screen after three seconds. The isWrote and isComplete flags
 * keep each block from being written again on later ticks.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinorix.games2.R;
import com.brinorix.games2.model.BidModel;
import com.brinorix.games2.utils.AppConstant;

import java.util.ArrayList;

public class BidProcessActivity extends AppCompatActivity {

    TextView TXT_BID_PROCESS, TXT_BID_PROCESS_LOG;
    /**
     * Static, so it holds the list from the most recently created instance; init assigns it from
     * the intent extra.
     */
    public static ArrayList<BidModel> BID_LIST_CLONE;
    int BID_LIST_SIZE = 0;
    String LOG = "";
    boolean isWrote = false, isComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_process);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        init();
    }

    public void init() {

        TXT_BID_PROCESS = findViewById(R.id.TXT_BID_PROCESS);
        TXT_BID_PROCESS_LOG = findViewById(R.id.TXT_BID_PROCESS_LOG);
        // Unchecked cast of the serialized extra to a raw list; its size is stored in
        // BID_LIST_SIZE straight after.
        BID_LIST_CLONE = (ArrayList) getIntent().getSerializableExtra("BID_LIST");
        BID_LIST_SIZE = BID_LIST_CLONE.size();

        setUpView();

    }

    public void setUpView() {

        LOG += "Sending web request...\n";
        LOG += getIntent().getStringExtra("BID_INFO") + "\n";
        LOG += AppConstant.MILLI_TO_DATE_FULL(System.currentTimeMillis()) + "\n";
        LOG += "Request connected\n";
        LOG += "Date: " + AppConstant.DATE_DD_MM_YYYY().toUpperCase() + "\n";
        LOG += "Time: " + AppConstant.TIME_HH_MM_SS().toUpperCase() + "\n\n";
        TXT_BID_PROCESS_LOG.setText(LOG);
        textAnimation();

    }

    // Polls the stored BID_STAGE every second and extends the log as the stage advances
    public void textAnimation() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            String STAGE = getSharedPreferences("BRINORIX_GAMES", MODE_PRIVATE).getString("BID_STAGE", "");

            // "FULL" also passes this test, so a stage that goes straight from empty to FULL still
            // gets the summary before the completion lines in the same tick.
            if (STAGE.equals("HALF") || STAGE.equals("FULL")) {
                if (!isWrote) {
                    LOG += "Market details fetched successfully\n";
                    LOG += "Market exists\n\n";

                    String BIDS = "";
                    double TOTAL_POINTS = 0;
                    int count = 0;
                    // Bids are written three to a line, and count tracks finished lines. When
                    // count reaches 10 (after 30 bids), a "much more" note is added and the loop
                    // stops. With 35 bids, only the first 30 are listed and added to TOTAL_POINTS.
                    for (int i = 0; i < BID_LIST_CLONE.size(); i++) {
                        if (count == 10) {
                            BIDS += " (Much more bids...)\n";
                            break;
                        } else {
                            if ((i + 1) % 3 == 0) {
                                count++;
                                BIDS += " " + BID_LIST_CLONE.get(i).getNUMBER() + "\n";
                            } else {
                                BIDS += " " + BID_LIST_CLONE.get(i).getNUMBER();
                            }
                            TOTAL_POINTS += BID_LIST_CLONE.get(i).getPOINTS();
                        }
                    }

                    LOG += "Total Bid Amount: " + TOTAL_POINTS + "\n";
                    LOG += "Bid Numbers:\n";
                    LOG += BIDS + "\n\n";

                    isWrote = true;
                    TXT_BID_PROCESS.setText("78%");
                }
            }

            if (STAGE.equals("FULL")) {
                if (!isComplete) {
                    LOG += "History updated\n";
                    LOG += "Data submitted successfully";
                    TXT_BID_PROCESS.setText("100%");
                    // The three-second delay keeps the final log readable; the one-second polling
                    // keeps running until isDestroyed reports true.
                    new Handler(Looper.getMainLooper()).postDelayed(this::finish, 3000);
                    isComplete = true;
                }
            }

            TXT_BID_PROCESS_LOG.setText(LOG);
            // Reschedules itself after every tick until the screen is destroyed.
            if (!isDestroyed()) textAnimation();

        }, 1000);
    }

    /**
     * Reads the window attributes, sets or clears only the given bits and writes them back;
     * onCreate uses it to clear FLAG_TRANSLUCENT_STATUS.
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
