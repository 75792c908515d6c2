/*
 * Drives the forgotten-password screen end to end against TestDb: an unknown phone is refused, a
 * registered phone passes the SMS code check, and the reset card then writes the new password,
 * opens MainActivity and saves the user name. The second test carries that reset on into
 * MainActivity and then into Start.launch to see which screen a later start chooses. Both tests
 * share signInWithOtp, which reads the code that sign-in wrote to the log, so it relies on
 * SignUpTest.smsCode and on the same phone number.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.Start;
import com.brinorix.games2.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Before
    public void setUp() {
        // Each test seeds its own records, so nothing left by an earlier test can change which
        // branch the screen takes.
        TestDb.clear();
    }

    @Test
    public void resetsThePasswordAfterTheOtp() {
        // The phone must be listed under USERS LIST for the code to be sent; PASSWORD starts as
        // "old" so the later assertion proves it was overwritten.
        TestDb.put("USERS LIST/9876543210", true);
        TestDb.put("USERS/9876543210/PASSWORD", "old");

        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.ET_PHONE);

        // 9111111111 has no USERS LIST entry, so sending the code stops with a toast and the reset
        // card stays hidden.
        phone.setText("9111111111");
        activity.findViewById(R.id.BTN_SEND_OTP).performClick();
        TestDb.idle();
        assertEquals("User does not exist!", ShadowToast.getTextOfLatestToast());

        // The same activity is reused after the refused phone, which also shows that a failed
        // lookup leaves the screen able to go on.
        signInWithOtp(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CARD_RESET).getVisibility());

        ((EditText) activity.findViewById(R.id.ET_REFER)).setText("new-secret");
        activity.findViewById(R.id.BTN_RESET).performClick();
        TestDb.idle();

        assertEquals("new-secret", TestDb.get("USERS/9876543210/PASSWORD"));
        // getNextStartedActivity takes the intent off Robolectric's queue, so the test reads it
        // once and checks both that a start happened and where it goes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The name is read from the same preference file that LoginTest checks, so a reset leaves
        // the user signed in as that phone.
        assertEquals("9876543210", activity.getSharedPreferences("BRINORIX_GAMES", 0).getString("USERNAME", ""));
    }

    @Test
    public void adminLoginResetOnMainLetsTheNextStartReachLogin() throws Exception {
        // USERS LIST holds the string "true" here rather than a boolean, and isLoggedIn is set, so
        // the reset runs for a user already marked as signed in.
        TestDb.put("USERS LIST/9876543210", "true");
        TestDb.put("USERS/9876543210/isLoggedIn", true);
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        signInWithOtp(activity);
        ((EditText) activity.findViewById(R.id.ET_REFER)).setText("new-secret");
        activity.findViewById(R.id.BTN_RESET).performClick();
        TestDb.idle();
        // MainActivity is built from the very intent the reset started, so it runs its start-up
        // work just as it would after a real reset.
        Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        TestDb.idle();

        // Clearing isLoggedIn after MainActivity has run isolates what Start.launch decides from
        // the flag alone.
        TestDb.put("USERS/9876543210/isLoggedIn", null);
        assertTrue(Start.launch() instanceof LoginActivity);
        // The screen choice is not enough on its own; the blocked-user toast must not have been
        // the last toast shown on the way.
        assertNotEquals("User Blocked! Contact to Admin for Solution", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Enters the listed phone, asks for a code, reads it back from the log and verifies it;
     * TestDb.idle follows each click because the next step reads what that click produced.
     */
    static void signInWithOtp(ForgetPasswordActivity activity) {
        ((EditText) activity.findViewById(R.id.ET_PHONE)).setText("9876543210");
        activity.findViewById(R.id.BTN_SEND_OTP).performClick();
        TestDb.idle();
        ((EditText) activity.findViewById(R.id.ET_OTP)).setText(SignUpTest.smsCode("9876543210"));
        activity.findViewById(R.id.BTN_VERIFY_OTP).performClick();
        TestDb.idle();
    }
}
