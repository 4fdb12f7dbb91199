/*
 * Pay flows are run against the GAServer test server and a Billing client whose test hooks set its
 * products and purchases. A relay between the SDK and the server can answer "checkState 3" to
 * completion calls, which leaves a paid purchase unconsumed. Tests that need this point the base
 * URL at the relay, and the relay is started once for the class. Listener calls are recorded as
 * strings by GATestSupport; recording() also keeps the typed product list and paid order. The
 * recovery tests check when an unconsumed purchase is delivered: on resume after the game is
 * entered, only after entering once it is restored from storage, or from a prompt on the next pay.
 */
package com.ga.sdk.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ga.sdk.GAPlatform;
import com.ga.sdk.GASDKListener;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.utils.ClickGuard;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAProduct;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.pay.google.store.OrderStore;
import com.ga.sdk.plugin.pay.GAPay;
import com.ga.sdk.ui.activities.PassportActivity;
import com.sun.net.httpserver.HttpServer;
import com.syvotia.playfun.us.gg.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gaserver.GAServer;

/** Products, pay and the recovery of unfinished purchases, from GAPlatform as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class GAGooglePayTest extends GATestSupport {
    /**
     * The store product id; the server maps the game's local id "gems_60" to it (see realProductID
     * in unpaidPayCreatesAnOrderAndEndsInCancel).
     */
    public static final String GEMS = "com.syvotia.playfun.us.gg.gems60";
    /** Passes the SDK's requests on to the server, but answers /order/complete/google "checkState 3" while set. */
    private static HttpServer relay;
    /**
     * volatile because the relay's handler thread reads it while the test thread writes it.
     */
    private static volatile boolean unknownCheck;
    /**
     * AtomicReferences, because the proxy may set them on a thread other than the one that reads
     * them in await.
     */
    private final AtomicReference<List<GAProduct>> products = new AtomicReference<>();
    private final AtomicReference<GAOrder> paid = new AtomicReference<>();

    @BeforeClass
    public static void startRelay() throws Exception {
        // Port 0 lets the system pick a free port, which url(relay) then reads back.
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", ex -> {
            // The request body is read before either branch, so it is consumed even when the
            // canned answer is sent.
            byte[] body = ex.getRequestBody().readAllBytes(), answer;
            if (unknownCheck && ex.getRequestURI().getPath().equals("/order/complete/google")) {
                answer = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"checkState\":3}}".getBytes(StandardCharsets.UTF_8);
            } else {
                // Forwards the path and query to the real server with the same Content-Type;
                // setDoOutput makes this a POST carrying the body.
                HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ex.getRequestURI()).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.getOutputStream().write(body);
                answer = c.getInputStream().readAllBytes();
            }
            // The relay always answers 200 with the chosen bytes, whatever status the server sent.
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        relay.start();
    }

    @AfterClass
    public static void stopRelay() {
        relay.stop(0);
    }

    @Before
    public void setUp() {
        // the billing store starts afresh too, as in a new process
        unknownCheck = false;
        // Clears the products and purchases a previous test left; the single store product costs
        // 1,190,000 micros, that is 1.19 EUR.
        BillingClient.testReset();
        BillingClient.testAddProduct(GEMS, "60 Gems (Play)", 1_190_000L, "EUR");
    }

    /** GATestSupport's recording listener, also keeping the product list and the paid order. */
    @SuppressWarnings("unchecked")
    private GASDKListener recording() {
        GASDKListener recorder = listener();
        return (GASDKListener) Proxy.newProxyInstance(GASDKListener.class.getClassLoader(), new Class<?>[]{GASDKListener.class},
                (proxy, method, args) -> {
                    // For onProductsResult, args[0] is the code and args[1] the list, as in
                    // "onProductsResult [0, ...]".
                    if (method.getName().equals("onProductsResult")) products.set((List<GAProduct>) args[1]);
                    if (method.getName().equals("onPaySuccess")) paid.set((GAOrder) args[0]);
                    // Passes every call on to GATestSupport's listener, so call(), last() and
                    // count() still see it.
                    return method.invoke(recorder, args);
                });
    }

    private void login() throws Exception {
        GAPlatform.getInstance().login(game);
        // Waits for any login outcome, then requires it to be a success.
        await(() -> call("onLogin") != null);
        assertTrue(call("onLogin").startsWith("onLoginSuccess"));
    }

    private GAUser login(int accountType) throws Exception {
        // The user is stored before init, so the login that follows succeeds without a dialog;
        // tests use type 1 for guests and 3 otherwise.
        GAUser user = storedUser(accountType);
        init(recording());
        login();
        return user;
    }

    public static GAOrder order(String productID) {
        GAOrder order = new GAOrder();
        // nanoTime makes each cp order id unique, so serverOrder finds the order created by this
        // very call.
        order.setCpOrderID("cp-" + System.nanoTime());
        order.setProductID(productID);
        // 99 matches the server's price for gems_60, checked in
        // productsCarryTheServersIdsAndTheStorePrices.
        order.setPrice(99);
        order.setServerID("7");
        order.setRoleID("42");
        return order;
    }

    /** The last listener call that starts with the prefix, or null. */
    private static String last(String prefix) {
        // Keeps overwriting on each match, so the latest matching call wins.
        String found = null;
        for (String c : calls) {
            if (c.startsWith(prefix)) found = c;
        }
        return found;
    }

    private static int count(String prefix) {
        int n = 0;
        for (String c : calls) {
            if (c.startsWith(prefix)) n++;
        }
        return n;
    }

    private void enterGame(GAUser user) {
        GARoleData role = new GARoleData();
        // Role type 2 is the submission these tests use to enter the game; the recovery tests
        // depend on it.
        role.setType(2);
        role.setUid(user.getUid());
        role.setServerID("7");
        role.setRoleID("42");
        GAPlatform.getInstance().submitGameData(game, role);
        // Runs the main-looper work posted by submitGameData, so any recovery that entering starts
        // is already queued or done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays with a purchase set in billing while the server answers "checkState 3": the purchase stays unconsumed. */
    private GAOrder payLeftUnconsumed() throws Exception {
        // Only this path sends requests through the relay.
        GAGlobalConfig.getInstance().setBaseUrl(url(relay));
        unknownCheck = true;
        // Billing reports a completed purchase, so the flow reaches server completion; the
        // "checkState 3" answer ends the pay in onPayFailed, and the purchase stays owned.
        BillingClient.testSetPurchase(GEMS, Purchase.PurchaseState.PURCHASED);
        GAOrder order = order("gems_60");
        // Counted first, so the await waits for a new failure rather than one left by an earlier
        // call.
        int failed = count("onPayFailed");
        GAPlatform.getInstance().pay(game, order);
        await(() -> count("onPayFailed") > failed);
        assertEquals(1, BillingClient.testOwnedPurchases().size());
        // Reset, so later completion requests pass through to the server and succeed.
        unknownCheck = false;
        return order;
    }

    private GAServer.Order serverOrder(String cpOrderID) {
        for (GAServer.Order o : server.orders()) {
            if (cpOrderID.equals(o.params.get("cpOrderID"))) return o;
        }
        return null;
    }

    @Test
    public void productsCarryTheServersIdsAndTheStorePrices() throws Exception {
        login(3);
        GAPlatform.getInstance().getAllProducts(game);
        await(() -> call("onProductsResult") != null);
        assertTrue(call("onProductsResult").startsWith("onProductsResult [0, "));
        // The server offers three products; only the first has a store price, because billing
        // knows only GEMS.
        assertEquals(3, products.get().size());
        GAProduct gems = products.get().get(0);
        assertEquals("gems_60", gems.getLocalProductID());
        assertEquals(99, gems.getPrice());
        assertEquals("60 Gems (Play)", gems.getName());
        assertEquals("EUR", gems.getLocaleCurrency());
        assertEquals("1190000", gems.getLocalePriceAmountMicros());
        // localePrice is formatted from 1,190,000 micros, which is 1.19.
        assertTrue(gems.getLocalePrice().contains("1.19"));
        assertNull(products.get().get(1).getLocalePrice());
    }

    @Test
    public void productsFailWithAnEmptyListWhenTheServerRefuses() throws Exception {
        login(3);
        // answeredBy makes the server answer this body while the block runs; a refusal gives code
        // -1 and an empty list.
        answeredBy("{\"code\":1,\"msg\":\"no\"}", () -> {
            GAPlatform.getInstance().getAllProducts(game);
            await(() -> call("onProductsResult") != null);
        });
        assertEquals("onProductsResult [-1, []]", call("onProductsResult"));
    }

    @Test
    public void unpaidPayCreatesAnOrderAndEndsInCancel() throws Exception {
        GAUser user = login(3);
        GAPlatform.getInstance().getAllProducts(game);
        await(() -> call("onProductsResult") != null);
        GAOrder order = order("gems_60");
        GAPlatform.getInstance().pay(game, order);
        await(() -> call("onPay") != null);
        // No purchase is set in billing, so the flow ends as a cancel. The server order already
        // exists, with the uid, the google channel, the local price micros and the store id, and
        // is not complete.
        assertEquals("onPayCancel [-1, sdk pay canceled]", call("onPay"));
        GAServer.Order created = serverOrder(order.getCpOrderID());
        assertEquals(user.getUid(), created.params.get("uid"));
        assertEquals("google", created.params.get("payChannelCode"));
        assertEquals("1190000", created.params.get("localPrice"));
        assertEquals(GEMS, created.realProductID);
        assertFalse(created.complete);
    }

    @Test
    public void paidPurchaseIsCompletedOnTheServerAndConsumed() throws Exception {
        login(3);
        BillingClient.testSetPurchase(GEMS, Purchase.PurchaseState.PURCHASED);
        GAOrder order = order("gems_60");
        GAPlatform.getInstance().pay(game, order);
        await(() -> call("onPay") != null);
        // The paid order returned carries the game's cp id and the server's order id.
        assertTrue(call("onPay").startsWith("onPaySuccess"));
        assertEquals(order.getCpOrderID(), paid.get().getCpOrderID());
        GAServer.Order done = serverOrder(order.getCpOrderID());
        assertTrue(done.complete);
        assertEquals(done.orderID, paid.get().getOrderResult().getOrderID());
        // The purchase is consumed, and the order store holds nothing left to recover.
        assertTrue(BillingClient.testOwnedPurchases().isEmpty());
        assertTrue(OrderStore.getInstance().getOrderList().isEmpty());
    }

    @Test
    public void guestWithoutGuestPaymentGetsTheBindingPrompt() throws Exception {
        // touristPayment 0 shuts guest payment.
        server.config().put("touristPayment", 0);
        login(1);
        int channels = server.requests("/pay/channels").size();
        GAPlatform.getInstance().pay(game, order("gems_60"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt is showing before the looper idles, so it opens synchronously inside pay.
        assertTrue(prompt.isShowing());
        TextView text = prompt.findViewById(R.id.playfun_visitor_content);
        assertEquals(game.getString(R.string.playfun_visitor_recharge_tips), text.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(call("onPay"));
        // No pay callback and no channel request follow: the pay stops at the prompt.
        assertEquals(channels, server.requests("/pay/channels").size());
        // its bind button closes it and opens the account centre
        prompt.findViewById(R.id.playfun_bind).performClick();
        assertFalse(prompt.isShowing());
        awaitStarted(game, PassportActivity.class);
    }

    @Test
    public void unconsumedPurchaseIsRecoveredOnResumeAfterEnterGame() throws Exception {
        GAUser user = login(3);
        enterGame(user);
        GAOrder order = payLeftUnconsumed();
        assertFalse(serverOrder(order.getCpOrderID()).complete);
        // The game is entered, so resume finds the owned purchase and delivers it. The server
        // order is completed and the purchase consumed.
        GAPlatform.getInstance().onResume(game);
        await(() -> paid.get() != null);
        assertEquals(order.getCpOrderID(), paid.get().getCpOrderID());
        assertTrue(serverOrder(order.getCpOrderID()).complete);
        assertTrue(BillingClient.testOwnedPurchases().isEmpty());
    }

    @Test
    public void savedOrderIsRecoveredOnlyOnceTheGameIsEntered() throws Exception {
        GAUser user = login(3);
        GAOrder order = payLeftUnconsumed();
        // the app stops: the order comes back from storage
        setStatic(OrderStore.class, "instance", null);
        GAPlatform.getInstance().onResume(game);
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep and the second idle let any background work and its posted callbacks finish,
        // so the null check shows that recovery was held back, not merely late.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(paid.get());
        assertEquals(1, BillingClient.testOwnedPurchases().size());
        // Entering the game releases the restored order, and it is delivered.
        enterGame(user);
        await(() -> paid.get() != null);
        assertEquals(order.getCpOrderID(), paid.get().getCpOrderID());
        assertTrue(BillingClient.testOwnedPurchases().isEmpty());
    }

    @Test
    public void payWithAnUnconsumedPurchaseFailsThenOffersToDeliverIt() throws Exception {
        login(3);
        GAOrder first = payLeftUnconsumed();
        // Clears the click guard so this second pay of the same product is not dropped as a repeat
        // (see repeatedPayOfTheSameProductIsIgnored).
        setStatic(ClickGuard.class, "lastClickKey", "");
        GAPlatform.getInstance().pay(game, order("gems_60"));
        // The new pay fails at once, and a confirm dialog offers the owned purchase; pressing OK
        // delivers the first order, not the new one.
        await(() -> "onPayFailed [-1, existing unconsumed order]".equals(last("onPayFailed")));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = prompt.findViewById(R.id.playfun_confirm_content);
        assertEquals(game.getString(R.string.playfun_owned_order_check), text.getText().toString());
        prompt.findViewById(R.id.playfun_confirm_ok).performClick();
        await(() -> paid.get() != null);
        assertEquals(first.getCpOrderID(), paid.get().getCpOrderID());
        assertTrue(serverOrder(first.getCpOrderID()).complete);
        assertTrue(BillingClient.testOwnedPurchases().isEmpty());
    }

    @Test
    public void repeatedPayOfTheSameProductIsIgnored() throws Exception {
        login(3);
        int channels = server.requests("/pay/channels").size();
        GAPlatform.getInstance().pay(game, order("gems_60"));
        // The second call is dropped: there is one onPay, and only one more channel request.
        GAPlatform.getInstance().pay(game, order("gems_60"));
        await(() -> call("onPay") != null);
        assertEquals(1, count("onPay"));
        assertEquals(channels + 1, server.requests("/pay/channels").size());
        // a pay that reaches the pay plugin while an order is being created is ignored: the cancel reports the running order
        GAOrder running = order("gems_60");
        // These calls go straight to GAPay, past GAPlatform. The second call, for another product,
        // arrives while the first order is being created and is dropped.
        GAPay.getInstance().pay(game, "google", running, null);
        GAPay.getInstance().pay(game, "google", order("gems_300"), null);
        await(() -> count("onPay") == 2);
        // The Firebase cancel event names the running order, not the dropped one.
        assertEquals(running.getCpOrderID(), last(FirebaseAnalytics.events, 0, "playfunsdk_pay_cancel").getString("cpOrderID"));
    }

    @Test
    public void payNeedsALoginAndAnOpenPayState() throws Exception {
        storedUser(3);
        // payState 0 closes pay. Both failures are read without await, so they are reported
        // synchronously.
        server.config().put("payState", 0);
        init(recording());
        GAPlatform.getInstance().pay(game, order("gems_60"));
        assertEquals("onPayFailed [-1, sdk pay failed. user not login]", call("onPay"));
        login();
        GAPlatform.getInstance().pay(game, order("gems_300"));
        assertEquals("onPayFailed [-1, sdk pay is closed]", last("onPay"));
    }

    @Test
    public void payFailsWhenNoUsablePayChannelIsOffered() throws Exception {
        login(3);
        // The only channel offered is not google, so no channel counts as usable.
        answeredBy("{\"code\":0,\"msg\":\"ok\",\"data\":[{\"channelCode\":\"huawei\"}]}", () -> {
            GAPlatform.getInstance().pay(game, order("gems_60"));
            await(() -> call("onPay") != null);
        });
        assertEquals("onPayFailed [-1, no pay channels]", call("onPay"));
    }

    @Test
    public void guestPayAfterBillingWasClosedReconnectsAndOffersBinding() throws Exception {
        login(1);
        // pay after onDestroy still completes.
        GAPlatform.getInstance().onDestroy(game);
        BillingClient.testSetPurchase(GEMS, Purchase.PurchaseState.PURCHASED);
        GAPlatform.getInstance().pay(game, order("gems_60"));
        await(() -> call("onPay") != null);
        assertTrue(call("onPay").startsWith("onPaySuccess"));
        // Because the payer is a guest, the success is followed by the guest tip dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.playfun_guest_tip_confirm).isShown());
    }
}
