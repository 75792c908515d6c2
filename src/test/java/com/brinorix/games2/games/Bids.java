/*
 * Shared base for the game-screen tests. Before each test it shifts the default time zone so local
 * time reads noon, empties the test database and signs in a user. It then writes a balance, a
 * minimum bid and one market whose open and close times fall late today. Subclasses open a game
 * activity with open, fill and press its widgets through type and click, then pass the activity to
 * bid. bid drives the confirm path through BidProcessActivity and checks what the database holds
 * afterwards. Every helper that opens or clicks ends with TestDb.idle, so queued database work
 * settles before the next step.
 */
package com.brinorix.games2.games;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;
import com.brinorix.games2.activity.BidProcessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;

/** Seeds a user with 1000 points, market M1 open until 23:00 / 23:30 and a minimum bid of 10, and drives the game screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Bids {

    static final String U = "9876500001", M = "M1";
    /**
     * Read once when the class loads, before any test shifts the default, so zone() can put the
     * original zone back after each test.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    // The games compare hours of today: run in a zone where it is noon, so "later today" always exists.
    @Before
    public void seed() {
        // The offset is 12 minus the current UTC hour, which puts local time at noon. For example,
        // at 15:xx UTC the zone becomes GMT-3, and 15 - 3 = 12. %+d always prints a sign, as in
        // GMT+0. Minutes are not shifted, so local time is 12:mm.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // Clearing first keeps records from an earlier test from changing the map sizes that bid
        // checks.
        TestDb.clear();
        TestDb.login(U);
        TestDb.put("USERS/" + U + "/NAME", "Tester");
        TestDb.put("USERS/" + U + "/AMOUNT", 1000);
        TestDb.put("ADMIN/GENERAL SETTINGS/BID_RATE", 10);
        TestDb.put("GAMES/" + M + "/NAME", "Kalyan");
        // at() runs after the zone change, so with local noon the open and close times lie about
        // eleven hours ahead.
        TestDb.put("GAMES/" + M + "/OPEN", at(23, 0));
        TestDb.put("GAMES/" + M + "/CLOSE", at(23, 30));
    }

    @After
    public void zone() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Keeps today's date and the current seconds and milliseconds, replacing only hour and minute
     * in the default zone. It must therefore run after seed has set that zone.
     */
    static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    // Started as SelectGameActivity starts it.
    static <T extends Activity> T open(Class<T> game, String session) {
        // OPEN_CLOSE carries the session. The Jodi and Sangam tests pass null here.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), game).putExtra("MARKET_ID", M)
                .putExtra("MARKET_NAME", "Kalyan").putExtra("OPEN_CLOSE", session);
        // setup() takes the activity through create, start and resume. The idle afterwards lets
        // its database reads arrive before the test types anything.
        T a = Robolectric.buildActivity(game, i).setup().get();
        TestDb.idle();
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int... ids) {
        // All ids are clicked in order, and the database is idled only once, after the last click.
        for (int id : ids) a.findViewById(id).performClick();
        TestDb.idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Submits, accepts both dialogs, follows the writes and BidProcessActivity to the end, then checks the
     * wallet, the user's bid records and each spec "SESSION/Game/NUMBER=POINTS" under TOTAL TRANSACTION/BIDS.
     */
    static void bid(Activity a, double total, int bids, String... specs) {
        // The first click only opens the game's confirm dialog. Accepting that dialog leaves the
        // latest dialog showing the total.
        click(a, R.id.BTN_CONFIRM);
        ShadowDialog.getLatestDialog().findViewById(R.id.BTN_CONFIRM).performClick();
        // total is a double, so 50 is expected as "50.0 Points".
        assertEquals(total + " Points", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TXT_TOTAL_BID_AMOUNT)).getText().toString());
        // The game only records the intent it starts, so the test builds BidProcessActivity from
        // that recorded intent itself.
        BidProcessActivity p = Robolectric.buildActivity(BidProcessActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // One task at a time with the wall clock moving, as server round trips would: each bid is keyed by its millisecond.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs up to 5000 tasks with a 2 ms pause between them, about ten seconds at most. The
        // loop stops as soon as the game activity is finishing.
        for (int i = 0; i < 5000 && !a.isFinishing(); i++) {
            looper.runOneTask();
            LockSupport.parkNanos(2_000_000);
        }
        // Two more seconds of looper time let delayed posts such as the toast and the progress
        // text run.
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals("Bid Successfully", toast());
        assertEquals("100%", text(p, R.id.TXT_BID_PROCESS));
        // For example, a total of 50 must leave 950 of the seeded 1000.
        assertEquals(1000 - total, ((Number) TestDb.get("USERS/" + U + "/AMOUNT")).doubleValue(), 0.001);
        // The date is formatted in the English locale and the default zone, the same day keys the
        // bids are stored under.
        String day = new SimpleDateFormat("yyyy/MM/dd", new Locale("EN")).format(new Date());
        // Both record maps must hold one entry per bid, so 2 for two numbers.
        assertEquals(bids, ((Map<?, ?>) TestDb.get("USERS TRANSACTION/" + U + "/BID/DATE WISE/" + day + "/" + M)).size());
        assertEquals(bids, ((Map<?, ?>) TestDb.get("USERS TRANSACTION/" + U + "/BID/TOTAL/" + M)).size());
        for (String spec : specs) {
            // "OPEN/Single Digit/1=20" splits into the node path "OPEN/Single Digit/1" and the
            // expected points 20.
            String[] s = spec.split("=");
            Object points = TestDb.get("TOTAL TRANSACTION/BIDS/" + day + "/" + M + "/" + s[0] + "/POINTS");
            // A missing node counts as 0, so a spec ending in =0 checks that nothing was written
            // there.
            assertEquals(spec, Double.parseDouble(s[1]), points == null ? 0 : ((Number) points).doubleValue(), 0.001);
        }
    }
}
