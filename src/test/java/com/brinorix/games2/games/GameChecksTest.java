/*
 * Checks that the game screens refuse bad input with a toast and write nothing, and that
 * SelectGameActivity shows only the games the admin switches allow. The first two tests open
 * several game activities in turn on the data seeded by Bids. They assert the latest toast after
 * each rejected step and end by checking that no USERS TRANSACTION node exists. The last two build
 * SelectGameActivity with market and TYPE extras, write ADMIN/GAMES switches, and count the cards
 * in the open and close grids.
 */
package com.brinorix.games2.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.gridlayout.widget.GridLayout;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;
import com.brinorix.games2.activity.SelectGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mistakes the game screens stop before anything is written, and the Select Game screen. */
public class GameChecksTest extends Bids {

    @Test
    public void entryMistakesAreStopped() {
        SingleDigitActivity s = open(SingleDigitActivity.class, "OPEN");
        type(s, R.id.ET_3, "5");
        click(s, R.id.BTN_ADD);
        // 5 is under the seeded BID_RATE of 10, which the message prints as a double.
        assertEquals("Minimum bid limit is 10.0", toast());
        type(s, R.id.ET_3, "100000");
        click(s, R.id.BTN_ADD);
        // 100000 has six digits, one more than the limit named in the message.
        assertEquals("Only 5 digit numbers are allowed to bid", toast());
        AnyPattiActivity any = open(AnyPattiActivity.class, "OPEN");
        click(any, R.id.BTN_ADD);
        assertEquals("Please Enter Any Patti", toast());
        // 121 is refused as a patti, while 127 below is accepted, which moves the check on to the
        // missing points.
        type(any, R.id.ET_PATTI, "121");
        click(any, R.id.BTN_ADD);
        assertEquals("Invalid Patti! Enter Another One", toast());
        type(any, R.id.ET_PATTI, "127");
        click(any, R.id.BTN_ADD);
        assertEquals("Please Enter Points", toast());
        TriplePanelActivity t = open(TriplePanelActivity.class, "OPEN");
        type(t, R.id.ET_POINTS, "20");
        click(t, R.id.BTN_ADD);
        assertEquals("Please Select Panel", toast());
        // Half Sangam and Full Sangam are opened with a null session.
        HalfSangamActivity h = open(HalfSangamActivity.class, null);
        // 211 is refused as an open panel.
        type(h, R.id.ET_OPEN_PANEL, "211");
        click(h, R.id.BTN_ADD);
        assertEquals("Invalid Open Panel Inputs", toast());
        FullSangamActivity f = open(FullSangamActivity.class, null);
        type(f, R.id.ET_OPEN, "127");
        // With 127 accepted as the open panel, 909 is refused on the close side.
        type(f, R.id.ET_CLOSE, "909");
        click(f, R.id.BTN_ADD);
        assertEquals("Invalid Close Panel Inputs", toast());
        MotorPattiActivity m = open(MotorPattiActivity.class, "OPEN");
        type(m, R.id.ET_POINTS, "20");
        click(m, R.id.BTN_ADD);
        assertEquals("Please Select Atleast 1 Panel", toast());
        // Confirm with nothing added is refused before any dialog opens.
        click(m, R.id.BTN_CONFIRM);
        assertEquals("No Bid to Submit", toast());
        // None of the refused steps above created the user's transaction node.
        assertNull(TestDb.get("USERS TRANSACTION"));
    }

    // The balance check covers every number added; a session past its time takes no bids.
    @Test
    public void lowBalanceAndTimesUp() {
        // Replaces the seeded 1000, so a bid of 50 is now too much.
        TestDb.put("USERS/" + U + "/AMOUNT", 40);
        MotorPattiActivity m = open(MotorPattiActivity.class, "OPEN");
        ((CheckBox) m.findViewById(R.id.CHECK_TP)).setChecked(true);
        type(m, R.id.ET_POINTS, "20");
        // As in motorPatti, the two Adds queue 20 and then 30, so Confirm needs 50 against a
        // balance of 40.
        click(m, R.id.BTN_ADD, R.id.BTN_1, R.id.BTN_2);
        type(m, R.id.ET_POINTS, "30");
        click(m, R.id.BTN_ADD, R.id.BTN_CONFIRM);
        assertEquals("Low Balance", toast());
        SingleDigitActivity s = open(SingleDigitActivity.class, "OPEN");
        type(s, R.id.ET_1, "50");
        click(s, R.id.BTN_ADD, R.id.BTN_CONFIRM);
        // Single Digit refuses 50 > 40 with a different message from Motor Patti.
        assertEquals("Insufficient Balance", toast());
        // 01:00 and 02:00 today are both before local noon, so the open and close sessions have
        // already passed.
        TestDb.put("GAMES/" + M + "/OPEN", at(1, 0));
        TestDb.put("GAMES/" + M + "/CLOSE", at(2, 0));
        RedBracketActivity r = open(RedBracketActivity.class, "OPEN");
        type(r, R.id.ET_1, "20");
        click(r, R.id.BTN_ADD, R.id.BTN_CONFIRM);
        assertEquals("Times Up! Please try after 12:00 AM", toast());
        SPDPTPActivity c = open(SPDPTPActivity.class, "CLOSE");
        ((CheckBox) c.findViewById(R.id.CHECK_TP)).setChecked(true);
        type(c, R.id.ET_POINTS, "20");
        click(c, R.id.BTN_ADD);
        // Clearing here makes the assertion see only a toast raised by Confirm, not one left over
        // from Add.
        ShadowToast.reset();
        click(c, R.id.BTN_CONFIRM);
        assertEquals("Times Up! Please try after 12:00 AM", toast());
        // The balance node still holds the 40 written above, compared as a Long.
        assertEquals(40L, TestDb.get("USERS/" + U + "/AMOUNT"));
        assertNull(TestDb.get("USERS TRANSACTION"));
    }

    // Index 1 (Jodi Digit) and 5 (Half Sangam) of the open grid are switched off; the cards keep their order.
    @Test
    public void selectGameHidesSwitchedOffGames() {
        // Three switches are false: open indexes 1 and 5, and close index 8. Open index 2 is set
        // true.
        TestDb.put("ADMIN/GAMES/OPEN/1", false);
        TestDb.put("ADMIN/GAMES/OPEN/2", true);
        TestDb.put("ADMIN/GAMES/OPEN/5", false);
        TestDb.put("ADMIN/GAMES/CLOSE/8", false);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectGameActivity.class)
                .putExtra("MARKET_ID", M).putExtra("MARKET_NAME", "Kalyan").putExtra("TYPE", "OPEN");
        SelectGameActivity a = Robolectric.buildActivity(SelectGameActivity.class, i).setup().get();
        TestDb.idle();
        // The next test counts 12 open cards with one open switch off, so two off switches leave
        // 11. Close drops by one for its single off switch.
        assertEquals(11, ((GridLayout) a.findViewById(R.id.GRID_GAME_OPEN)).getChildCount());
        assertEquals(8, ((GridLayout) a.findViewById(R.id.GRID_GAME_CLOSE)).getChildCount());
        assertNull(a.findViewById(R.id.BTN_JODI_DIGIT));
        assertNull(a.findViewById(R.id.BTN_HALF_SANGAM));
        assertNull(a.findViewById(R.id.BTN_MOTOR_PATTI_CLOSE));
        assertNotNull(a.findViewById(R.id.BTN_TRIPLE_PANEL_OPEN));
        // A card in the close grid starts SPDPTPActivity with the CLOSE session and the same
        // market.
        click(a, R.id.BTN_SPDPTP_CLOSE);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SPDPTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CLOSE", next.getStringExtra("OPEN_CLOSE"));
        assertEquals(M, next.getStringExtra("MARKET_ID"));
    }

    @Test
    public void selectGameKeepsItsCardsWhenTheSwitchesChange() {
        TestDb.put("ADMIN/GAMES/OPEN/1", false);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectGameActivity.class)
                .putExtra("MARKET_ID", M).putExtra("MARKET_NAME", "Kalyan").putExtra("TYPE", "OPEN");
        SelectGameActivity a = Robolectric.buildActivity(SelectGameActivity.class, i).setup().get();
        TestDb.idle();
        GridLayout grid = a.findViewById(R.id.GRID_GAME_OPEN);
        // One open switch off gives 12 cards.
        assertEquals(12, grid.getChildCount());
        // A switch written after the screen is built does not change the grid, which still has 12
        // cards and still includes Single Panel.
        TestDb.put("ADMIN/GAMES/OPEN/12", true);
        TestDb.idle();
        assertEquals(12, grid.getChildCount());
        assertNotNull(a.findViewById(R.id.BTN_SINGLE_PANEL_OPEN));
    }
}
