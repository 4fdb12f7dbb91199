/*
 * Starts a local collector once for the class, then each test brings up an activity, inits the SDK
 * and tracks events whose campaigns the SDK asks of the collector and shows in an overlay WebView
 * added to the decor view. The tests play the page's part by calling bridge methods through js
 * with a callback name, then check the JavaScript evaluated back, the listener calls and the
 * events the collector received. The collector and host are static and shared by all tests, so
 * request counts are compared against a baseline or the collector is cleared first. Listeners are
 * unregistered in finally blocks, so a failing test leaves none behind.
 */
package ai.solsavia.push.iam;

import static ai.solsavia.EmTestSupport.appStart;
import static ai.solsavia.EmTestSupport.awaitProps;
import static ai.solsavia.EmTestSupport.drain;
import static ai.solsavia.EmTestSupport.idle;
import static ai.solsavia.EmTestSupport.init;
import static ai.solsavia.EmTestSupport.js;
import static ai.solsavia.EmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.EmTestSupport;
import ai.solsavia.push.iam.model.InAppAction;
import ai.solsavia.push.iam.model.InAppCampaign;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import emcollector.EmCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * In-app messages: campaigns of the init config matched by tracked events, asked of the collector, shown over the
 * activity; the page's calls are made through the "sdk" bridge as its script would (Robolectric runs no JS).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ai.solsavia.sandbox.InAppMessageTest") // a sandbox of its own, see EmTestSupport
public class InAppMessageTest {
    /**
     * Port of this class's collector; appStart is given the same port so the SDK sends its
     * requests here.
     */
    static final int PORT = 18084;
    /**
     * Keeps every body it received until cleared, across all tests of the class.
     */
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
     * Set by each startInited; the preview test pauses and resumes it.
     */
    static ActivityController<Activity> host;

    /**
     * Order matters: appStart points the SDK at PORT before the activity is built and resumed, and
     * init with the demo key must succeed before any campaign can match.
     */
    static Activity startInited() throws Exception {
        appStart(PORT);
        host = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(init("em-demo-key").ok);
        return host.get();
    }

    static JSONObject awaitEvent(String eid) throws Exception {
        return EmTestSupport.awaitEvent(collector, eid);
    }

    /** The props of the first event named eid for this campaign. */
    static JSONObject awaitEvent(String eid, String campaignId) throws Exception {
        return awaitProps(collector, eid, "#campaign_id", campaignId);
    }

    /**
     * Looks only at direct children of the decor view for a ViewGroup whose single child is a
     * WebView, and returns null when there is none, so callers poll for non-null to see a message
     * shown and for null to see it closed.
     */
    static WebView overlayWebView(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1 && ((ViewGroup) v).getChildAt(0) instanceof WebView) {
                return (WebView) ((ViewGroup) v).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Turns each callback into one string in call order; the list is synchronized, so it can be
     * written from whichever thread the SDK calls back on.
     */
    static final class Recorder extends InAppMessageListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override public void onInAppMessageShown(InAppCampaign c) { calls.add("shown " + c.getCampaignId()); }
        @Override public void onInAppMessageClicked(InAppCampaign c, InAppAction a) { calls.add("clicked " + c.getCampaignId() + " " + a.getActionType()); }
        @Override public void onInAppMessageDismissed(InAppCampaign c) { calls.add("closed " + c.getCampaignId()); }
        /**
         * Map.toString formats the data, so kvs "{\"reward\":\"coins\"}" is recorded as "custom
         * {reward=coins}".
         */
        @Override public void handleInAppMessageCustomAction(Map<String, ?> data) { calls.add("custom " + data); }
    }

    /** Tracks the event and waits for its message to show. */
    static WebView show(Activity activity, String eid, JSONObject props) throws Exception {
        EmSdk.track(eid, props);
        // Showing is asynchronous after track, so this polls; the second lookup returns the view
        // the poll found.
        waitFor(() -> overlayWebView(activity) != null);
        return overlayWebView(activity);
    }

    static void close(Activity activity, WebView web) throws Exception {
        // Calls the close bridge method with no argument, then waits until the overlay is gone
        // from the decor view.
        js(web, "close", null, "emcb9");
        waitFor(() -> overlayWebView(activity) == null);
    }

    /** The WebView of the in-app controller, whether or not it is on screen. */
    static WebView inAppWebView() throws Exception {
        // get(null) reads a static field, which reaches the WebView before it is attached, where
        // overlayWebView cannot see it.
        java.lang.reflect.Field controller = ai.solsavia.code.InAppController.class.getDeclaredField("controller");
        controller.setAccessible(true);
        return ((ai.solsavia.code.InAppController) controller.get(null)).getWebView();
    }

    /** Tracks the event and waits until its campaign check is done (the in-app work runs on the tracking thread). */
    static void trackAndSettle(String eid, JSONObject props) throws Exception {
        EmSdk.track(eid, props);
        drain(collector);
        // The fixed pause gives the work after the request time to finish, so the negative checks
        // that follow (no new /iam/nc body, no overlay) are not read too early.
        idle(300);
    }

    static JSONObject last(List<JSONObject> list) {
        // Throws on an empty list, so callers first make sure a body exists, as the banner test's
        // waitFor does.
        return list.get(list.size() - 1);
    }

    @Test
    public void aMatchingEventShowsTheCampaignAndReportsItsClick() throws Exception {
        Activity activity = startInited();
        Recorder recorder = new Recorder();
        EmSdk.registerInAppMessageListener(recorder);
        try {
            WebView web = show(activity, "level_up", new JSONObject().put("level", 3));
            // The /iam/nc request carries the triggering event as the first entry of its events
            // array.
            assertEquals("level_up", last(collector.bodies("/iam/nc")).getJSONArray("events").getJSONObject(0).getString("eid"));
            // The campaign page is loaded with loadDataWithBaseURL, so its HTML is read from the
            // shadow.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Level up!"));
            JSONObject shown = awaitEvent("#iam_shown", "101");
            assertEquals("7", shown.getString("#journey_id"));
            // full screen
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((View) web.getParent()).getLayoutParams().height);

            // A type 0 action with an empty url, action id 1 and kvs given as a JSON string; the
            // bridge answers by evaluating emcb1 with code 0.
            js(web, "iamClick", new JSONObject().put("type", 0).put("url", "").put("actId", 1).put("kvs", "{\"reward\":\"coins\"}"), "emcb1");
            assertEquals("emcb1({\"code\":0})", shadowOf(web).getLastEvaluatedJavascript());
            awaitEvent("#iam_clicked", "101");
            close(activity, web);
            awaitEvent("#iam_closed", "101");
            // The exact order shows the custom action comes right after its click and the close
            // comes last.
            assertEquals(Arrays.asList("shown 101", "clicked 101 0", "custom {reward=coins}", "closed 101"), recorder.calls);
        } finally {
            EmSdk.unregisterInAppMessageListener(recorder);
        }
    }

    @Test
    public void theServerIsAskedOnlyWhileTheCampaignRulesAllowIt() throws Exception {
        Activity activity = startInited();
        // Baseline, since earlier tests may have left /iam/nc bodies in the collector.
        int asked = collector.bodies("/iam/nc").size();
        // the filter wants level >= 2; other events are no trigger
        trackAndSettle("level_up", new JSONObject().put("level", 1));
        trackAndSettle("level_down", new JSONObject().put("level", 5));
        assertEquals(asked, collector.bodies("/iam/nc").size());
        // switched off
        EmSdk.setInAppMessageEnabled(false);
        try {
            assertFalse(EmSdk.isInAppMessageEnabled());
            // Level 4 passes the filter, yet no request is made while in-app messages are off.
            trackAndSettle("level_up", new JSONObject().put("level", 4));
            assertEquals(asked, collector.bodies("/iam/nc").size());
        } finally {
            // Restored in finally, since the setting is process-wide and the rest of this test
            // needs it on.
            EmSdk.setInAppMessageEnabled(true);
        }
        // at most 3 a day
        for (int i = 0; i < 3; i++) close(activity, show(activity, "level_up", new JSONObject().put("level", 2)));
        assertEquals(asked + 3, collector.bodies("/iam/nc").size());
        trackAndSettle("level_up", new JSONObject().put("level", 2));
        assertEquals(asked + 3, collector.bodies("/iam/nc").size());
        // The refused fourth event shows nothing either.
        assertNull(overlayWebView(activity));
    }

    @Test
    public void aBannerShowsOnceItsPageGivesItsHeight() throws Exception {
        Activity activity = startInited();
        Recorder recorder = new Recorder();
        EmSdk.registerInAppMessageListener(recorder);
        try {
            EmSdk.track("shop_open", null);
            // Waits for the request naming shop_open, then idles; the overlay is still absent
            // because this banner waits for its page height.
            waitFor(() -> !collector.bodies("/iam/nc").isEmpty() && last(collector.bodies("/iam/nc")).toString().contains("shop_open"));
            idle(300);
            assertNull(overlayWebView(activity));
            // what the page's script does on load, through the WebView the SDK made (not yet on screen)
            WebView web = inAppWebView();
            // Reporting a height of 80 is what puts the banner on screen.
            js(web, "setIamBannerHeight", 80, "emcb1");
            waitFor(() -> overlayWebView(activity) != null);
            View overlay = (View) web.getParent();
            android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) overlay.getLayoutParams();
            float density = activity.getResources().getDisplayMetrics().density;
            // Sizes are dp scaled by density and rounded: at density 1 the banner is 80 px high,
            // 360 wide and 16 px above the bottom; at density 2 it is 160, 720 and 32.
            assertEquals(Math.round(80 * density), lp.height);
            assertEquals(Math.round(360 * density), lp.width);
            assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, lp.gravity);
            assertEquals(Math.round(16 * density), lp.bottomMargin);
            awaitEvent("#iam_shown", "102");

            // A type 1 action with a url starts an activity whose data is that url.
            js(web, "iamClick", new JSONObject().put("type", 1).put("url", "demo://shop").put("actId", 2).put("kvs", "{}"), "emcb2");
            assertEquals("demo://shop", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
            close(activity, web);
            // a shown campaign with repeat hours is carried on later events
            EmSdk.track("after_banner", null);
            assertTrue(awaitEvent("after_banner").getJSONObject("props").getJSONArray("#push_cids").toString().contains("102"));
            assertEquals(Arrays.asList("shown 102", "clicked 102 1", "closed 102"), recorder.calls);
        } finally {
            EmSdk.unregisterInAppMessageListener(recorder);
        }
    }

    @Test
    public void aPreviewPushShowsTheCampaignFromThePreviewEndpoint() throws Exception {
        Activity activity = startInited();
        // Cleared so the /iam/preview check and the #iam_shown check below see only this test's
        // bodies.
        collector.clear();
        Recorder recorder = new Recorder();
        EmSdk.registerInAppMessageListener(recorder);
        try {
            // iam_preview_id names campaign 101, which the SDK fetches from the preview endpoint
            // rather than matching it from the init config.
            String em = "{\"campaign_id\":90,\"title\":\"Preview\",\"alert\":\"Tap to preview\",\"iam_preview_id\":\"101\"}";
            EmSdk.handleRemoteMessage(new JSONObject().put("SolsaVia", em));
            android.app.NotificationManager nm = (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            // Builds PushActionActivity from the notification's saved content intent, as a tap on
            // it would, and only creates it.
            Robolectric.buildActivity(ai.solsavia.push.components.PushActionActivity.class,
                    shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()).create();
            // the tap's trampoline is gone and the app is in front again
            host.pause().resume();
            waitFor(() -> overlayWebView(activity) != null);
            WebView web = overlayWebView(activity);
            assertFalse(collector.bodies("/iam/preview").isEmpty());
            close(activity, web);
            // The listener still hears shown and closed for the preview.
            assertEquals(Arrays.asList("shown 101", "closed 101"), recorder.calls);
            // a preview is not tracked
            EmSdk.track("after_preview", null);
            // Waiting for this later event gives any #iam_shown queued before it time to reach the
            // collector before the absence check.
            awaitEvent("after_preview");
            assertFalse(collector.events("#iam_shown").toString().contains("\"#campaign_id\":\"101\""));
        } finally {
            EmSdk.unregisterInAppMessageListener(recorder);
        }
    }
}
