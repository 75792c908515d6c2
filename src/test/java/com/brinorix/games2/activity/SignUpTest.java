/*
 * Runs sign-up through the code check and verifies what it writes to TestDb: the user record, the
 * USERS LIST entry, the bonus amounts, the referral tree, the analytics counter and the referrer's
 * deposit record. setUp seeds the three admin bonus amounts, and the expected balances are sums of
 * them. smsCode reads the verification code back from the log and is also used by
 * ForgetPasswordTest. A referral code equal to the new user's own phone gives only the welcome
 * bonus.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() {
        TestDb.clear();
        // Welcome 50, referred-to 10 and referred-by 20; the expected balances below are worked
        // out from these three.
        TestDb.put("ADMIN/BONUS/WELCOME_BONUS", 50);
        TestDb.put("ADMIN/BONUS/REFERRED_TO_BONUS", 10);
        TestDb.put("ADMIN/BONUS/REFERRED_BY_BONUS", 20);
    }

    /** The code the sign-in stand-in logged as the SMS for this phone. */
    static String smsCode(String phone) {
        // Scanning from the newest log entry backward returns the most recently sent code when a
        // phone got more than one.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        for (int i = logs.size() - 1; i >= 0; i--) {
            // Matches the "SMS to +91<phone>: code" line and captures exactly six digits; the
            // phone goes into the pattern unescaped, which only works because phones are plain
            // digits.
            Matcher m = Pattern.compile("SMS to \\+91" + phone + ": code (\\d{6})").matcher(logs.get(i).msg);
            if (m.find()) {
                return m.group(1);
            }
        }
        // With no matching line the helper fails the test instead of returning null.
        throw new AssertionError("no SMS logged for " + phone);
    }

    /** Enters the code sent to 9876543210, verifies it and waits past the 1.5 s hand-over to MainActivity. */
    static void verifySmsCode(SignUpActivity activity) {
        ((EditText) activity.findViewById(R.id.ET_OTP)).setText(smsCode("9876543210"));
        activity.findViewById(R.id.BTN_VERIFY_OTP).performClick();
        TestDb.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void signUpWithReferralGivesBothBonuses() {
        Map<String, Object> referrer = new HashMap<>();
        referrer.put("NAME", "asha");
        referrer.put("AMOUNT", 100);
        TestDb.put("USERS/9000000001", referrer);

        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TestDb.idle();

        ((EditText) activity.findViewById(R.id.ET_PHONE)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.ET_PASSWORD)).setText("secret");
        ((EditText) activity.findViewById(R.id.ET_REFER)).setText("9000000001");
        // The name is still empty, and the toast appears without TestDb.idle, so this check runs
        // before anything is written.
        activity.findViewById(R.id.BTN_SIGNUP).performClick();
        assertEquals("Please enter your name!", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.ET_NAME)).setText("Ravi");
        activity.findViewById(R.id.BTN_SIGNUP).performClick();
        TestDb.idle();

        verifySmsCode(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Referral bonus successfully added", ShadowToast.getTextOfLatestToast());
        // The name was typed as "Ravi" but is stored as "ravi", in lower case.
        assertEquals("ravi", TestDb.get("USERS/9876543210/NAME"));
        assertEquals("secret", TestDb.get("USERS/9876543210/PASSWORD"));
        assertEquals(true, TestDb.get("USERS LIST/9876543210"));
        // 60 = welcome 50 + referred-to 10.
        assertEquals(60.0, ((Number) TestDb.get("USERS/9876543210/AMOUNT")).doubleValue(), 0.001);
        // The referrer starts at 100 and gains the referred-by bonus: 100 + 20 = 120.
        assertEquals(120.0, ((Number) TestDb.get("USERS/9000000001/AMOUNT")).doubleValue(), 0.001);
        assertEquals(true, TestDb.get("REFERRAL_TREE/9000000001/9876543210"));
        // The welcome-bonus counter is read back as the long 1.
        assertEquals(1L, TestDb.get("ANALYTICS/TOTAL DATA/BONUS ANALYTICS/TOTAL_WELCOME_BONUS"));
        Map<?, ?> referrerRecords = (Map<?, ?>) TestDb.get("USERS TRANSACTION/9000000001/DEPOSIT/TOTAL");
        // Only the first deposit record is read, so exactly one referral deposit is expected for
        // the referrer.
        assertEquals("Referral Bonus", ((Map<?, ?>) referrerRecords.values().iterator().next()).get("PAYMENT_APP"));
        assertEquals("true", activity.getSharedPreferences("BRINORIX_GAMES", 0).getString("AUTH", ""));
        assertEquals("9876543210", activity.getSharedPreferences("BRINORIX_GAMES", 0).getString("USERNAME", ""));
    }

    @Test
    public void ownPhoneAsReferralGetsOnlyTheWelcomeBonus() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TestDb.idle();

        ((EditText) activity.findViewById(R.id.ET_NAME)).setText("Ravi");
        ((EditText) activity.findViewById(R.id.ET_PHONE)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.ET_PASSWORD)).setText("secret");
        ((EditText) activity.findViewById(R.id.ET_REFER)).setText("9876543210");
        activity.findViewById(R.id.BTN_SIGNUP).performClick();
        TestDb.idle();
        // The referral code is the new user's own phone, so the only credit should be the welcome
        // 50.
        verifySmsCode(activity);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(50.0, ((Number) TestDb.get("USERS/9876543210/AMOUNT")).doubleValue(), 0.001);
    }
}
