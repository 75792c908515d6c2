/*
 * Shows past results for one market, named by the "MARKET_ID" intent extra, in a three-column
 * grid. GET_RESULTS reads the last 90 children under "GAME CHART/<market id>" once and turns each
 * into a GameChartModel from its key and its OPEN, MID and CLOSE values. It reverses the list so
 * the highest key comes first and hands it to GameChartAdapter. onClick runs after the read,
 * whether it succeeds or fails; it wires the back button and hides the spinner.
 */
package com.brinorix.games2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.adapter.GameChartAdapter;
import com.brinorix.games2.model.GameChartModel;
import com.brinorix.games2.utils.AppConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameChartActivity extends AppCompatActivity {

    ImageView BTN_BACK;
    RecyclerView LIST;
    ConstraintLayout PROGRESS;

    DatabaseReference ROOT;

    TextView TXT_NO;

    /**
     * Set in init from the intent extra, which getStringExtra returns as null when the extra is
     * missing; the value is used directly as a database path segment.
     */
    String MARKET_ID = "";

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_chart);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setWindowFlag(GameChartActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        init();
    }

    public void init() {
        MARKET_ID = getIntent().getStringExtra("MARKET_ID");
        LIST = findViewById(R.id.RECYCLE_GAME_CHART);
        BTN_BACK = findViewById(R.id.BTN_BACK);
        PROGRESS = findViewById(R.id.PROGRESS);
        // The spinner shows from the start and only onClick hides it, which is why both read
        // callbacks end by calling onClick.
        PROGRESS.setVisibility(View.VISIBLE);
        TXT_NO = findViewById(R.id.TXT_NO);
        TXT_NO.setVisibility(View.GONE);
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        GET_RESULTS();
    }

    public void GET_RESULTS() {

        List<GameChartModel> list = new ArrayList<>();

        // limitToLast(90) keeps the 90 children with the highest keys, in key order; with 120
        // stored results, only the last 90 are read.
        Query query = ROOT.child("GAME CHART").child(MARKET_ID).limitToLast(90);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    for (DataSnapshot snap : snapshot.getChildren()) {

                        // The child key is passed first, and absent OPEN, MID or CLOSE children
                        // become empty strings through valueOf rather than nulls.
                        list.add(new GameChartModel(snap.getKey(), valueOf(snap.child("OPEN")), valueOf(snap.child("MID")), valueOf(snap.child("CLOSE"))));
                    }
                } else {
                    // With no data the empty-state text shows, and an empty adapter is still
                    // attached below.
                    TXT_NO.setVisibility(View.VISIBLE);
                }

                // Children arrive in ascending key order, so reversing puts the last key at the
                // top of the grid.
                Collections.reverse(list);
                GameChartAdapter ADAPTER = new GameChartAdapter(list, getApplicationContext());
                LIST.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                LIST.setAdapter(ADAPTER);

                onClick();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(GameChartActivity.this, "Connectivity Error", Toast.LENGTH_SHORT).show();
                onClick();
            }
        });
    }

    /**
     * Turns any stored value, number or string, into its string form; an absent child has a null
     * value and gives "".
     */
    private static String valueOf(DataSnapshot snap) {
        Object value = snap.getValue();
        return value == null ? "" : value.toString();
    }

    /**
     * Runs once per read from either callback, so the back button only responds after the read has
     * finished.
     */
    public void onClick() {
        BTN_BACK.setOnClickListener(v -> {
            finish();
        });
        PROGRESS.setVisibility(View.GONE);
    }


    /**
     * Sets or clears flag bits on the window and writes the attributes back; this activity calls
     * it only to clear the translucent-status flag.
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
