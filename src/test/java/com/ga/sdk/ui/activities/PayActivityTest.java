/*
 * Robolectric tests of PayActivity, built directly from an intent that holds an order and a single
 * Google channel. setUp fills the billing test catalogue, logs in a stored user and builds the
 * screen, so each test starts on a visible channel choice. The game learns the outcome through the
 * onPay callback recorded in calls, and the server's order list shows what was created.
 */
package com.ga.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAPayChannel;
import com.ga.sdk.pay.google.GAGooglePayTest;
import com.syvotia.playfun.us.gg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import gaserver.GAServer;

/** The channel choice screen: it shows the order, hands the choice to GAPay, and back cancels. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends GATestSupport {
    private PayActivity pay;
    private GAOrder order;

    @Before
    public void setUp() throws Exception {
        // The billing catalogue is static test state, so it is reset before adding the one product
        // that the order uses.
        BillingClient.testReset();
        BillingClient.testAddProduct(GAGooglePayTest.GEMS, "60 Gems", 990_000L, "USD");
        // With a stored user, login completes without the login dialog; waiting for onLogin
        // ensures the session exists before the screen is built.
        storedUser(3);
        init();
        GAPlatform.getInstance().login(game);
        await(() -> call("onLogin") != null);
        order = GAGooglePayTest.order("gems_60");
        GAPayChannel google = new GAPayChannel();
        google.setChannelCode("google");
        ArrayList<GAPayChannel> channels = new ArrayList<>();
        channels.add(google);
        Intent intent = new Intent(game, PayActivity.class).putExtra("order", order).putExtra("payChannels", channels);
        // setup takes the activity through create, start and resume, so its views are filled in
        // before any test reads them.
        pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    @Test
    public void okPaysTheOrderThroughTheChosenChannel() throws Exception {
        // The price text comes from the product's 990,000 micros, shown as 0.99.
        assertEquals("0.99", ((TextView) pay.findViewById(R.id.playfun_pay_price)).getText().toString());
        assertEquals("Google Play", ((TextView) pay.findViewById(R.id.playfun_pay_curr_channel)).getText().toString());
        pay.findViewById(R.id.playfun_pay_ok).performClick();
        await(() -> call("onPay") != null);
        // The catalogue holds no purchase for the product, so the store flow ends as a cancel with
        // code -1, yet the order was created on the server.
        assertEquals("onPayCancel [-1, sdk pay canceled]", call("onPay"));
        GAServer.Order created = server.orders().get(server.orders().size() - 1);
        assertEquals(order.getCpOrderID(), created.params.get("cpOrderID"));
        assertEquals("google", created.params.get("payChannelCode"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backCancelsThePayment() {
        // A single ACTION_DOWN of the back key is enough to finish the screen and report the same
        // cancel.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());
        assertEquals("onPayCancel [-1, sdk pay canceled]", call("onPay"));
    }
}
