/*
 * Tests the four-digit PIN pad: with no stored PIN, the digits plus BTN_CHECK save the PIN and
 * MainActivity follows; once a PIN exists, digits are checked as soon as the fourth is typed. type
 * presses keypad buttons by digit and nextAfter moves the main looper clock forward, because the
 * hand-over to MainActivity is delayed. BTN_CANCEL is pressed four times to clear a wrong entry
 * before retrying.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Ordered so that the index equals the digit, which lets type find a button with c - '0'.
     */
    static final int[] KEYS = {R.id.BTN_0, R.id.BTN_1, R.id.BTN_2, R.id.BTN_3, R.id.BTN_4,
            R.id.BTN_5, R.id.BTN_6, R.id.BTN_7, R.id.BTN_8, R.id.BTN_9};

    @Before
    public void setUp() {
        TestDb.clear();
        TestDb.login("9876543210");
    }

    /**
     * Only digits work: a character such as 'a' gives index 49 and throws
     * ArrayIndexOutOfBoundsException.
     */
    static void type(PinActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
        TestDb.idle();
    }

    /**
     * Idling for the given time runs the delayed hand-over, and getNextStartedActivity then takes
     * the started intent off the queue, or gives null if none was started.
     */
    static Intent nextAfter(PinActivity activity, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void setsThePinThenChecksIt() {
        PinActivity first = Robolectric.buildActivity(PinActivity.class).setup().get();
        TestDb.idle();
        type(first, "1234");
        first.findViewById(R.id.BTN_CHECK).performClick();
        TestDb.idle();
        // The first entry stores the PIN as the string "1234".
        assertEquals("1234", TestDb.get("USERS/9876543210/PIN"));
        assertEquals(MainActivity.class.getName(), nextAfter(first, 600).getComponent().getClassName());

        PinActivity again = Robolectric.buildActivity(PinActivity.class).setup().get();
        TestDb.idle();
        // No BTN_CHECK press is needed here: the fourth wrong digit is enough to show the toast,
        // since a PIN is now stored.
        type(again, "9999");
        assertEquals("Invalid PIN. Please retry", ShadowToast.getTextOfLatestToast());
        // Even after 600 ms, a wrong PIN must not lead anywhere.
        assertNull(nextAfter(again, 600));

        // Four presses clear the four digits of 9999, so the next four digits make a fresh entry.
        for (int i = 0; i < 4; i++) {
            again.findViewById(R.id.BTN_CANCEL).performClick();
        }
        type(again, "1234");
        // 300 ms is enough this time, so after a retry the hand-over takes less than that.
        Intent next = nextAfter(again, 300);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
