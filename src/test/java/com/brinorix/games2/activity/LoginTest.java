/*
 * Walks the login screen through an empty, a wrong and a right password for a seeded user and
 * checks what each attempt leaves behind. Only the right password starts PinActivity, saves AUTH
 * and USERNAME in the BRINORIX_GAMES preferences and sets isLoggedIn on the user's record. The
 * same activity is reused across all three attempts.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Clears TestDb so only the user seeded below exists.
        TestDb.clear();
    }

    @Test
    public void seededUserLogsInAndGoesToPin() {
        Map<String, Object> user = new HashMap<>();
        user.put("NAME", "ravi");
        user.put("PHONE", "9876543210");
        user.put("PASSWORD", "secret");
        // The record and the USERS LIST entry are both seeded, as a signed-up user would have
        // them.
        TestDb.put("USERS/9876543210", user);
        TestDb.put("USERS LIST/9876543210", true);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ET_PHONE)).setText("9876543210");
        EditText password = activity.findViewById(R.id.ET_PASSWORD);

        // The password field is still empty on this first click, which gives the "Please enter
        // password!" toast.
        activity.findViewById(R.id.BTN_LOGIN).performClick();
        TestDb.idle();
        assertEquals("Please enter password!", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        activity.findViewById(R.id.BTN_LOGIN).performClick();
        TestDb.idle();
        assertEquals("Enter correct password!", ShadowToast.getTextOfLatestToast());
        // A wrong password must neither start an activity nor write isLoggedIn, so nothing is left
        // half signed in.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(TestDb.get("USERS/9876543210/isLoggedIn"));

        password.setText("secret");
        activity.findViewById(R.id.BTN_LOGIN).performClick();
        TestDb.idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = activity.getSharedPreferences("BRINORIX_GAMES", 0);
        // AUTH is saved as the string "true", not as a boolean.
        assertEquals("true", prefs.getString("AUTH", ""));
        assertEquals("9876543210", prefs.getString("USERNAME", ""));
        // isLoggedIn on the user's record is only written once the password matches.
        assertEquals(true, TestDb.get("USERS/9876543210/isLoggedIn"));
    }
}
