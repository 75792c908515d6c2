/*
 * Tests the withdraw screen's checks and its writes. Without payout details it sends the user to
 * BankAccountActivity; with details and an open window, an amount below MIN_WITHDRAW is refused,
 * and an allowed amount debits the balance and writes the pending request both under the user and
 * in TOTAL TRANSACTION. setUp moves the default time zone so local time is daytime, since the
 * window check puts the stored open and close times on today; tearDown puts the saved zone back.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    static final String U = "9876543210";
    TimeZone zone;

    @Before
    public void setUp() {
        TestDb.clear();
        TestDb.login(U);
        // The user starts with 500, so a 200 withdrawal should leave 300.
        TestDb.put("USERS/" + U, Map.of("NAME", "ravi kumar", "AMOUNT", 500));
        // The window check puts the stored times on today; run in a zone where it is daytime now.
        zone = TimeZone.getDefault();
        // UTC before noon gives GMT+6, after noon GMT-6, so the local hour falls from 6 to 17: UTC
        // 03:00 is 09:00 local and UTC 20:00 is 14:00 local.
        TimeZone.setDefault(TimeZone.getTimeZone(ZonedDateTime.now(ZoneOffset.UTC).getHour() < 12 ? "GMT+06:00" : "GMT-06:00"));
    }

    @After
    public void tearDown() {
        // Restoring the saved zone keeps the change from reaching later test classes in the same
        // JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void withdrawWithinLimitsWritesTheRequestAndDebits() {
        WithdrawActivity noDetails = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TestDb.idle();
        // No WITHDRAW METHODS record exists yet, so this first activity goes straight to
        // BankAccountActivity.
        assertEquals(BankAccountActivity.class.getName(), shadowOf(noDetails).getNextStartedActivity().getComponent().getClassName());

        TestDb.put("WITHDRAW METHODS/" + U, Map.of("ACC_NAME", "Ravi Kumar", "ACC_NUM", "1234567890", "GPAY", "9876543210"));
        long now = System.currentTimeMillis();
        // The window runs from a minute before now to a minute after, so it is open during the
        // test.
        TestDb.put("ADMIN/PAYMENT", Map.of("MIN_WITHDRAW", 100, "WITHDRAW_OPEN", now - 60000, "WITHDRAW_CLOSE", now + 60000));
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TestDb.idle();
        EditText amount = activity.findViewById(R.id.ET_WITHDRAW_AMOUNT);

        amount.setText("50");
        activity.findViewById(R.id.BTN_WITHDRAW).performClick();
        TestDb.idle();
        // MIN_WITHDRAW is seeded as the int 100 but shown as "100.0", which means the screen reads
        // it as a double.
        assertEquals("Minimum withdrawal limit is 100.0 Points.", ShadowToast.getTextOfLatestToast());

        amount.setText("200");
        activity.findViewById(R.id.BTN_WITHDRAW).performClick();
        TestDb.idle();
        // 500 - 200 = 300.
        assertEquals(300.0, ((Number) TestDb.get("USERS/" + U + "/AMOUNT")).doubleValue(), 0);
        Map<?, ?> requests = (Map<?, ?>) TestDb.get("USERS TRANSACTION/" + U + "/WITHDRAW/TOTAL");
        assertEquals(1, requests.size());
        Map<?, ?> request = (Map<?, ?>) requests.values().iterator().next();
        // PENDING is stored as the string "true".
        assertEquals("true", request.get("PENDING"));
        assertEquals(200.0, ((Number) request.get("AMOUNT")).doubleValue(), 0);
        assertEquals(1, ((Map<?, ?>) TestDb.get("TOTAL TRANSACTION/WITHDRAW/TOTAL")).size());
        // 1202 is the result the wallet screen waits for to reload its withdraw list.
        assertEquals(1202, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWindowOpeningInTheMidnightHourIsOpenDuringTheDay() {
        TestDb.put("WITHDRAW METHODS/" + U, Map.of("ACC_NAME", "Ravi Kumar", "ACC_NUM", "1234567890", "GPAY", "9876543210"));
        Calendar open = Calendar.getInstance();
        open.set(Calendar.HOUR_OF_DAY, 0);
        open.set(Calendar.MINUTE, 30);
        // Opens at 00:30 today (seconds taken from now) and closes 23 hours later at 23:30; with
        // setUp keeping local time between 06:00 and 17:59, now is always inside.
        TestDb.put("ADMIN/PAYMENT", Map.of("MIN_WITHDRAW", 100, "WITHDRAW_OPEN", open.getTimeInMillis(), "WITHDRAW_CLOSE", open.getTimeInMillis() + 23 * 3600000L));
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TestDb.idle();

        ((EditText) activity.findViewById(R.id.ET_WITHDRAW_AMOUNT)).setText("200");
        activity.findViewById(R.id.BTN_WITHDRAW).performClick();
        TestDb.idle();
        // The balance dropping to 300 shows that the request went through.
        assertEquals(300.0, ((Number) TestDb.get("USERS/" + U + "/AMOUNT")).doubleValue(), 0);
    }
}
