/*
 * Drives the SDK's automatic and manual tracking through Robolectric activities, a fragment, a
 * WebView bridge and plain EmSdk calls, and checks what the local collector receives. The state
 * shared by all tests is static: one collector started before the first test, the list of opened
 * activity controllers, and a default uncaught exception handler swapped for one that records into
 * forwarded. Each test begins with appStart, which reruns the provider and forgets earlier events,
 * then acts and waits for matching events through awaitEvent. After each test closeActivities
 * closes what was opened and drains, so events from closing are sent before the next test starts.
 */
package ai.solsavia.code;

import static ai.solsavia.EmTestSupport.awaitProps;
import static ai.solsavia.EmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.EmTestSupport;
import ai.solsavia.analyse.ABTestListener;
import ai.solsavia.analyse.EmAnalytics.AutoTrackEventType;
import ai.solsavia.analyse.EmAnalytics.AutoTrackEventTypeValue;
import ai.solsavia.analyse.IgnoreTrackAppViewScreenAndAppClick;
import ai.solsavia.analyse.aop.EmAutoTrackHelper;
import ai.solsavia.analyse.aop.EmFragmentTrackHelper;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.core.JsInterface;
import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.appsflyer.AppsFlyerLib;

import emcollector.EmCollector;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

/**
 * Auto-track, manual page/click tracking, A/B tests, data sync and a web page's events, from the app's
 * start against the local collector. The SDK keeps process-wide state, so the tests run in name order in a sandbox of
 * their own (see EmTestSupport): one process life that starts with a first install.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(instrumentedPackages = "ai.solsavia.sandbox.EmTrackTest")
public class EmTrackTest {
    /**
     * A port that no other Em test class uses, so upload threads left over from another class's
     * sandbox cannot post into this collector.
     */
    static final int PORT = 18083;
    static EmCollector collector;
    static Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Receives whatever reaches the handler installed in startCollector; f_ reads it to prove that
     * a crash was passed on after the SDK tracked it.
     */
    static final AtomicReference<Throwable> forwarded = new AtomicReference<>();

    /**
     * The layout is a Buy button with the id android.R.id.button1, an image button, and at child
     * index 2 a nested row of three key buttons (Q, W, E); the subclasses reuse it, so only the
     * class and its annotation differ.
     */
    public static class ShopActivity extends Activity {
        Button buy;
        ImageButton icon;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            buy = new Button(this);
            buy.setId(android.R.id.button1);
            buy.setText("Buy");
            icon = new ImageButton(this);
            layout.addView(buy);
            layout.addView(icon);
            LinearLayout keys = new LinearLayout(this);
            for (String key : new String[]{"Q", "W", "E"}) {
                Button b = new Button(this);
                b.setText(key);
                keys.addView(b);
            }
            layout.addView(keys);
            setContentView(layout);
        }
    }

    /**
     * Used where a second distinct page is needed: b_ opens it as the page left and m_ opens it
     * after the config changes.
     */
    public static class CartActivity extends ShopActivity {
    }

    /**
     * The annotation is what l_ expects to keep both page views and clicks of this page out of the
     * collector; h_ relies on it so its page view can only come from the manual call.
     */
    @IgnoreTrackAppViewScreenAndAppClick
    public static class SecretActivity extends ShopActivity {
    }

    /**
     * Ignored at run time through ignoreAutoTrackScreens in l_, where SecretActivity is ignored by
     * annotation instead.
     */
    public static class SettingsActivity extends ShopActivity {
    }

    /** A fragment as the host build weaves it: its lifecycle calls the EmFragmentTrackHelper hooks. */
    public static class OffersFragment extends Fragment {
        /**
         * Kept in a field so c_ can click the fragment's own view and check the click lands on the
         * fragment's page.
         */
        Button claim;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            claim = new Button(getActivity());
            claim.setText("Claim");
            return claim;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Each hook runs after the super call, as woven code would; without these three calls
            // the SDK sees none of the fragment's lifecycle.
            EmFragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            EmFragmentTrackHelper.trackFragmentResume(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            EmFragmentTrackHelper.trackFragmentPause(this);
        }
    }

    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getFragmentManager().beginTransaction().add(android.R.id.content, new OffersFragment()).commit();
        }
    }

    @BeforeClass
    public static void startCollector() throws Exception {
        // Started once for the whole class; each test reuses it, and appStart clears what earlier
        // tests received.
        collector = new EmCollector().start(PORT);
        // the crash handler hands on to the handler it finds: a harmless one, so a crash does not end the test JVM
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.set(e));
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
        // Restoring the handler after stopping the collector leaves no recording handler behind in
        // the JVM.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** The app's start (no activity is started yet), with what an earlier test received forgotten. */
    static void appStart() {
        EmTestSupport.appStart(PORT);
        collector.clear();
    }

    /**
     * Static so the static open helpers can fill it; closeActivities empties it after every test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** An activity the user opens; whatever is still open is closed after the test (the app goes to the background). */
    static <T extends Activity> ActivityController<T> open(Class<T> activityClass) {
        return open(activityClass, null);
    }

    /**
     * setup() drives create, start, post-create, resume and visible, so the SDK sees a fully
     * resumed activity; a null intent gives Robolectric's default launch intent.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        return controller;
    }

    @After
    public void closeActivities() throws Exception {
        // Closing pauses, stops and destroys each activity, which sends the app to the background
        // and may track leaves and an exit; drain then makes sure those events have arrived.
        for (ActivityController<?> controller : opened) controller.close();
        opened.clear();
        // what closing tracked goes out now, not into the next test
        drain();
    }

    /**
     * Fails the test unless the init listener answered with success rather than failure.
     */
    static void init() throws Exception {
        assertTrue(EmTestSupport.init("em-demo-key").ok);
    }

    /** The props of the first event eid whose props hold key = value (any, when key is null). */
    static JSONObject awaitEvent(String eid, String key, Object value) throws Exception {
        return awaitProps(collector, eid, key, value);
    }

    /**
     * Reads only what has already arrived, without flushing or waiting, so callers drain first; it
     * expects every event of eid to carry props, and with a null key any event of that name
     * counts.
     */
    static boolean sent(String eid, String key, Object value) {
        for (JSONObject e : collector.events(eid)) {
            if (key == null || value.equals(e.optJSONObject("props").opt(key))) return true;
        }
        return false;
    }

    /** Sends two markers one after the other: whatever was tracked before has then been sent. */
    static void drain() throws Exception {
        // Each call flushes until its own marker reaches the collector.
        EmTestSupport.drain(collector);
        EmTestSupport.drain(collector);
    }

    static void later(long ms) {
        // Moves only the main looper's clock, with no sleep and no wait for background work; tests
        // use it so that a measured #duration, such as the 2 s in b_, is at least the time moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String name(Class<?> c) {
        // The canonical name of a nested class uses dots, e.g.
        // ai.solsavia.code.EmTrackTest.ShopActivity, and that is the value the tests expect in
        // #screen_name, #url and #referrer.
        return c.getCanonicalName();
    }

    @Test
    public void a_firstStartTracksTheInstall() throws Exception {
        appStart();
        // The activity is opened before init; the install event is awaited only after init has
        // answered.
        open(ShopActivity.class);
        init();
        awaitEvent("#app_install", null, null);
        assertTrue(collector.events("#app_update").isEmpty());
        // the next launch of the same version is no update
        AppInstallTracker.Holder.INSTANCE.trackInstall();
        drain();
        assertTrue(collector.events("#app_update").isEmpty());
    }

    @Test
    public void b_activityPagesAreViewedAndLeftWithTheirReferrer() throws Exception {
        appStart();
        ActivityController<CartActivity> cart = open(CartActivity.class);
        JSONObject view = awaitEvent("#app_page_view", "#screen_name", name(CartActivity.class));
        assertEquals(name(CartActivity.class), view.getString("#url"));
        // Two seconds on the clock before the pause make the leave's #duration, counted in
        // seconds, at least 2.
        later(2000);
        // Pause, open the next page, then stop follows the order Android uses when one activity
        // replaces another, and the next page's view is expected to name CartActivity as its
        // #referrer.
        cart.pause();
        open(ShopActivity.class);
        cart.stop();
        JSONObject leave = awaitEvent("#app_page_leave", "#screen_name", name(CartActivity.class));
        assertTrue(leave.toString(), leave.getDouble("#duration") >= 2);
        JSONObject next = awaitEvent("#app_page_view", "#screen_name", name(ShopActivity.class));
        assertEquals(name(CartActivity.class), next.getString("#referrer"));
    }

    @Test
    public void c_fragmentPagesAreViewedAndLeft() throws Exception {
        appStart();
        ActivityController<HostActivity> host = open(HostActivity.class);
        // A fragment page is named by host and fragment joined with a pipe, e.g.
        // ...EmTrackTest.HostActivity|...EmTrackTest.OffersFragment; its #url is the fragment's
        // name alone and its #referrer the host's.
        String screen = name(HostActivity.class) + "|" + name(OffersFragment.class);
        JSONObject view = awaitEvent("#app_page_view", "#screen_name", screen);
        assertEquals(name(OffersFragment.class), view.getString("#url"));
        assertEquals(name(HostActivity.class), view.getString("#referrer"));
        // a click in the fragment is on the fragment's page
        EmAutoTrackHelper.trackViewOnClick(((OffersFragment) host.get().getFragmentManager().getFragments().get(0)).claim);
        assertEquals(screen, awaitEvent("#app_click", "#element_content", "Claim").getString("#screen_name"));
        // a page that was never shown sends no leave when it is made invisible
        EmFragmentTrackHelper.trackFragmentSetUserVisibleHint(new OffersFragment(), false);
        drain();
        assertTrue(collector.events("#app_page_leave").isEmpty());
        // One second on the clock gives the fragment leave a #duration of at least 1 when the host
        // pauses.
        later(1000);
        host.pause();
        JSONObject leave = awaitEvent("#app_page_leave", "#screen_name", screen);
        assertTrue(leave.getDouble("#duration") >= 1);
        assertEquals(name(HostActivity.class), leave.getString("#referrer"));
    }

    @Test
    public void d_aButtonClickIsTrackedOnceWithin300Ms() throws Exception {
        appStart();
        ShopActivity shop = open(ShopActivity.class).get();
        // Two clicks at the same clock time: only one event is expected; after the clock moves 300
        // ms a third click counts, so the collector ends with exactly 2.
        EmAutoTrackHelper.trackViewOnClick(shop.buy);
        EmAutoTrackHelper.trackViewOnClick(shop.buy);
        // #element_id is the resource entry name of android.R.id.button1, and #element_type the
        // view's class name.
        JSONObject click = awaitEvent("#app_click", "#element_id", "button1");
        assertEquals("android.widget.Button", click.getString("#element_type"));
        assertEquals("Buy", click.getString("#element_content"));
        assertEquals(name(ShopActivity.class), click.getString("#screen_name"));
        later(300);
        EmAutoTrackHelper.trackViewOnClick(shop.buy);
        drain();
        assertEquals(2, collector.events("#app_click").size());
    }

    @Test
    public void e_backgroundAndBackEndsAndStartsTheApp() throws Exception {
        appStart();
        // A deep-link intent; the expected #start_reason is a JSON object holding the url, with
        // slashes escaped as org.json writes them.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/3"));
        ActivityController<ShopActivity> shop = open(ShopActivity.class, link);
        assertEquals("{\"url\":\"game:\\/\\/level\\/3\"}", awaitEvent("#app_start", null, null).getString("#start_reason"));
        // Three seconds in the foreground before stop give #app_exit a #duration of at least 3;
        // the five seconds in the background that follow give the return #background_duration of
        // at least 5.
        later(3000);
        shop.pause().stop();
        JSONObject exit = awaitEvent("#app_exit", null, null);
        assertTrue(exit.toString(), exit.getDouble("#duration") >= 3);
        later(5000);
        // Cleared so the awaited #app_start is the return from the background, not the first
        // launch.
        collector.clear();
        shop.start().resume();
        JSONObject start = awaitEvent("#app_start", null, null);
        assertEquals(1, start.getInt("#resume_from_background"));
        assertTrue(start.getDouble("#background_duration") >= 5);
    }

    @Test
    public void f_anUncaughtExceptionIsTrackedAndHandedOn() throws Exception {
        appStart();
        // Thrown on a new thread, so it reaches the default uncaught exception handler; forwarded
        // then holds it only if the SDK's handler passed it on to the handler installed in
        // startCollector.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom in level 3");
        });
        thread.start();
        thread.join();
        assertEquals("boom in level 3", forwarded.get().getMessage());
        String reason = awaitEvent("#app_crash", null, null).getString("#app_crashed_reason");
        // The reason is expected to start with a fixed prefix, then the exception class and
        // message, then <br> before the stack trace.
        assertTrue(reason, reason.startsWith("1.4.1: java.lang.IllegalStateException: boom in level 3<br>"));
        // A crash is also expected to close the session with an exit event.
        awaitEvent("#app_exit", null, null);
        // one thrown through a proxy is handed on too
        Thread proxied = new Thread(() -> {
            throw new UndeclaredThrowableException(new IOException("save failed"));
        });
        proxied.start();
        proxied.join();
        // The wrapper itself, not its IOException cause, must reach the previous handler.
        assertTrue(forwarded.get() instanceof UndeclaredThrowableException);
    }

    @Test
    public void g_screenOrientationGoesWithEveryRequest() throws Exception {
        appStart();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager gets an accelerometer, which this test relies on for
        // orientation to be sent.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        EmSdk.enableTrackScreenOrientation(true);
        EmSdk.track("rotated");
        awaitEvent("rotated", null, null);
        // Reads the newest body posted to /e: while enabled it must hold sco with value 1; after
        // disabling, clearing and draining, the newest body must have no sco at all.
        assertEquals(1, collector.bodies("/e").get(collector.bodies("/e").size() - 1).getInt("sco"));
        EmSdk.enableTrackScreenOrientation(false);
        collector.clear();
        drain();
        assertFalse(collector.bodies("/e").get(collector.bodies("/e").size() - 1).has("sco"));
    }

    @Test
    public void h_manualPageViewLeaveClickAndAutoTrack() throws Exception {
        appStart();
        SecretActivity secret = open(SecretActivity.class).get();
        // SecretActivity is ignored by auto-track, so this page view and the leave below can only
        // come from the manual calls.
        EmSdk.trackPageView(secret);
        awaitEvent("#app_page_view", "#screen_name", name(SecretActivity.class));
        later(1000);
        EmSdk.trackPageLeave(secret);
        assertTrue(awaitEvent("#app_page_leave", "#screen_name", name(SecretActivity.class)).getDouble("#duration") >= 1);
        ShopActivity shop = open(ShopActivity.class).get();
        EmSdk.trackViewClick(shop.buy);
        awaitEvent("#app_click", "#element_content", "Buy");
        // A custom event name with props: the slot value 2 must come back as an integer among the
        // event's props.
        EmSdk.autoTrack(AutoTrackEventTypeValue.TRACK_CLICK, 0, "game_button", new JSONObject().put("slot", 2));
        assertEquals(2, awaitEvent("game_button", null, null).getInt("slot"));
    }

    @Test
    public void i_abTestValueIsServedExposedAndCarriedOn() throws Exception {
        appStart();
        open(ShopActivity.class);
        // Polls until the fetched config serves 100 for daily_bonus; the default 0 is what comes
        // back until then.
        waitFor(() -> Integer.valueOf(100).equals(EmSdk.getABTestValue("daily_bonus", 0, Integer.class)));
        JSONObject exposure = awaitEvent("#abtest_exposure", "#ab_vid", "2021");
        assertEquals("202", exposure.getString("#ab_id"));
        // Either of two served values is accepted, but never the default red.
        assertTrue(Arrays.asList("green", "blue").contains(EmSdk.getABTestValue("btn_color", "red")));
        EmSdk.track("level_up");
        JSONObject later = awaitEvent("level_up", null, null);
        // Events tracked after the exposure carry the exposed ids in the #ab_vids and #ab_ids
        // arrays.
        assertTrue(later.getJSONArray("#ab_vids").toString().contains("\"2021\""));
        assertTrue(later.getJSONArray("#ab_ids").toString().contains("\"202\""));
        // a new user id fetches the config again and tells the listeners
        AtomicInteger told = new AtomicInteger();
        ABTestListener listener = new ABTestListener() {
            @Override
            public void onGetABTestConfig() {
                told.incrementAndGet();
            }
        };
        EmSdk.registerABTestListener(listener);
        // Counting the /abtest bodies first lets the test check that login causes exactly one more
        // fetch, and that the new body, at index fetches, names the user in cdid.
        int fetches = collector.bodies("/abtest").size();
        EmSdk.login("ab-user");
        waitFor(() -> told.get() == 1);
        assertEquals(fetches + 1, collector.bodies("/abtest").size());
        assertEquals("ab-user", collector.bodies("/abtest").get(fetches).getString("cdid"));
        EmSdk.unregisterABTestListener(listener);
        // Unregistering and logging out leave later tests with no AB listener and no logged-in
        // user.
        EmSdk.logout();
    }

    @Test
    public void j_dataIsHandedToAppsFlyerAndAdjust() {
        appStart();
        Map<String, Object> data = Collections.singletonMap("em_user", "u-1");
        // With 1 the map is expected in AppsFlyerLib's additionalData; with 2 in Adjust's global
        // callback parameters.
        EmSdk.enableThirdPartyDataSync(1, data);
        assertEquals(data, AppsFlyerLib.getInstance().additionalData);
        EmSdk.enableThirdPartyDataSync(2, data);
        assertEquals("u-1", Adjust.globalCallbackParameters.get("em_user"));
    }

    @Test
    public void k_conversionDataBecomesUtmUserProperties() throws Exception {
        appStart();
        Map<String, Object> organic = new HashMap<>();
        organic.put("af_status", "Organic");
        organic.put("media_source", "organic_source");
        // The organic data goes first; the final check expects no #user_set carrying its
        // media_source, so only the non-organic data becomes utm properties.
        EmSdk.enableConversionDataSync(1, organic);
        Map<String, Object> paid = new HashMap<>();
        paid.put("af_status", "Non-organic");
        paid.put("media_source", "video_net");
        paid.put("campaign", "spring");
        EmSdk.enableConversionDataSync(1, paid);
        JSONObject af = awaitEvent("#user_set", "#mmp", "af");
        assertEquals("video_net", af.getString("#utm_source"));
        assertEquals("spring", af.getString("#utm_campaign"));
        // An adset missing from the conversion data is expected to arrive as NONE.
        assertEquals("NONE", af.getString("#utm_adset"));
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "social_net";
        attribution.campaign = "summer";
        Adjust.setAttribution(attribution);
        // For 2 the data argument is null: the utm values come from the attribution set on Adjust
        // just before.
        EmSdk.enableConversionDataSync(2, null);
        JSONObject aj = awaitEvent("#user_set", "#mmp", "aj");
        assertEquals("social_net", aj.getString("#utm_source"));
        assertEquals("summer", aj.getString("#utm_campaign"));
        drain();
        assertFalse(sent("#user_set", "#utm_source", "organic_source"));
    }

    @Test
    public void l_ignoredPagesViewsViewTypesAndKeyboardKeysAreNotTracked() throws Exception {
        appStart();
        // Pages are ignored by list here and by annotation for SecretActivity; ImageButton is
        // ignored as a view type, and the Buy button below as a single view.
        EmSdk.ignoreAutoTrackScreens(Collections.singletonList(SettingsActivity.class));
        EmSdk.ignoreViewTypes(Collections.singletonList(ImageButton.class));
        SettingsActivity settings = open(SettingsActivity.class).get();
        SecretActivity secret = open(SecretActivity.class).get();
        ShopActivity shop = open(ShopActivity.class).get();
        EmAutoTrackHelper.trackViewOnClick(settings.buy);
        EmAutoTrackHelper.trackViewOnClick(secret.buy);
        EmAutoTrackHelper.trackViewOnClick(shop.icon);
        EmSdk.ignoreView(shop.buy);
        EmAutoTrackHelper.trackViewOnClick(shop.buy);
        // The key row is child 2 of Buy's parent layout; its first key, Q, is clicked and expected
        // to send no click.
        LinearLayout keys = (LinearLayout) ((LinearLayout) shop.buy.getParent()).getChildAt(2);
        EmAutoTrackHelper.trackViewOnClick(keys.getChildAt(0));
        drain();
        assertNotNull(awaitEvent("#app_page_view", "#screen_name", name(ShopActivity.class)));
        assertFalse(sent("#app_page_view", "#screen_name", name(SettingsActivity.class)));
        assertFalse(sent("#app_page_view", "#screen_name", name(SecretActivity.class)));
        // None of the five clicks above may reach the collector, while the ShopActivity page view
        // still must.
        assertTrue(collector.events("#app_click").isEmpty());
    }

    @Test
    public void m_theServerMaskOrTheClientListSwitchesAutoTrack() throws Exception {
        appStart();
        // the server leaves it to the client's list
        SPUtils.putString("em_init_config", "{\"atk\":0,\"atkf\":0}");
        init();
        // Only click tracking is enabled in the client's list, so the click arrives but no page
        // view is sent.
        EmSdk.enableAutoTrack(Collections.singletonList(AutoTrackEventType.TRACK_CLICK));
        ShopActivity shop = open(ShopActivity.class).get();
        EmAutoTrackHelper.trackViewOnClick(shop.buy);
        awaitEvent("#app_click", "#element_id", "button1");
        assertFalse(sent("#app_page_view", null, null));
        // the server decides, and its mask is off
        SPUtils.putString("em_init_config", "{\"atk\":0,\"atkf\":1}");
        // A second init rereads the stored config, now with the server's mask deciding.
        init();
        collector.clear();
        CartActivity cart = open(CartActivity.class).get();
        // Moving 300 ms past the earlier click keeps the click window seen in d_ from being what
        // drops this one.
        later(300);
        EmAutoTrackHelper.trackViewOnClick(cart.buy);
        drain();
        assertTrue(collector.events("#app_click").isEmpty());
        assertTrue(collector.events("#app_page_view").isEmpty());
    }

    @Test
    public void n_aWebPageSendsSeveralEventsOneOfThemTimed() throws Exception {
        appStart();
        WebView web = new WebView(open(ShopActivity.class).get());
        // Registers the bridge interface on the WebView, read back below under
        // AnalyseManager.JS_BRIDGE_NAME.
        EmSdk.setJsBridge(web);
        // Timing starts here; two seconds later the page's h5_level_done must carry a #duration of
        // at least 2, while h5_level_start in the same call has no timer.
        EmSdk.timeEvent("h5_level_done");
        later(2000);
        JsInterface bridge = (JsInterface) shadowOf(web).getJavascriptInterface(AnalyseManager.JS_BRIDGE_NAME);
        // One call carries a JSON array of events, each with eid and props, as a page would batch
        // them.
        bridge.track("[{\"eid\":\"h5_level_start\",\"props\":{}},{\"eid\":\"h5_level_done\",\"props\":{\"level\":4}}]");
        assertTrue(awaitEvent("h5_level_done", "level", 4).getDouble("#duration") >= 2);
        awaitEvent("h5_level_start", null, null);
    }
}
