/*
 * Each test calls startActivity, which reruns appStart against this class's collector and resumes
 * a new activity, then drives EmSdk and checks what the collector received. Presence is checked by
 * waiting for an event, absence by flushing, idling 1500 ms and then searching every /e body,
 * refused ones included. Listeners and settings that the SDK keeps process-wide are reset in
 * finally blocks. The collector is stopped and restarted on the same port in one test, and another
 * test points the SDK at a refusing server and back.
 */
package ai.solsavia.sdk;

import static ai.solsavia.EmTestSupport.appStart;
import static ai.solsavia.EmTestSupport.idle;
import static ai.solsavia.EmTestSupport.init;
import static ai.solsavia.EmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.EmTestSupport;
import ai.solsavia.EmTestSupport.InitResult;
import ai.solsavia.analyse.EmAdRevenue;
import ai.solsavia.analyse.EmUser;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.code.AppHolder;
import ai.solsavia.common.LifecycleManager;

import android.app.Activity;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;

import emcollector.EmCollector;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Em SDK's jobs from the app's start, against the local collector. The SDK keeps process-wide
 * state (init state, ids, the event store), so the tests run in name order in a sandbox of their own
 * (see EmTestSupport): a disabled app first, then a good init, then the jobs that need it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(instrumentedPackages = "ai.solsavia.sandbox.EmSdkTest")
public class EmSdkTest {
    /**
     * A port of its own, different from the in-app test's collector.
     */
    static final int PORT = 18081;
    static EmCollector collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = new EmCollector().start(PORT);
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    /**
     * appStart runs first so that the SDK built with the activity targets PORT.
     */
    static Activity startActivity() {
        appStart(PORT);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static JSONObject awaitEvent(String eid) throws Exception {
        return EmTestSupport.awaitEvent(collector, eid);
    }

    /** Whether any /e body, answered or refused, carried an event named eid. */
    static boolean sentAnywhere(String eid) {
        for (JSONObject body : collector.bodies("/e")) {
            // Matches the quoted name anywhere in the events array text, so a property value equal
            // to eid also counts.
            if (body.optJSONArray("events") != null && body.optJSONArray("events").toString().contains("\"" + eid + "\"")) return true;
        }
        return false;
    }

    @Test
    public void a_selfStartFromTheManifestProvider() {
        Activity activity = startActivity();
        // The application and activity are known without any explicit SDK call, through the
        // manifest provider.
        assertSame(RuntimeEnvironment.getApplication(), AppHolder.applicationRef.get());
        assertSame(activity, LifecycleManager.getActivity());
        assertTrue(LifecycleManager.isAppForeground());
    }

    @Test
    public void b_initOfADisabledAppFailsWith403() throws Exception {
        startActivity();
        InitResult result = init("em-disabled-key");
        assertEquals(Boolean.FALSE, result.ok);
        assertEquals(403, result.error.code.intValue());
        assertTrue(result.error.isAppDisabled());
        // a disabled app sends nothing
        EmSdk.track("while_disabled");
        EmSdk.flush();
        idle(1500);
        assertFalse(sentAnywhere("while_disabled"));
    }

    @Test
    public void ba_initWithoutAKeyFailsWithoutARequest() throws Exception {
        startActivity();
        // Baseline of /init bodies; an empty key fails with 1004 before any request, so the count
        // stays the same.
        int inits = collector.bodies("/init").size();
        InitResult result = init("");
        assertEquals(1004, result.error.code.intValue());
        assertEquals(inits, collector.bodies("/init").size());
    }

    @Test
    public void c_initAppliesTheServerConfigAndTracksSdkInit() throws Exception {
        startActivity();
        // Cleared so get(0) is this init's request.
        collector.clear();
        InitResult result = init("em-demo-key");
        assertEquals(Boolean.TRUE, result.ok);
        assertEquals("em-demo-key", collector.bodies("/init").get(0).getString("appk"));
        JSONObject sdkInit = awaitEvent("#sdk_init");
        assertEquals(200, sdkInit.getJSONObject("props").getInt("#init_code"));
        assertNotNull(collector.lastBody().optString("ssid", null));
        assertEquals("1.4.1", EmSdk.getSDKVersion());
    }

    @Test
    public void d_trackCarriesPropertiesDurationSuperPropertiesAndUserId() throws Exception {
        startActivity();
        EmSdk.setSuperProperties(new JSONObject().put("channel", "store"));
        EmSdk.login("user-7");
        EmSdk.timeEvent("level_done");
        // Advances the main looper 2.5 s between timeEvent and track; the window from 2.5 up to
        // 3.5 allows for time spent before track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        EmSdk.track("level_done", new JSONObject().put("level", 3).put("#reserved", 1));
        JSONObject event = awaitEvent("level_done");
        JSONObject props = event.getJSONObject("props");
        assertEquals(3, props.getInt("level"));
        // A caller's #-prefixed property is dropped, as #hack is in userSet below.
        assertFalse(props.has("#reserved"));
        double duration = props.getDouble("#duration");
        assertTrue("duration " + duration, duration >= 2.5 && duration < 3.5);
        assertEquals("user-7", event.getString("cdid"));
        assertEquals("user-7", awaitEvent("#user_login").getString("cdid"));
        // Super properties travel in the body's bps object, not in each event's props.
        assertEquals("store", collector.lastBody().getJSONObject("bps").getString("channel"));

        EmSdk.logout();
        EmSdk.clearSuperProperties();
        EmSdk.track("after_logout");
        JSONObject after = awaitEvent("after_logout");
        // After logout there is no cdid, the timed duration is not attached again and bps is empty
        // or absent.
        assertFalse(after.has("cdid"));
        assertFalse(after.has("props") && after.getJSONObject("props").has("#duration"));
        assertEquals(0, collector.lastBody().optJSONObject("bps") == null ? 0 : collector.lastBody().getJSONObject("bps").length());
    }

    @Test
    public void e_userOperationsAreSentAsUserEvents() throws Exception {
        startActivity();
        // Cleared so #user_set entries 0 and 1 are this test's userSet and EmUser.track, in that
        // order.
        collector.clear();
        EmSdk.userSet(new JSONObject().put("vip", true).put("#hack", 1));
        EmSdk.userAdd(Collections.singletonMap("coins", 5));
        EmSdk.userAppend(Collections.singletonMap("tags", Arrays.<Object>asList("a", "b")));
        EmSdk.userUnset("vip");
        new EmUser().setFirstName("Ann").track();
        waitFor(() -> collector.events("#user_set").size() == 2);
        JSONObject set = collector.events("#user_set").get(0).getJSONObject("props");
        // The boolean true reaches the collector as 1.
        assertEquals(1, set.getInt("vip"));
        assertFalse(set.has("#hack"));
        assertEquals("Ann", collector.events("#user_set").get(1).getJSONObject("props").getString("#first_name"));
        assertEquals(5, awaitEvent("#user_add").getJSONObject("props").getInt("coins"));
        assertEquals("[\"a\",\"b\"]", awaitEvent("#user_append").getJSONObject("props").getJSONArray("tags").toString());
        assertTrue(awaitEvent("#user_unset").getJSONObject("props").has("vip"));
    }

    @Test
    public void f_revenueAndAdRevenue() throws Exception {
        startActivity();
        EmSdk.trackRevenue("gem_pack", 4.99, "EUR", new JSONObject().put("sku", "gems_100"));
        JSONObject revenue = awaitEvent("gem_pack").getJSONObject("props");
        assertEquals(4.99, revenue.getDouble("#em_revenue"), 0.0001);
        assertEquals("EUR", revenue.getString("#currency"));
        assertEquals("gems_100", revenue.getString("sku"));
        // The AdMob constant is sent as the mediation name "AdMob", with the revenue under
        // #em_revenue as for trackRevenue.
        EmSdk.trackAdRevenue(new EmAdRevenue(EmAdRevenue.AD_REVENUE_ADMOB).setRevenue(0.002, "USD").setAdFormat("rewarded"));
        JSONObject ad = awaitEvent("#ad_impr").getJSONObject("props");
        assertEquals("AdMob", ad.getString("#ad_mediation"));
        assertEquals("rewarded", ad.getString("#ad_format"));
        assertEquals(0.002, ad.getDouble("#em_revenue"), 0.00001);
    }

    @Test
    public void g_trackEventListenerVetoesEventsButNotUserEvents() throws Exception {
        startActivity();
        // Returns false for names starting with vetoed; reset to null in finally, since the
        // listener is process-wide.
        EmSdk.setTrackEventListener((type, name, props) -> !name.startsWith("vetoed"));
        try {
            EmSdk.track("vetoed_event");
            EmSdk.userSet(new JSONObject().put("vetoed_prop", 1));
            EmSdk.track("kept_event");
            // Waiting for the event tracked after the vetoed one gives a point by which the vetoed
            // one would have been sent.
            awaitEvent("kept_event");
            waitFor(() -> !collector.events("#user_set").isEmpty()
                    && collector.events("#user_set").toString().contains("vetoed_prop"));
            assertFalse(sentAnywhere("vetoed_event"));
        } finally {
            EmSdk.setTrackEventListener(null);
        }
    }

    @Test
    public void h_eventsWaitInTheStoreWhileTheCollectorIsDown() throws Exception {
        startActivity();
        // Stopped before clearing, so nothing reaches the collector while the flush runs.
        collector.stop();
        collector.clear();
        EmSdk.track("offline_event");
        EmSdk.flush();
        idle(1500);
        assertTrue(collector.events("offline_event").isEmpty());
        // Restarted on the same port; the stored event is sent without another track.
        collector.start(PORT);
        awaitEvent("offline_event");
        // the sent rows are deleted: the event goes out once
        EmSdk.track("next_event");
        awaitEvent("next_event");
        // Exactly one copy arrives even after the next send, because the sent rows are deleted.
        assertEquals(1, collector.events("offline_event").size());
    }

    @Test
    public void i_aBatchTheCollectorFailsToTakeIsSentLater() throws Exception {
        startActivity();
        // Port 0 takes a free port; the handler counts each /e request and answers 500 with no
        // body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger refused = new AtomicInteger();
        failing.createContext("/e", ex -> {
            refused.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        SDKConfiguration.setHost("http://127.0.0.1:" + failing.getAddress().getPort());
        EmSdk.track("refused_event");
        // Flushes on every poll until the refusing server has seen at least one batch.
        waitFor(() -> {
            EmSdk.flush();
            return refused.get() > 0;
        });
        failing.stop(0);
        // Restores the collector's host; the refused event arriving here shows its batch was kept
        // for a later send.
        SDKConfiguration.setHost("http://127.0.0.1:" + PORT);
        awaitEvent("refused_event");
    }
}
