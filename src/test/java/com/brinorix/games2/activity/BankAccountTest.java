/*
 * One test of the payout-details screen. It fills the name, account number and IFSC code, then
 * presses update first with a nine-digit GPay number and then with a ten-digit one. It checks the
 * toast after each press and what is stored under the user's WITHDRAW METHODS node.
 */
package com.brinorix.games2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.brinorix.games2.R;
import com.brinorix.games2.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BankAccountTest {

    static final String U = "9876543210";

    @Before
    public void setUp() {
        TestDb.clear();
        TestDb.login(U);
    }

    @Test
    public void savesPayoutDetailsAndRefusesANineDigitGPayNumber() {
        BankAccountActivity activity = Robolectric.buildActivity(BankAccountActivity.class).setup().get();
        // Runs the main-looper work queued during setup before any field is filled.
        TestDb.idle();
        ((EditText) activity.findViewById(R.id.ET_ACC_NAME)).setText("Ravi Kumar");
        ((EditText) activity.findViewById(R.id.ET_ACC_NUM)).setText("1234567890");
        ((EditText) activity.findViewById(R.id.ET_IFSC)).setText("SBIN0000001");
        EditText gpay = activity.findViewById(R.id.ET_GPAY);

        // Nine digits, one fewer than the ten the refusal toast asks for.
        gpay.setText("987654321");
        activity.findViewById(R.id.BTN_UPDATE).performClick();
        TestDb.idle();
        assertEquals("Enter 10 digit GPay Number", ShadowToast.getTextOfLatestToast());
        // A refused update must write nothing for the user.
        assertNull(TestDb.get("WITHDRAW METHODS/" + U));

        gpay.setText("9876543210");
        activity.findViewById(R.id.BTN_UPDATE).performClick();
        TestDb.idle();
        assertEquals("Details Updated Successfully", ShadowToast.getTextOfLatestToast());
        Map<?, ?> saved = (Map<?, ?>) TestDb.get("WITHDRAW METHODS/" + U);
        assertEquals("9876543210", saved.get("GPAY"));
        assertEquals("Ravi Kumar", saved.get("ACC_NAME"));
        // The UPI field was left blank, and it is still stored, as an empty string rather than
        // left out.
        assertEquals("", saved.get("UPI"));
    }
}
