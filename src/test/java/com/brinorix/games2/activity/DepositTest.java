/*
 * One Robolectric test of a wallet deposit paid through a UPI app. The user starts with 100 and
 * enters 50. With no UPI app installed, pressing pay gives a failure toast. Once PhonePe is
 * registered with a launcher activity, pay starts a chooser for result whose wrapped intent
 * targets PhonePe. A success answer then credits the wallet, records the deposit in the user's and
 * the overall transaction lists, and finishes the screen with result code 1201.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    static final String U = "9876543210";

    @Before
    public void setUp() {
        TestDb.clear();
        TestDb.login(U);
        // The wallet starts at 100, so a deposit of 50 should leave 150.
        TestDb.put("USERS/" + U, Map.of("NAME", "ravi kumar", "AMOUNT", 100));
        // The seeded UPI id contains an asterisk; the deposit record below is expected to name the
        // payee with a dot in its place.
        TestDb.put("ADMIN/UPI/DEFAULT", "pay*me@upi");
    }

    @Test
    public void installedUpiAppsSuccessAnswerCreditsTheWallet() {
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class).setup().get();
        TestDb.idle();
        ((EditText) activity.findViewById(R.id.etAddAmount)).setText("50");
        activity.findViewById(R.id.btnPay).performClick();
        TestDb.idle();
        // No UPI app is registered yet, so the first press can only fail.
        assertEquals("Payment Failed: Neither Google Pay, PhonePe, nor Paytm is installed.", ShadowToast.getTextOfLatestToast());

        // The UPI app's part: PhonePe is installed and answers the payment with success.
        ComponentName phonePe = new ComponentName("com.phonepe.app", "com.phonepe.app.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(phonePe);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity plus a MAIN/LAUNCHER filter is what makes package-manager queries report
        // PhonePe as installed.
        packages.addIntentFilterForActivity(phonePe, launcher);

        activity.findViewById(R.id.btnPay).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen starts a chooser whose EXTRA_INTENT holds the payment intent addressed to
        // PhonePe's package.
        assertEquals("com.phonepe.app", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // The answer uses the key=value&key=value form, with responseCode 00 and Status SUCCESS.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1"));
        TestDb.idle();

        // 100 + 50 = 150, compared as a double with zero tolerance whether the stored number is a
        // Long or a Double.
        assertEquals(150.0, ((Number) TestDb.get("USERS/" + U + "/AMOUNT")).doubleValue(), 0);
        Map<?, ?> deposits = (Map<?, ?>) TestDb.get("USERS TRANSACTION/" + U + "/DEPOSIT/TOTAL");
        assertEquals(1, deposits.size());
        assertEquals("pay.me@upi", ((Map<?, ?>) deposits.values().iterator().next()).get("PAYMENT_TO"));
        assertEquals(1, ((Map<?, ?>) TestDb.get("TOTAL TRANSACTION/DEPOSIT/TOTAL")).size());
        // The screen sets result code 1201 before it finishes.
        assertEquals(1201, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
