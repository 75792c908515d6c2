/*
 * Robolectric tests that open MainActivity over TestDb, seeded with one logged-in user with 500
 * AMOUNT. They exercise the home list, the history and passbook tabs, the notification switch, the
 * drawer and teardown. setUp shifts the default time zone so the local hour is near noon, then
 * computes today's date key and the user's transaction path; tearDown restores the zone. Each test
 * fills TestDb before calling main, which builds the activity and idles the main looper for two
 * seconds; clicks that load more data are followed by TestDb.idle.
 */
package com.brinorix.games2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorix.games2.activity.GameRateActivity;
import com.brinorix.games2.activity.HistoryActivity;
import com.brinorix.games2.activity.SelectGameActivity;
import com.brinorix.games2.fragment.BidingFragment;
import com.brinorix.games2.fragment.HistoryFragment;
import com.brinorix.games2.fragment.HomeFragment;
import com.brinorix.games2.fragment.PassbookFragment;
import com.brinorix.games2.fragment.WinningFragment;
import com.brinorix.games2.utils.AppConstant;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** The main screen as SplashActivity opens it for a logged-in user: jobs 7, 22, 23 and 34. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The user's phone number, also their key under USERS, USERS LIST and USERS TRANSACTION.
     */
    static final String U = "9876543210";
    static final long HOUR = 3600_000L;
    TimeZone zone;
    String today, tx;

    @Before
    public void setUp() {
        // Market status follows the time of day: the local clock is put near noon so the result
        // does not depend on when the test runs.
        zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // With UTC hour 3 the zone becomes GMT+09:00 and the local hour is 12; with UTC hour 20 it
        // becomes GMT-08:00, again 12. Minutes are unchanged, so local time falls between 12:00
        // and 12:59.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 12 - utcHour)));
        // Computed after the zone change, so this is the local date the app uses for its DATE WISE
        // keys.
        today = AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis());
        tx = "USERS TRANSACTION/" + U + "/";
        TestDb.clear();
        TestDb.login(U);
        TestDb.put("USERS LIST/" + U, "true");
        TestDb.put("USERS/" + U + "/isLoggedIn", true);
        TestDb.put("USERS/" + U + "/AMOUNT", 500);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeListsMarketsWithStatusAndOpensSelectGame() throws Exception {
        long now = System.currentTimeMillis();
        // KALYAN opens in 2 h and MILAN opened 2 h ago and closes in 2 h, so MILAN sorts first and
        // is between its open and close times.
        TestDb.put("GAMES/G1", market("KALYAN", now + 2 * HOUR, now + 4 * HOUR));
        TestDb.put("GAMES/G2", market("MILAN", now - 2 * HOUR, now + 2 * HOUR));
        // Only G1 has a result for today; G2 shows the placeholder pattern asserted below.
        TestDb.put("RESULTS/G1/" + today, map("OPEN", "123", "MID", "60", "CLOSE", "456"));
        MainActivity main = main();

        RecyclerView list = main.findViewById(R.id.GAME_LIST);
        assertEquals(2, list.getAdapter().getItemCount());
        View milan = list.findViewHolderForAdapterPosition(0).itemView; // sorted by open time
        View kalyan = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("MILAN", text(milan, R.id.TXT_GAME_NAME));
        assertEquals(main.getString(R.string.close_is_running), text(milan, R.id.TXT_GAME_STATUS));
        assertEquals("✦✦✦ - ✦✦ - ✦✦✦", text(milan, R.id.TXT_RESULT));
        assertEquals("KALYAN", text(kalyan, R.id.TXT_GAME_NAME));
        assertEquals(main.getString(R.string.open_is_running), text(kalyan, R.id.TXT_GAME_STATUS));
        assertEquals("123 - 60 - 456", text(kalyan, R.id.TXT_RESULT));

        kalyan.findViewById(R.id.BTN_ITEM).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectGameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("G1", open.getStringExtra("MARKET_ID"));
        assertEquals("KALYAN", open.getStringExtra("MARKET_NAME"));
        // TYPE follows the market's running session: OPEN before open time, CLOSE once open time
        // has passed.
        assertEquals("OPEN", open.getStringExtra("TYPE"));
        milan.findViewById(R.id.BTN_ITEM).performClick();
        assertEquals("CLOSE", shadowOf(main).getNextStartedActivity().getStringExtra("TYPE"));
    }

    @Test
    public void historyTabTotalsTheDayAndOpensItsBidsAndWins() throws Exception {
        // Bids of 50 (OPEN) and 20 (CLOSE) for today give the bid total 70.0, and the win of 450
        // gives the win total 450.0.
        TestDb.put(tx + "BID/DATE WISE/" + today + "/G1/1000", bid("OPEN", 50));
        TestDb.put(tx + "BID/DATE WISE/" + today + "/G1/2000", bid("CLOSE", 20));
        Map<String, Object> win = bid("OPEN", 50);
        win.put("WIN_POINTS", 450);
        win.put("NEW_POINTS", 880);
        // Unlike bid(), this DATE is dd-MM-yyyy with a 24-hour time; the win row below shows it as
        // "05-Mar | 02:30:00 PM".
        win.put("DATE", "05-03-2025 | 14:30:00 PM");
        TestDb.put(tx + "WIN/DATE WISE/" + today + "/G1/3000", win);
        MainActivity main = main();

        main.findViewById(R.id.BTN_BOTTOM_BID).performClick();
        TestDb.idle();
        assertEquals("70.0", HistoryFragment.TXT_BID.getText().toString());
        assertEquals("450.0", HistoryFragment.TXT_WIN.getText().toString());

        // LIST_HISTORY is static on BidingFragment, so the test reads it without looking up the
        // fragment.
        View bidRow = row(BidingFragment.LIST_HISTORY);
        assertEquals("KALYAN", text(bidRow, R.id.TXT_GAME_NAME));
        assertEquals("20.0", text(bidRow, R.id.TXT_CLOSE));
        bidRow.findViewById(R.id.TXT_OPEN).performClick();
        HistoryActivity bids = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestDb.idle();
        assertEquals("1 Records Found", text(bids.getWindow().getDecorView(), R.id.TXT_RECORDS));
        // 450.0 matches PREVIOUS_POINTS 500 less the 50 points bid.
        assertEquals("450.0", text(row(bids.findViewById(R.id.HISTORY_LIST)), R.id.TXT_CUR_POINTS));
        // A search with no number only asks for one.
        bids.findViewById(R.id.BTN_SEARCH).performClick();
        assertEquals("Please enter number", ShadowToast.getTextOfLatestToast());

        // The win page is found in the history fragment's child manager, where HistoryFragment's
        // pager adds its pages.
        Fragment history = fragment(main.getSupportFragmentManager().getFragments(), HistoryFragment.class);
        Fragment winning = fragment(history.getChildFragmentManager().getFragments(), WinningFragment.class);
        row(winning.getView().findViewById(R.id.HISTORY_LIST)).findViewById(R.id.TXT_OPEN).performClick();
        HistoryActivity wins = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestDb.idle();
        View winRow = row(wins.findViewById(R.id.HISTORY_LIST));
        assertEquals("450.0", text(winRow, R.id.TXT_WIN_AMOUNT));
        // 430.0 matches NEW_POINTS 880 less WIN_POINTS 450.
        assertEquals("430.0", text(winRow, R.id.TXT_PRV_POINTS));
        assertEquals("05-Mar | 02:30:00 PM", text(winRow, R.id.TXT_DATE));
    }

    @Test
    public void winRowWithAnotherDateFormatShowsTheStoredText() throws Exception {
        // DATE is not overridden, so the win keeps bid()'s "05-Mar-2025 | 02:30:00 PM" text, which
        // the row is expected to show as stored.
        Map<String, Object> win = bid("OPEN", 50);
        win.put("WIN_POINTS", 450);
        win.put("NEW_POINTS", 880);
        TestDb.put(tx + "WIN/DATE WISE/" + today + "/G1/3000", win);
        MainActivity main = main();

        main.findViewById(R.id.BTN_BOTTOM_BID).performClick();
        TestDb.idle();
        Fragment history = fragment(main.getSupportFragmentManager().getFragments(), HistoryFragment.class);
        Fragment winning = fragment(history.getChildFragmentManager().getFragments(), WinningFragment.class);
        row(winning.getView().findViewById(R.id.HISTORY_LIST)).findViewById(R.id.TXT_OPEN).performClick();
        HistoryActivity wins = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestDb.idle();
        assertEquals("05-Mar-2025 | 02:30:00 PM", text(row(wins.findViewById(R.id.HISTORY_LIST)), R.id.TXT_DATE));
    }

    @Test
    public void favouritesWithOnlyADeletedGameShowNoData() throws Exception {
        long now = System.currentTimeMillis();
        TestDb.put("GAMES/G1", market("KALYAN", now + 2 * HOUR, now + 4 * HOUR));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).edit().putString("BOOKMARK", "true").commit();
        // G9 is bookmarked but absent from GAMES, so favourites end up empty; the home page must
        // hide the spinner and show CARD_NO rather than keep loading.
        app.getSharedPreferences("BRINORIX_GAMES_BOOKMARK", Context.MODE_PRIVATE).edit().putString("G9", "x").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        TestDb.idle();

        View home = fragment(main.getSupportFragmentManager().getFragments(), HomeFragment.class).getView();
        assertEquals(View.GONE, home.findViewById(R.id.PROGRESS).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.CARD_NO).getVisibility());
    }

    @Test
    public void passbookShowsTheDayAndMovesADayBack() throws Exception {
        long now = System.currentTimeMillis();
        // Exactly one DAY_MILLI earlier, the day BTN_BACK_DATE moves to.
        String yesterday = AppConstant.DATE_YYYY_MM_DD_FULL(now - AppConstant.DAY_MILLI);
        // Today holds a 200 deposit, a 50 bid and a 100 withdrawal (three entries); yesterday
        // holds only a 300 deposit, so after stepping back the totals are 300.0, 0.0 and one
        // entry.
        TestDb.put(tx + "DEPOSIT/DATE WISE/" + today + "/1000", map("AMOUNT", 200, "TOTAL", 700, "PAYMENT_BY", "By User", "PAYMENT_TO", "pay@upi"));
        TestDb.put(tx + "BID/DATE WISE/" + today + "/G1/2000", bid("OPEN", 50));
        TestDb.put(tx + "WITHDRAW/DATE WISE/" + today + "/3000", map("AMOUNT", 100, "TOTAL", 550, "PENDING", "true", "PAYOUT_TO", "GPAY"));
        TestDb.put(tx + "DEPOSIT/DATE WISE/" + yesterday + "/500", map("AMOUNT", 300, "TOTAL", 300, "PAYMENT_BY", "By User", "PAYMENT_TO", "pay@upi"));
        MainActivity main = main();

        main.findViewById(R.id.BTN_BOTTOM_PASSBOOK).performClick();
        TestDb.idle();
        View page = fragment(main.getSupportFragmentManager().getFragments(), PassbookFragment.class).getView();
        assertEquals(AppConstant.DATE_YYYY_MM_DD_HALF(now), text(page, R.id.TXT_DATE));
        assertEquals("200.0", text(page, R.id.TXT_DEPOSIT));
        assertEquals("50.0", text(page, R.id.TXT_PLAYED));
        assertEquals("100.0", text(page, R.id.TXT_WITHDRAW));
        assertEquals(3, ((ListView) page.findViewById(R.id.LIST_PASSBOOK)).getAdapter().getCount());

        page.findViewById(R.id.BTN_BACK_DATE).performClick();
        TestDb.idle();
        assertEquals(AppConstant.DATE_YYYY_MM_DD_HALF(now - AppConstant.DAY_MILLI), text(page, R.id.TXT_DATE));
        assertEquals("300.0", text(page, R.id.TXT_DEPOSIT));
        assertEquals("0.0", text(page, R.id.TXT_PLAYED));
        assertEquals(1, ((ListView) page.findViewById(R.id.LIST_PASSBOOK)).getAdapter().getCount());
    }

    @Test
    public void notificationSwitchLeavesAndRejoinsTopicsAndDrawerLogsOut() throws Exception {
        MainActivity main = main();
        // On start, main subscribes to both the all-users topic and the user's own number.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains(AppConstant.ALL_USERS_SUBSCRIPTION_TOPIC) && topics.contains(U));

        SwitchCompat notifications = main.findViewById(R.id.SWITCH_NOTIFICATION);
        // One click leaves both topics; a second click rejoins both.
        notifications.performClick();
        topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertFalse(topics.contains(AppConstant.ALL_USERS_SUBSCRIPTION_TOPIC) || topics.contains(U));
        notifications.performClick();
        topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains(AppConstant.ALL_USERS_SUBSCRIPTION_TOPIC) && topics.contains(U));

        NavigationView drawer = main.findViewById(R.id.NAV_DRAWER);
        drawer.getMenu().performIdentifierAction(R.id.gameRate, 0);
        assertEquals(GameRateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        // Confirming in the logout dialog opens SplashActivity, empties the preferences and
        // finishes main.
        ShadowDialog.getLatestDialog().findViewById(R.id.BTN_LOGOUT).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.getSharedPreferences("BRINORIX_GAMES", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void destroyedMainStopsWatchingTheUser() {
        // Built through a controller rather than main() so the test can pause, stop and destroy
        // it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = controller.get();
        controller.pause().stop().destroy();
        // Drops earlier intents, so the null check below only sees activities started after
        // destroy.
        shadowOf(main).clearNextStartedActivities();

        // Removing isLoggedIn after destroy must start nothing, which shows the user listener was
        // removed.
        TestDb.put("USERS/" + U + "/isLoggedIn", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(main).getNextStartedActivity());
        // LAST_SEEN must stay the same over the next three seconds, so nothing keeps writing it
        // after destroy.
        Object seen = TestDb.get("USERS/" + U + "/LAST_SEEN");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(seen, TestDb.get("USERS/" + U + "/LAST_SEEN"));
    }

    /** Opens MainActivity the way SplashActivity does and lets its loads finish. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    /**
     * Open every day of the week, neither disabled nor hidden, with open and close as millisecond
     * times.
     */
    static Map<String, Object> market(String name, long open, long close) {
        Map<String, Object> days = new HashMap<>();
        for (String day : new String[]{"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"}) days.put(day, "true");
        return map("NAME", name, "OPEN", open, "CLOSE", close, "DISABLE", "false", "HIDDEN", "false", "DAYS", days);
    }

    /**
     * A single-digit bid on KALYAN with 500 previous points and a fixed DATE text; callers change
     * fields by putting into the returned mutable map.
     */
    static Map<String, Object> bid(String session, int points) {
        return map("MARKET_NAME", "KALYAN", "TYPE", "Single Digit", "GAME", "Single Digit", "NUMBER", "5", "OPEN_CLOSE", session,
                "POINTS", points, "PREVIOUS_POINTS", 500, "DATE", "05-Mar-2025 | 02:30:00 PM");
    }

    /**
     * Alternating keys and values: an odd count throws ArrayIndexOutOfBoundsException on the last
     * key, and a non-String key throws ClassCastException.
     */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    /**
     * First fragment of the given type; fails the test when there is none.
     */
    static Fragment fragment(Iterable<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Asks the adapter for a fresh view of position 0, so the list need not be laid out.
     */
    static View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * A missing id gives a null view and a NullPointerException on getText.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
