/*
 * Robolectric tests of where the splash screen sends the user, each run against an emptied
 * database and preferences. Most tests seed the in-memory database and the saved login, then
 * launch through Start.launch, which follows each screen started in turn and returns the last one
 * built. The cases cover a fresh install counting the app open and reaching login, a logged-in
 * user reaching the main screen, a blocked user held on the splash with a toast, a finished splash
 * ignoring later login changes, and a newer version showing the update card.
 */
package com.brinorix.games2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.brinorix.games2.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void setUp() {
        // Without this, listeners and preferences left by earlier tests would carry over into this
        // one.
        TestDb.clear();
    }

    @Test
    public void freshInstallCountsTheOpenAndGoesToLogin() throws Exception {
        assertTrue(Start.launch() instanceof LoginActivity);
        // The database returns whole numbers as Long, so the expected value must be 1L and not the
        // int 1.
        assertEquals(1L, TestDb.get("ANALYTICS/TOTAL DATA/APP ANALYTICS/TOTAL_APP_OPEN"));
    }

    @Test
    public void loggedInUserGoesToMainAndBlockedUserIsStopped() throws Exception {
        TestDb.login("9876543210");
        // The list entry is written as the string "true" here but as boolean false below; only the
        // boolean false makes the splash show the blocked toast.
        TestDb.put("USERS LIST/9876543210", "true");
        TestDb.put("USERS/9876543210/isLoggedIn", true);
        assertTrue(Start.launch() instanceof MainActivity);

        TestDb.put("USERS LIST/9876543210", false);
        // This second launch keeps the same database, so the user list entry is the only thing
        // that differs from the first launch.
        Activity splash = Start.launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals("User Blocked! Contact to Admin for Solution", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedSplashIgnoresLaterLoginChanges() {
        TestDb.login("9876543210");
        TestDb.put("USERS LIST/9876543210", "true");
        TestDb.put("USERS/9876543210/isLoggedIn", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Start.PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        // The splash is built by hand, not through Start.launch, so that this same instance can be
        // checked again after it has finished.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Changing isLoggedIn after the splash has finished must not start another screen, which
        // the null check below confirms.
        TestDb.put("USERS/9876543210/isLoggedIn", "yes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void newerVersionShowsTheUpdateCard() throws Exception {
        TestDb.login("9876543210");
        // The latest version is seeded as 14 together with an update URL, and the test expects the
        // splash to show its update card.
        TestDb.put("ADMIN/GENERAL SETTINGS/LATEST_VERSION", 14);
        TestDb.put("ADMIN/GENERAL SETTINGS/UPDATE_URL", "http://127.0.0.1/app.apk");
        Activity splash = Start.launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.CARD_UPDATE).getVisibility());
    }
}
