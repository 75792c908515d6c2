/*
 * Shows the game-selection screen for one market, with games split into an open grid and a close
 * grid, and launches the matching game screen with the market passed along. onCreate makes the
 * status bar a transparent overlay and then calls init. init reads MARKET_ID, MARKET_NAME and TYPE
 * from the launching Intent, binds the views, applies the close-tab layout when TYPE is "CLOSE"
 * and opens the database root. init then calls onClick, which wires every button and finishes by
 * calling FETCH_GAME_SETTINGS, so the read starts only after every view field and listener is set.
 * The read strips disabled games from both grids and hides the progress overlay, or closes the
 * screen on failure.
 */
package com.brinorix.games2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.gridlayout.widget.GridLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brinorix.games2.R;
import com.brinorix.games2.games.AnyPattiActivity;
import com.brinorix.games2.games.CyclePattiActivity;
import com.brinorix.games2.games.DoublePanelActivity;
import com.brinorix.games2.games.FamilyPattiActivity;
import com.brinorix.games2.games.FullSangamActivity;
import com.brinorix.games2.games.HalfSangamActivity;
import com.brinorix.games2.games.JodiDigitActivity;
import com.brinorix.games2.games.MotorPattiActivity;
import com.brinorix.games2.games.RedBracketActivity;
import com.brinorix.games2.games.SPDPTPActivity;
import com.brinorix.games2.games.SingleDigitActivity;
import com.brinorix.games2.games.SinglePanelActivity;
import com.brinorix.games2.games.TriplePanelActivity;
import com.brinorix.games2.utils.AppConstant;

public class SelectGameActivity extends AppCompatActivity {

    /**
     * The empty defaults are overwritten in init with getStringExtra, which yields null for an
     * absent extra, so the launching Intent must carry TYPE because init calls equals on it.
     */
    String MARKET_ID = "", TYPE = "";
    /**
     * Root of the database at AppConstant's URL; assigned in init and read only by
     * FETCH_GAME_SETTINGS, so it must be set before that call runs.
     */
    DatabaseReference ROOT;
    CardView BTN_CHART;
    ImageView BTN_BACK;
    /**
     * BTN_OPEN and BTN_CLOSE act as tabs; every other card starts one game activity, and most
     * games come as an OPEN and a CLOSE pair that differ only in the OPEN_CLOSE extra they send.
     */
    CardView BTN_OPEN, BTN_CLOSE,
            BTN_SINGLE_DIGIT_OPEN, BTN_JODI_DIGIT, BTN_SINGLE_PANEL_OPEN,
            BTN_DOUBLE_PANEL_OPEN, BTN_TRIPLE_PANEL_OPEN, BTN_HALF_SANGAM,
            BTN_FULL_SANGAM, BTN_ANY_PATTI_OPEN, BTN_SPDPTP_OPEN,
            BTN_SINGLE_DIGIT_CLOSE, BTN_SINGLE_PANEL_CLOSE,
            BTN_DOUBLE_PANEL_CLOSE, BTN_TRIPLE_PANEL_CLOSE,
            BTN_ANY_PATTI_CLOSE, BTN_SPDPTP_CLOSE, BTN_FAMILY_PATTI_OPEN, BTN_FAMILY_PATTI_CLOSE,
            BTN_RED_BRACKETS_OPEN, BTN_CYCLE_PATTI_OPEN, BTN_CYCLE_PATTI_CLOSE,
            BTN_MOTOR_PATTI_OPEN, BTN_MOTOR_PATTI_CLOSE;
    /**
     * Labels of the two tab cards; their colours are switched together with the card backgrounds
     * to mark the active tab.
     */
    TextView TXT_OPEN, TXT_CLOSE;
    /**
     * SCROLL1 is shown by the open tab and SCROLL2 by the close tab; each tab tap leaves exactly
     * one of them visible.
     */
    ScrollView SCROLL1, SCROLL2;
    /**
     * Overlay that stays visible from init until the game settings have loaded successfully.
     */
    ConstraintLayout PROGRESS;
    /**
     * FETCH_GAME_SETTINGS removes children from these grids by numeric position, so the child
     * order in the layout must line up with the numeric keys stored under ADMIN/GAMES/OPEN and
     * ADMIN/GAMES/CLOSE.
     */
    GridLayout GRID_GAME_OPEN, GRID_GAME_CLOSE;
    /**
     * Forwarded to every game screen, but not to the chart screen, which gets only MARKET_ID.
     */
    String MARKET_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_game);
        // These layout flags let content draw behind the status bar while keeping insets stable;
        // clearing FLAG_TRANSLUCENT_STATUS on the next line is what lets the transparent colour
        // set after it take effect.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setWindowFlag(SelectGameActivity.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // init must run after setContentView, because every findViewById inside it needs the
        // inflated layout.
        init();
    }

    /**
     * Reads the launch extras, binds every view, sets the starting tab, shows the progress overlay
     * and connects to the database, then hands off to onClick.
     */
    public void init() {
        Intent intent = getIntent();
        MARKET_ID = intent.getStringExtra("MARKET_ID");
        MARKET_NAME = intent.getStringExtra("MARKET_NAME");
        TYPE = intent.getStringExtra("TYPE");

        BTN_CHART = findViewById(R.id.BTN_CHART);
        BTN_BACK = findViewById(R.id.BTN_BACK);

        BTN_OPEN = findViewById(R.id.BTN_OPEN);
        BTN_CLOSE = findViewById(R.id.BTN_CLOSE);
        TXT_OPEN = findViewById(R.id.TXT_OPEN);
        TXT_CLOSE = findViewById(R.id.TXT_CLOSE);

        SCROLL1 = findViewById(R.id.scrollView1);
        SCROLL2 = findViewById(R.id.scrollView2);

        PROGRESS = findViewById(R.id.PROGRESS);
        GRID_GAME_OPEN = findViewById(R.id.GRID_GAME_OPEN);
        GRID_GAME_CLOSE = findViewById(R.id.GRID_GAME_CLOSE);

        // With TYPE "CLOSE" the screen opens on the close tab and hides BTN_OPEN completely, so
        // the user cannot switch to open games; any other value keeps the layout's default tab.
        // The active tab gets a DARK card with PRIMARY_COLOR text, the inactive one a
        // PRIMARY_COLOR card with GRAY text.
        if (TYPE.equals("CLOSE")) {
            BTN_CLOSE.setCardBackgroundColor(getResources().getColor(R.color.DARK, null));
            BTN_OPEN.setCardBackgroundColor(getResources().getColor(R.color.PRIMARY_COLOR, null));
            TXT_CLOSE.setTextColor(getResources().getColor(R.color.PRIMARY_COLOR, null));
            TXT_OPEN.setTextColor(getResources().getColor(R.color.GRAY, null));
            SCROLL2.setVisibility(View.VISIBLE);
            SCROLL1.setVisibility(View.GONE);
            BTN_OPEN.setVisibility(View.GONE);
        }

        BTN_SINGLE_DIGIT_OPEN = findViewById(R.id.BTN_SINGLE_DIGIT_OPEN);
        BTN_SINGLE_DIGIT_CLOSE = findViewById(R.id.BTN_SINGLE_DIGIT_CLOSE);
        BTN_JODI_DIGIT = findViewById(R.id.BTN_JODI_DIGIT);
        BTN_SINGLE_PANEL_OPEN = findViewById(R.id.BTN_SINGLE_PANEL_OPEN);
        BTN_SINGLE_PANEL_CLOSE = findViewById(R.id.BTN_SINGLE_PANEL_CLOSE);
        BTN_DOUBLE_PANEL_OPEN = findViewById(R.id.BTN_DOUBLE_PANEL_OPEN);
        BTN_DOUBLE_PANEL_CLOSE = findViewById(R.id.BTN_DOUBLE_PANEL_CLOSE);
        BTN_TRIPLE_PANEL_OPEN = findViewById(R.id.BTN_TRIPLE_PANEL_OPEN);
        BTN_TRIPLE_PANEL_CLOSE = findViewById(R.id.BTN_TRIPLE_PANEL_CLOSE);
        BTN_HALF_SANGAM = findViewById(R.id.BTN_HALF_SANGAM);
        BTN_FULL_SANGAM = findViewById(R.id.BTN_FULL_SANGAM);
        BTN_ANY_PATTI_OPEN = findViewById(R.id.BTN_ANY_PATTI_OPEN);
        BTN_ANY_PATTI_CLOSE = findViewById(R.id.BTN_ANY_PATTI_CLOSE);
        BTN_SPDPTP_OPEN = findViewById(R.id.BTN_SPDPTP_OPEN);
        BTN_SPDPTP_CLOSE = findViewById(R.id.BTN_SPDPTP_CLOSE);
        BTN_FAMILY_PATTI_OPEN = findViewById(R.id.BTN_FAMILY_PATTI_OPEN);
        BTN_FAMILY_PATTI_CLOSE = findViewById(R.id.BTN_FAMILY_PATTI_CLOSE);

        // The layout id is BTN_RED_BRACKET_OPEN, singular, while the field name is plural; only an
        // open variant of this game exists here.
        BTN_RED_BRACKETS_OPEN = findViewById(R.id.BTN_RED_BRACKET_OPEN);
        BTN_CYCLE_PATTI_OPEN = findViewById(R.id.BTN_CYCLE_PATTI_OPEN);
        BTN_CYCLE_PATTI_CLOSE = findViewById(R.id.BTN_CYCLE_PATTI_CLOSE);

        BTN_MOTOR_PATTI_OPEN = findViewById(R.id.BTN_MOTOR_PATTI_OPEN);
        BTN_MOTOR_PATTI_CLOSE = findViewById(R.id.BTN_MOTOR_PATTI_CLOSE);

        // Shown before the listeners are wired and the read is started, so the grids stay covered
        // until onDataChange hides the overlay.
        PROGRESS.setVisibility(View.VISIBLE);
        // A new AppConstant is built just to obtain the URL; getInstance with a URL returns the
        // database instance for that URL.
        ROOT = FirebaseDatabase.getInstance(new AppConstant().DATABASE_URL()).getReference();
        onClick();
    }


    /**
     * Despite its name this handles no click itself; it registers a listener on every button and
     * then starts the settings read. It relies on init having assigned all view fields, and
     * calling it twice would replace the listeners and start a second read.
     */
    public void onClick() {

        // The chart screen receives only MARKET_ID, unlike the game screens.
        BTN_CHART.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), GameChartActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        // Finishing returns to whatever screen launched this one; no result is sent back.
        BTN_BACK.setOnClickListener(v -> finish());

        // Neither tab listener keeps any state, so tapping the active tab just reapplies the same
        // colours. Here the inactive label turns DARK, while the CLOSE branch of init uses GRAY
        // for it.
        BTN_OPEN.setOnClickListener(v -> {
            BTN_OPEN.setCardBackgroundColor(getResources().getColor(R.color.DARK, null));
            BTN_CLOSE.setCardBackgroundColor(getResources().getColor(R.color.PRIMARY_COLOR, null));
            TXT_OPEN.setTextColor(getResources().getColor(R.color.PRIMARY_COLOR, null));
            TXT_CLOSE.setTextColor(getResources().getColor(R.color.DARK, null));
            SCROLL1.setVisibility(View.VISIBLE);
            SCROLL2.setVisibility(View.GONE);
        });

        BTN_CLOSE.setOnClickListener(v -> {
            BTN_CLOSE.setCardBackgroundColor(getResources().getColor(R.color.DARK, null));
            BTN_OPEN.setCardBackgroundColor(getResources().getColor(R.color.PRIMARY_COLOR, null));
            TXT_CLOSE.setTextColor(getResources().getColor(R.color.PRIMARY_COLOR, null));
            TXT_OPEN.setTextColor(getResources().getColor(R.color.DARK, null));
            SCROLL2.setVisibility(View.VISIBLE);
            SCROLL1.setVisibility(View.GONE);
        });

        // Every game button follows this pattern: MARKET_ID and MARKET_NAME, plus OPEN_CLOSE
        // naming the session. overridePendingTransition is called right after startActivity so the
        // custom animation pair applies to this transition.
        BTN_SINGLE_DIGIT_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SingleDigitActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_SINGLE_DIGIT_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SingleDigitActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        // Jodi is launched without an OPEN_CLOSE extra, so the same button serves both tabs'
        // needs.
        BTN_JODI_DIGIT.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), JodiDigitActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_SINGLE_PANEL_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SinglePanelActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_SINGLE_PANEL_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SinglePanelActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_DOUBLE_PANEL_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), DoublePanelActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_DOUBLE_PANEL_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), DoublePanelActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_TRIPLE_PANEL_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), TriplePanelActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_TRIPLE_PANEL_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), TriplePanelActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        // Half sangam, like full sangam below, sends no OPEN_CLOSE extra.
        BTN_HALF_SANGAM.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), HalfSangamActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_FULL_SANGAM.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), FullSangamActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_ANY_PATTI_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), AnyPattiActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_ANY_PATTI_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), AnyPattiActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_SPDPTP_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SPDPTPActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_SPDPTP_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SPDPTPActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_FAMILY_PATTI_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), FamilyPattiActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_FAMILY_PATTI_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), FamilyPattiActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        // Still sends OPEN_CLOSE "OPEN" even though there is no close variant to tell it apart
        // from.
        BTN_RED_BRACKETS_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), RedBracketActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_CYCLE_PATTI_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CyclePattiActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_CYCLE_PATTI_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), CyclePattiActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_MOTOR_PATTI_OPEN.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), MotorPattiActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "OPEN");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        BTN_MOTOR_PATTI_CLOSE.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), MotorPattiActivity.class);
            intent.putExtra("MARKET_ID", MARKET_ID);
            intent.putExtra("MARKET_NAME", MARKET_NAME);
            intent.putExtra("OPEN_CLOSE", "CLOSE");
            startActivity(intent);
            overridePendingTransition(R.anim.anim_intent1, R.anim.anim_intent2);
        });

        // Started last, so the callback finds every view field and listener already in place.
        FETCH_GAME_SETTINGS();

    }


    /**
     * Reads ADMIN/GAMES once and turns the stored flags into the visible game list. Each child of
     * OPEN or CLOSE maps a grid position to a boolean, and each false removes that position's
     * card.
     */
    public void FETCH_GAME_SETTINGS() {
        // The Realtime Database calls this listener once with the current ADMIN/GAMES data, and
        // then detaches it.
        ROOT.child("ADMIN").child("GAMES").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Disabled games are removed from the grid; COUNT corrects the index for views already removed
                if (snapshot.child("OPEN").exists()) {
                    // Worked example: if keys 1 and 3 are false in a grid of five, key 1 removes
                    // index 1 and COUNT becomes 1. Key 3 then removes index 3 - 1 = 2, which is
                    // the original child 3 after the shift. This relies on the keys arriving in
                    // ascending order, which holds because the database sorts integer-like keys
                    // numerically.
                    int COUNT = 0;
                    for (DataSnapshot snap : snapshot.child("OPEN").getChildren()) {
                        // Only an explicit false removes a card, and a true keeps it. A value that
                        // cannot be read as a boolean makes getValue throw.
                        if (Boolean.FALSE.equals(snap.getValue(boolean.class))) {
                            // Each key must parse as an int; a non-numeric key throws
                            // NumberFormatException, and a position past the remaining children
                            // makes removeViewAt throw.
                            GRID_GAME_OPEN.removeViewAt(Integer.parseInt(snap.getKey()) - COUNT);
                            COUNT++;
                        }
                    }
                }
                // The close grid gets its own counter starting at 0, because removals from the
                // open grid do not shift its children.
                if (snapshot.child("CLOSE").exists()) {
                    int COUNT = 0;
                    for (DataSnapshot snap : snapshot.child("CLOSE").getChildren()) {
                        if (Boolean.FALSE.equals(snap.getValue(boolean.class))) {
                            GRID_GAME_CLOSE.removeViewAt(Integer.parseInt(snap.getKey()) - COUNT);
                            COUNT++;
                        }
                    }
                }
                // Reached whether or not either node exists; a missing node simply leaves that
                // grid complete.
                PROGRESS.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On a failed read the user sees a short toast and the screen closes, so the grids
                // are never shown without the settings applied.
                Toast.makeText(SelectGameActivity.this, "Connectivity Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Sets or clears the given bits in the window's layout flags while leaving all other flags as
     * they are. For example, bits = FLAG_TRANSLUCENT_STATUS with on = false computes flags &
     * ~bits, clearing only that bit.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // setAttributes pushes the changed flags back to the window; editing the params object
        // alone does not apply them.
        win.setAttributes(winParams);
    }
}
