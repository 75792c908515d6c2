/*
 * Places real bids through each game screen and checks the debit, the user's records and the
 * per-number point totals through Bids.bid. Each test opens one game for a session, fills its
 * widgets, presses Add, and passes the expected total, bid count and "SESSION/Game/NUMBER=POINTS"
 * specs. Several games file their numbers under another game's name: Red Bracket under Jodi Digit,
 * and Any, Family and Cycle Patti under Single, Double or Triple Panel. Two tests drive
 * BidProcessActivity directly instead. One changes the balance while the bids are written, and the
 * other leaves the screen before its stage preference changes.
 */
package com.brinorix.games2.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;
import com.brinorix.games2.activity.BidProcessActivity;
import com.brinorix.games2.model.BidModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Each game places its numbers through its own widgets, both dialogs and BidProcessActivity. */
public class GamesTest extends Bids {

    @Test
    public void singleDigit() {
        SingleDigitActivity a = open(SingleDigitActivity.class, "OPEN");
        type(a, R.id.ET_1, "20");
        type(a, R.id.ET_2, "30");
        click(a, R.id.BTN_ADD);
        // 20 + 30 gives a total of 50 across two bids.
        bid(a, 50, 2, "OPEN/Single Digit/1=20", "OPEN/Single Digit/2=30");
    }

    @Test
    public void aDepositMadeWhileTheBidsAreSentIsKept() {
        SingleDigitActivity a = open(SingleDigitActivity.class, "OPEN");
        type(a, R.id.ET_1, "20");
        type(a, R.id.ET_2, "30");
        click(a, R.id.BTN_ADD, R.id.BTN_CONFIRM);
        // 500 points arrive right after the first bid's debit.
        TestDb.root().child("USERS/" + U + "/AMOUNT").addValueEventListener(new ValueEventListener() {
            @Override public void onDataChange(@NonNull DataSnapshot amount) {
                // Only 1000 - 20 = 980 matches, so the listener writes once. Its own write of 1480
                // fires the listener again, and that value does not match.
                if (((Number) amount.getValue()).doubleValue() == 980) amount.getRef().setValue(1480);
            }
            @Override public void onCancelled(@NonNull DatabaseError error) { }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.BTN_CONFIRM).performClick();
        // Building BidProcessActivity from the recorded intent starts the writes. The three idle
        // seconds then let all of them finish.
        Robolectric.buildActivity(BidProcessActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 1450 is 1480 minus the second bid of 30, so the second debit has to start from the
        // balance after the deposit. Debiting 50 from the starting 1000 would give 950 and lose
        // the deposit.
        assertEquals(1450, ((Number) TestDb.get("USERS/" + U + "/AMOUNT")).doubleValue(), 0.001);
    }

    @Test
    public void jodiDigit() {
        JodiDigitActivity a = open(JodiDigitActivity.class, null);
        // BTN_4 picks the first digit. Points typed in ET_1 and ET_2 become jodis 41 and 42, filed
        // under the OPEN session even though the screen was opened with a null session.
        click(a, R.id.BTN_4);
        type(a, R.id.ET_1, "20");
        type(a, R.id.ET_2, "30");
        click(a, R.id.BTN_ADD);
        bid(a, 50, 2, "OPEN/Jodi Digit/41=20", "OPEN/Jodi Digit/42=30");
    }

    @Test
    public void singlePanelCloseSession() {
        SinglePanelActivity a = open(SinglePanelActivity.class, "CLOSE");
        // In the CLOSE session, after BTN_1, the fields ET_0 and ET_1 hold panels 137 and 128.
        click(a, R.id.BTN_1);
        type(a, R.id.ET_0, "20");
        type(a, R.id.ET_1, "30");
        click(a, R.id.BTN_ADD);
        bid(a, 50, 2, "CLOSE/Single Panel/137=20", "CLOSE/Single Panel/128=30");
    }

    @Test
    public void doublePanelKeypad() {
        DoublePanelActivity a = open(DoublePanelActivity.class, "OPEN");
        // BTN_MODE switches to keypad entry. The two key presses put 25 points each on panels 118
        // and 226, 50 in all.
        click(a, R.id.BTN_MODE, R.id.BTN_KEY_0, R.id.BTN_KEY_1);
        type(a, R.id.ET_KEYPAD, "25");
        click(a, R.id.BTN_ADD);
        bid(a, 50, 2, "OPEN/Double Panel/118=25", "OPEN/Double Panel/226=25");
    }

    @Test
    public void triplePanel() {
        TriplePanelActivity a = open(TriplePanelActivity.class, "OPEN");
        Spinner panel = a.findViewById(R.id.DROPDOWN_PANEL);
        // Spinner positions 1 and 2 are panels 000 and 111. A separate Add follows each selection.
        panel.setSelection(1);
        type(a, R.id.ET_POINTS, "20");
        click(a, R.id.BTN_ADD);
        panel.setSelection(2);
        type(a, R.id.ET_POINTS, "30");
        click(a, R.id.BTN_ADD);
        bid(a, 50, 2, "OPEN/Triple Panel/000=20", "OPEN/Triple Panel/111=30");
    }

    @Test
    public void redBracket() {
        RedBracketActivity a = open(RedBracketActivity.class, "OPEN");
        type(a, R.id.ET_0, "20");
        type(a, R.id.ET_5, "30");
        click(a, R.id.BTN_ADD);
        // Red Bracket digits 0 and 5 are filed as jodis 00 and 55 under Jodi Digit.
        bid(a, 50, 2, "OPEN/Jodi Digit/00=20", "OPEN/Jodi Digit/55=30");
    }

    @Test
    public void anyPatti() {
        AnyPattiActivity a = open(AnyPattiActivity.class, "OPEN");
        type(a, R.id.ET_PATTI, "127");
        type(a, R.id.ET_POINTS, "20");
        click(a, R.id.BTN_ADD);
        type(a, R.id.ET_PATTI, "100");
        type(a, R.id.ET_POINTS, "30");
        click(a, R.id.BTN_ADD);
        // The two pattis are sorted by kind: 127 goes under Single Panel and 100 under Double
        // Panel.
        bid(a, 50, 2, "OPEN/Single Panel/127=20", "OPEN/Double Panel/100=30");
    }

    @Test
    public void familyPatti() {
        FamilyPattiActivity a = open(FamilyPattiActivity.class, "CLOSE");
        type(a, R.id.ET_PATTI, "116");
        type(a, R.id.ET_POINTS, "20");
        click(a, R.id.BTN_ADD);
        // The family of 116 gives four pattis at 20 points each, 4 × 20 = 80.
        bid(a, 80, 4, "CLOSE/Triple Panel/111=20", "CLOSE/Double Panel/116=20", "CLOSE/Double Panel/166=20", "CLOSE/Triple Panel/666=20");
    }

    @Test
    public void cyclePatti() {
        CyclePattiActivity a = open(CyclePattiActivity.class, "OPEN");
        click(a, R.id.BTN_9, R.id.BTN_SEC_0);
        type(a, R.id.ET_POINTS, "10");
        click(a, R.id.BTN_ADD);
        // BTN_9 with BTN_SEC_0 gives ten pattis at 10 points each, total 100. Only three of them
        // are checked by spec.
        bid(a, 100, 10, "OPEN/Single Panel/190=10", "OPEN/Double Panel/990=10", "OPEN/Double Panel/900=10");
    }

    // Two Adds: the total shown and paid covers both batches.
    @Test
    public void motorPatti() {
        MotorPattiActivity a = open(MotorPattiActivity.class, "OPEN");
        ((CheckBox) a.findViewById(R.id.CHECK_TP)).setChecked(true);
        type(a, R.id.ET_POINTS, "20");
        click(a, R.id.BTN_ADD);
        click(a, R.id.BTN_1, R.id.BTN_2);
        type(a, R.id.ET_POINTS, "30");
        click(a, R.id.BTN_ADD);
        // The total label puts a newline before the points and prints them as a double.
        assertEquals("Total Points\n50.0", text(a, R.id.TXT_TOTAL));
        bid(a, 50, 2, "OPEN/Triple Panel/111=20", "OPEN/Triple Panel/222=30");
    }

    @Test
    public void spdptp() {
        SPDPTPActivity a = open(SPDPTPActivity.class, "OPEN");
        ((CheckBox) a.findViewById(R.id.CHECK_TP)).setChecked(true);
        click(a, R.id.BTN_1);
        type(a, R.id.ET_POINTS, "20");
        click(a, R.id.BTN_ADD);
        // With the TP box checked, BTN_1 gives two triple panels, 000 and 111, at 20 each, 40 in
        // all.
        bid(a, 40, 2, "OPEN/Triple Panel/000=20", "OPEN/Triple Panel/111=20");
    }

    @Test
    public void halfSangam() {
        HalfSangamActivity a = open(HalfSangamActivity.class, null);
        type(a, R.id.ET_OPEN_PANEL, "127");
        ((Spinner) a.findViewById(R.id.SPINNER_CLOSE)).setSelection(6);
        type(a, R.id.ET_OPEN_POINTS, "20");
        click(a, R.id.BTN_ADD, R.id.BTN_CHANGE);
        ((Spinner) a.findViewById(R.id.SPINNER_OPEN)).setSelection(4);
        type(a, R.id.ET_CLOSE_PANEL, "100");
        type(a, R.id.ET_CLOSE_POINTS, "30");
        click(a, R.id.BTN_ADD);
        bid(a, 50, 2, "OPEN/Half Sangam/127-5=20", "OPEN/Half Sangam/3-100=30");
    }

    @Test
    public void fullSangam() {
        FullSangamActivity a = open(FullSangamActivity.class, null);
        type(a, R.id.ET_OPEN, "127");
        type(a, R.id.ET_CLOSE, "100");
        type(a, R.id.ET_OPEN_POINTS, "20");
        click(a, R.id.BTN_ADD);
        type(a, R.id.ET_OPEN, "236");
        type(a, R.id.ET_CLOSE, "111");
        type(a, R.id.ET_OPEN_POINTS, "30");
        click(a, R.id.BTN_ADD);
        // Each Full Sangam key has three parts joined by dashes, with the open panel first and the
        // close panel last.
        bid(a, 50, 2, "OPEN/Full Sangam/127-01-100=20", "OPEN/Full Sangam/236-13-111=30");
    }

    @Test
    public void aBidProcessLeftEarlyStopsFollowingTheStage() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BidProcessActivity.class)
                .putExtra("BID_INFO", "Kalyan - (OPEN)").putExtra("BID_LIST", new ArrayList<BidModel>());
        ActivityController<BidProcessActivity> p = Robolectric.buildActivity(BidProcessActivity.class, i).setup();
        // The screen is destroyed before the stage changes, so reaching "100%" afterwards would
        // mean a listener outlived it.
        p.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // commit() writes the preference at once, before the looper runs again.
        p.get().getSharedPreferences("BRINORIX_GAMES", 0).edit().putString("BID_STAGE", "FULL").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("100%", text(p.get(), R.id.TXT_BID_PROCESS));
    }
}
