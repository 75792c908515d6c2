/*
 * Checks the read-only screens (profile, game rates, notifications and a market's chart) by
 * seeding TestDb with the records each one reads, building the activity, running TestDb.idle and
 * reading the views it filled. setUp signs in 9876543210, so the per-user screens read that
 * phone's records. The two static helpers keep the checks short: text reads a TextView's string by
 * id and map builds the seeded records from key and value pairs. Lists are read through their
 * adapters, so row order and row count come straight from the screen's own data.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Before
    public void setUp() {
        // Clearing before login keeps the signed-in phone set for every test while dropping all
        // seeded data.
        TestDb.clear();
        TestDb.login("9876543210");
    }

    /**
     * Casts without checking, so an id that is not a TextView fails with ClassCastException rather
     * than a failed assertion.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pairs arguments in order, e.g. map("NAME", "x", "AMOUNT", 500) gives two entries; an odd
     * count throws ArrayIndexOutOfBoundsException on kv[i + 1] and a key that is not a String
     * throws ClassCastException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void profileShowsTheUsersRecord() {
        // The name is stored in lower case so the checks below show that the profile capitalises
        // each word and takes its first letter as the initial.
        TestDb.put("USERS/9876543210", map("NAME", "ravi kumar", "AMOUNT", 500));
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestDb.idle();
        View v = a.getWindow().getDecorView();
        assertEquals("Ravi Kumar", text(v, R.id.TXT_NAME));
        // The number comes from the signed-in phone with "+91 " put in front, and the amount is
        // shown with " Points" after it.
        assertEquals("+91 9876543210", text(v, R.id.TXT_NUMBER));
        assertEquals("500 Points", text(v, R.id.TXT_AMOUNT));
        assertEquals("R", text(v, R.id.TXT_FIRST));
        // PROGRESS going to GONE shows that loading has finished and the values above are final.
        assertEquals(View.GONE, a.findViewById(R.id.PROGRESS).getVisibility());
    }

    @Test
    public void gameRatesShowTheSevenRates() {
        TestDb.put("ADMIN/GAME RATE", map("SD", "10-95", "JD", "10-950", "SP", "10-1500", "DP", "10-3000",
                "TP", "10-7000", "HS", "10-10000", "FS", "10-100000"));
        GameRateActivity a = Robolectric.buildActivity(GameRateActivity.class).setup().get();
        TestDb.idle();
        View v = a.getWindow().getDecorView();
        // ids and want run in the same order as the seven keys seeded above, so index i pairs each
        // rate with its own TextView.
        int[] ids = {R.id.TXT_SD, R.id.TXT_JD, R.id.TXT_SP, R.id.TXT_DP, R.id.TXT_TP, R.id.TXT_HS, R.id.TXT_FS};
        String[] want = {"10-95", "10-950", "10-1500", "10-3000", "10-7000", "10-10000", "10-100000"};
        for (int i = 0; i < ids.length; i++) assertEquals(want[i], text(v, ids[i]));
        assertEquals(View.GONE, a.findViewById(R.id.PROGRESS).getVisibility());
    }

    @Test
    public void notificationsListNewestFirst() {
        // Keys are millisecond timestamps; the second is the larger, so it must be listed first.
        TestDb.put("NOTIFICATIONS/TOTAL/1700000000000", map("TITLE", "Old", "MSG", "first"));
        TestDb.put("NOTIFICATIONS/TOTAL/1700000100000", map("TITLE", "New", "MSG", "second"));
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        TestDb.idle();
        ListView list = a.findViewById(R.id.NOTIFICATION_LIST);
        assertEquals(2, list.getAdapter().getCount());
        View row0 = list.getAdapter().getView(0, null, list);
        View row1 = list.getAdapter().getView(1, null, list);
        // Row 0 holds the larger timestamp, which shows that the list runs newest first rather
        // than in insertion order.
        assertEquals("New", text(row0, R.id.TXT_TITLE));
        assertEquals("second", text(row0, R.id.TXT_MSG));
        assertEquals("Old", text(row1, R.id.TXT_TITLE));
        // The inbox header counts the rows, and CARD_NO, the empty-list card, is hidden once there
        // is at least one row.
        assertEquals("Inbox (2)", text(a.getWindow().getDecorView(), R.id.TXT_INBOX));
        assertEquals(View.GONE, a.findViewById(R.id.CARD_NO).getVisibility());
    }

    @Test
    public void chartShowsTheMarketsRows() {
        TestDb.put("GAME CHART/M1/1700000000000", map("OPEN", "123", "MID", "68", "CLOSE", "459"));
        TestDb.put("GAME CHART/M1/1700086400000", map("OPEN", "245", "MID", "15", "CLOSE", "780"));
        // GameChartActivity reads its market from the MARKET_ID extra, so the seeded GAME CHART/M1
        // rows are the only ones it can show.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameChartActivity.class).putExtra("MARKET_ID", "M1");
        GameChartActivity a = Robolectric.buildActivity(GameChartActivity.class, i).setup().get();
        TestDb.idle();
        RecyclerView rv = a.findViewById(R.id.RECYCLE_GAME_CHART);
        RecyclerView.Adapter ad = rv.getAdapter();
        assertEquals(2, ad.getItemCount());
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, 0);
        // Binding position 0 shows the later date 1700086400000, so the chart is also newest
        // first.
        ad.bindViewHolder(h, 0);
        // The expected date is formatted in the JVM's default zone, as the screen formats it, so
        // the test holds in any time zone.
        assertEquals(new SimpleDateFormat("dd - MM - yyyy").format(new Date(1700086400000L)), text(h.itemView, R.id.TXT_DATE));
        assertEquals("245", text(h.itemView, R.id.TXT_OPEN));
        // MID is shown between dashes, so "15" becomes "- 15 -".
        assertEquals("- 15 -", text(h.itemView, R.id.TXT_MID));
        assertEquals("780", text(h.itemView, R.id.TXT_CLOSE));
        assertEquals(View.GONE, a.findViewById(R.id.TXT_NO).getVisibility());
    }

    @Test
    public void chartListsADayStillWaitingForItsClose() {
        TestDb.put("GAME CHART/M1/1700000000000", map("OPEN", "123", "MID", "68", "CLOSE", "459"));
        // The later day has no CLOSE yet; it must still count as a row and must not keep PROGRESS
        // showing.
        TestDb.put("GAME CHART/M1/1700086400000", map("OPEN", "245", "MID", "1"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GameChartActivity.class).putExtra("MARKET_ID", "M1");
        GameChartActivity a = Robolectric.buildActivity(GameChartActivity.class, i).setup().get();
        TestDb.idle();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.RECYCLE_GAME_CHART)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.PROGRESS).getVisibility());
    }
}
