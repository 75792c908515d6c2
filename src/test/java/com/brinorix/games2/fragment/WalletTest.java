/*
 * Tests the wallet tab of MainActivity: the balance, the deposit and withdraw lists, the reload of
 * the withdraw list when the withdraw screen returns its result, and the deposit dialog's two
 * buttons. Records are seeded under today's DATE WISE key, opened through the bottom bar, and read
 * from each child page's PAYMENT_LIST adapter. A result is delivered to the MainActivity that
 * started the withdraw screen, both as first built and after recreate. Manual deposit requests are
 * limited to one pending request at a time.
 */
package com.brinorix.games2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinorix.games2.MainActivity;
import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;
import com.brinorix.games2.activity.WithdrawActivity;
import com.brinorix.games2.utils.AppConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    static final String U = "9876543210";
    /**
     * Worked out once when the class loads, from the clock at that moment, and used for every DATE
     * WISE key.
     */
    static final String TODAY = AppConstant.DATE_YYYY_MM_DD_FULL(System.currentTimeMillis());

    /**
     * Set by openWallet or by the recreate test, and used to read started intents and deliver
     * results.
     */
    MainActivity main;

    @Before
    public void setUp() {
        TestDb.clear();
        TestDb.login(U);
        // Balance 500, with isLoggedIn set so MainActivity opens for this user.
        TestDb.put("USERS/" + U, Map.of("NAME", "ravi kumar", "AMOUNT", 500, "isLoggedIn", true));
    }

    /** Opens the wallet tab of MainActivity, as the bottom bar does. */
    WalletFragment openWallet() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDb.idle();
        main.findViewById(R.id.BTN_BOTTOM_WALLET).performClick();
        TestDb.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WalletFragment) return (WalletFragment) f;
        }
        throw new AssertionError("wallet tab not shown");
    }

    /**
     * Looks only at the wallet's child fragments and fails if none is an instance of the requested
     * page.
     */
    static ListAdapter list(WalletFragment wallet, Class<?> page) {
        for (Fragment f : wallet.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return ((ListView) f.getView().findViewById(R.id.PAYMENT_LIST)).getAdapter();
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /**
     * Builds a pending withdraw record; amount and total change per call, while the other fields
     * stay fixed.
     */
    static Map<String, Object> withdrawal(int amount, int total) {
        return Map.of("TYPE", "Auto Select", "PAYOUT_TO", "Not Selected", "AMOUNT", amount, "TOTAL", total,
                "APP", "AUTO", "DATE", "05-Mar-2025 | 04:02:09 PM", "PENDING", "true");
    }

    @Test
    public void showsBalanceAndBothHistoriesAndRefreshesAfterAWithdrawal() {
        TestDb.put("USERS TRANSACTION/" + U + "/DEPOSIT/DATE WISE/" + TODAY + "/1", Map.of("PAYMENT_TO", "pay@upi",
                "AMOUNT", 200, "TOTAL", 500, "PAYMENT_APP", "Default", "DATE", "05-Mar-2025 | 03:15:07 PM"));
        TestDb.put("USERS TRANSACTION/" + U + "/WITHDRAW/DATE WISE/" + TODAY + "/1", withdrawal(100, 400));
        WalletFragment wallet = openWallet();

        assertEquals("500.0", ((TextView) wallet.getView().findViewById(R.id.TXT_POINT)).getText().toString());
        ListAdapter deposits = list(wallet, WalletDepositFragment.class);
        assertEquals(1, deposits.getCount());
        TextView date = deposits.getView(0, null, null).findViewById(R.id.TXT_DATE);
        // The stored "05-Mar-2025 | 03:15:07 PM" is shown with the year and seconds dropped.
        assertEquals("05-Mar | 03:15 PM", date.getText().toString());
        ListAdapter withdrawals = list(wallet, WalletWithdrawFragment.class);
        assertEquals(1, withdrawals.getCount());
        date = withdrawals.getView(0, null, null).findViewById(R.id.TXT_DATE);
        assertEquals("05-Mar | 04:02 PM", date.getText().toString());

        // WithdrawActivity's result 1202 reloads the withdraw list.
        wallet.getView().findViewById(R.id.BTN_WITHDRAW).performClick();
        Intent withdraw = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        // The second record is written before the result arrives, so a count of 2 can only come
        // from a reload.
        TestDb.put("USERS TRANSACTION/" + U + "/WITHDRAW/DATE WISE/" + TODAY + "/2", withdrawal(50, 350));
        shadowOf(main).receiveResult(withdraw, AppConstant.RESULT_WITHDRAW, null);
        // 600 ms lets any delayed reload run before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, list(wallet, WalletWithdrawFragment.class).getCount());
    }

    @Test
    public void recreatedWalletRefreshesAfterAWithdrawal() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestDb.idle();
        controller.get().findViewById(R.id.BTN_BOTTOM_WALLET).performClick();
        TestDb.idle();
        // recreate replaces the activity and its fragments, so main and the wallet are looked up
        // again on the new instance.
        controller.recreate();
        TestDb.idle();
        main = controller.get();
        WalletFragment wallet = null;
        // Keeps the last WalletFragment found; if there were none, wallet stays null and the click
        // below throws NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WalletFragment) wallet = (WalletFragment) f;
        }

        wallet.getView().findViewById(R.id.BTN_WITHDRAW).performClick();
        Intent withdraw = shadowOf(main).getNextStartedActivityForResult().intent;
        TestDb.put("USERS TRANSACTION/" + U + "/WITHDRAW/DATE WISE/" + TODAY + "/2", withdrawal(50, 350));
        shadowOf(main).receiveResult(withdraw, AppConstant.RESULT_WITHDRAW, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // No withdrawal was seeded before this one, so a count of 1 shows the recreated wallet
        // reloaded too.
        assertEquals(1, list(wallet, WalletWithdrawFragment.class).getCount());
    }

    @Test
    public void addNowGetsTheUnpaidAnswerAndManualWritesARequest() {
        // GAPY_AUTO enables the add-now route, and MIN_ADD 10 lets an amount of 50 pass the
        // minimum.
        TestDb.put("ADMIN/PAYMENT", Map.of("GAPY_AUTO", true, "MIN_ADD", 10));
        WalletFragment wallet = openWallet();

        Dialog dialog = openDepositDialog(wallet, "50");
        dialog.findViewById(R.id.BTN_ADD_NOW).performClick();
        TestDb.idle();
        // Add now gets the unpaid answer, so the balance stays at 500 and no DEPOSIT node is
        // written.
        assertEquals("Transaction Cancel! Try again to add points to wallet", ShadowToast.getTextOfLatestToast());
        // The assertion expects the long 500, not the int that was seeded.
        assertEquals(500L, TestDb.get("USERS/" + U + "/AMOUNT"));
        assertNull(TestDb.get("USERS TRANSACTION/" + U + "/DEPOSIT"));

        openDepositDialog(wallet, "50").findViewById(R.id.BTN_MANUAL).performClick();
        TestDb.idle();
        Map<?, ?> requests = (Map<?, ?>) TestDb.get("MANUAL_REQUEST/TOTAL");
        assertEquals(1, requests.size());
        Map<?, ?> request = (Map<?, ?>) requests.values().iterator().next();
        // The request names the signed-in phone as UID, and ACCEPT stays the string "false" until
        // it is handled.
        assertEquals(U, request.get("UID"));
        assertEquals(50.0, ((Number) request.get("AMOUNT")).doubleValue(), 0);
        assertEquals("false", request.get("ACCEPT"));

        // A second request waits until the admin has handled the first.
        openDepositDialog(wallet, "60").findViewById(R.id.BTN_MANUAL).performClick();
        TestDb.idle();
        assertEquals("One of your deposit request is still pending. Try after it processed.", ShadowToast.getTextOfLatestToast());
        // The second attempt, for 60, adds nothing.
        assertEquals(1, ((Map<?, ?>) TestDb.get("MANUAL_REQUEST/TOTAL")).size());
    }

    /**
     * Clicks deposit, takes the newest dialog and fills in the amount; the caller then picks which
     * button to press.
     */
    static Dialog openDepositDialog(WalletFragment wallet, String amount) {
        wallet.getView().findViewById(R.id.BTN_DEPOSIT).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ET_ADD)).setText(amount);
        return dialog;
    }
}
