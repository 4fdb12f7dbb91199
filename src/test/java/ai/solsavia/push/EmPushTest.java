/*
 * Drives push handling end to end against the local collector on a port of its own. Payloads go to
 * EmSdk or to the SDK's Huawei messaging service; the tests then read the posted notifications
 * from the shadow NotificationManager, the activities started through the shadow application, the
 * calls a Recorder collected, and the events the collector received. Each test begins with
 * startActivity, which reruns the app's start and resumes a plain activity so the app is in the
 * foreground. em builds a payload JSON with campaign id, title and alert plus raw extra fields,
 * payload wraps it as a string under the key the SDK looks for, and tap stands for a user's tap by
 * creating PushActionActivity from a notification's content intent.
 */
package ai.solsavia.push;

import static ai.solsavia.EmTestSupport.appStart;
import static ai.solsavia.EmTestSupport.awaitProps;
import static ai.solsavia.EmTestSupport.idle;
import static ai.solsavia.EmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.push.components.PermissionsActivity;
import ai.solsavia.push.components.PushActionActivity;
import ai.solsavia.push.notification.hms.EmHmsMessageService;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import emcollector.EmCollector;

import java.time.Duration;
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

/** Push: EM payloads shown as notifications, their tap and swipe, silent payloads, tokens, opt-in state. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ai.solsavia.sandbox.EmPushTest") // a sandbox of its own, see EmTestSupport
public class EmPushTest {
    /**
     * A port no other Em test class uses, so uploads from another class's sandbox cannot post
     * here.
     */
    static final int PORT = 18082;
    static EmCollector collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = new EmCollector().start(PORT);
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    static ActivityController<Activity> startActivity() {
        // appStart runs before the activity is built, so the provider and the SDK are ready when
        // the activity resumes.
        appStart(PORT);
        return Robolectric.buildActivity(Activity.class).setup();
    }

    /** The props of the first event named eid whose props hold key = value. */
    static JSONObject awaitEvent(String eid, String key, String value) throws Exception {
        return awaitProps(collector, eid, key, value);
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    static String em(long campaign, String more) {
        // more is pasted raw inside the object, so it must be empty or begin with a comma; em(56,
        // "") gives campaign 56 with only title and alert. The title holds bold tags, which the
        // first test expects to be stripped to "Hello there".
        return "{\"campaign_id\":" + campaign + ",\"title\":\"Hello <b>there</b>\",\"alert\":\"Your reward waits\"" + more + "}";
    }

    static String payload(String em) throws Exception {
        // The EM payload goes in as a string value, not as a nested object.
        return new JSONObject().put("SolsaVia", em).toString();
    }

    static final class Recorder extends PushMessageListener {
        /**
         * A synchronized list, because callbacks can add to it from SDK threads while waitFor
         * reads it on the test thread; each entry is a short string so order and content can be
         * compared in one assertion.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override public void onNotificationReceived(Map<String, ?> m) { calls.add("received " + m.get("campaign_id")); }
        @Override public void onSilentNotificationReceived(Map<String, ?> m) { calls.add("silent " + m.get("campaign_id")); }
        @Override public void onNotificationClicked(Map<String, ?> m) { calls.add("clicked " + m.get("campaign_id")); }
        /**
         * byUser is expected true after a tap and false after a swipe.
         */
        @Override public void onNotificationDismissed(Map<String, ?> m, boolean byUser) { calls.add("dismissed " + m.get("campaign_id") + " " + byUser); }
        @Override public void handleCustomAction(Map<String, ?> m) { calls.add("custom " + m); }
    }

    static Recorder listen() {
        // Callers unregister it in a finally block, so later tests get no calls into a stale
        // recorder.
        Recorder recorder = new Recorder();
        EmSdk.registerMessageListener(recorder);
        return recorder;
    }

    @Test
    public void aPushShowsANotificationAndItsTapOpensTheUrl() throws Exception {
        startActivity();
        Recorder recorder = listen();
        try {
            // An expiry one hour ahead, in seconds since the epoch, so the campaign is still kept
            // when later events are sent.
            long expire = System.currentTimeMillis() / 1000 + 3600;
            String message = payload(em(55, ",\"type\":1,\"url\":\"demo://reward\",\"campaign_expire\":" + expire));
            assertTrue(EmSdk.isEmPushMessage(message));
            EmSdk.handleRemoteMessage(message);
            waitFor(() -> !notifications().isEmpty());
            Notification n = notifications().get(0);
            assertEquals("Hello there", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Your reward waits", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("Your reward waits", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
            assertEquals("SolsaVia", n.getChannelId());
            // Both the notification's channel id and the channel's name come from the SDK.
            assertEquals("General", manager().getNotificationChannel("SolsaVia").getName().toString());
            // the campaign is kept until it expires and goes with the events
            JSONObject received = awaitEvent("#notification_received", "#campaign_id", "55");
            // The received campaign is carried in the #push_cids array of events that follow.
            assertTrue(received.getJSONArray("#push_cids").toString().contains("\"55\""));

            // The shadow of the content intent gives the saved intent; create() alone is enough
            // for PushActionActivity to act on it.
            Robolectric.buildActivity(PushActionActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create();
            // getNextStartedActivity removes the intent it returns, so each check reads a fresh
            // start.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("demo://reward", opened.getDataString());
            awaitEvent("#notification_clicked", "#campaign_id", "55");
            // the tap also takes the notification away
            assertTrue(notifications().isEmpty());
            waitFor(() -> recorder.calls.contains("dismissed 55 true"));
            // The exact order matters: received, then clicked, then the dismissal by the user.
            assertEquals(Arrays.asList("received 55", "clicked 55", "dismissed 55 true"), recorder.calls);
        } finally {
            EmSdk.unregisterMessageListener(recorder);
        }
    }

    @Test
    public void aBigImageShowsAsABigPictureWithTheAlertBelow() throws Exception {
        startActivity();
        // Image and icon are given as drawable names; a big picture style is expected, with the
        // alert as summary text and summary as sub text.
        EmSdk.handleRemoteMessage(payload(em(57, ",\"big_image\":\"ic_dialog_alert\",\"large_icon\":\"ic_dialog_info\",\"summary\":\"Event\"")));
        waitFor(() -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Your reward waits", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertEquals("Event", n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertTrue(n.getLargeIcon() != null);
        // The small icon is the SDK's own resource, since the payload names none.
        assertEquals(ai.solsavia.sdk.code.R.mipmap.em_notification_small_icon, n.getSmallIcon().getResId());
    }

    @Test
    public void aSwipeReportsTheDismissal() throws Exception {
        startActivity();
        Recorder recorder = listen();
        try {
            EmSdk.handleRemoteMessage(payload(em(56, "")));
            waitFor(() -> !notifications().isEmpty());
            // Sending the delete intent stands for a swipe: a dismissal not made by the user's
            // tap, reported as false.
            notifications().get(0).deleteIntent.send();
            awaitEvent("#notification_dismissed", "#campaign_id", "56");
            waitFor(() -> recorder.calls.contains("dismissed 56 false"));
        } finally {
            EmSdk.unregisterMessageListener(recorder);
        }
    }

    @Test
    public void everyMessageFormatCarryingThePayloadIsShownAndNoOtherIs() throws Exception {
        startActivity();
        // Three containers of the same key: a JSONObject, a Map and a Firebase RemoteMessage, each
        // with its own campaign, 61 to 63.
        JSONObject json = new JSONObject(payload(em(61, "")));
        Map<String, String> map = Collections.singletonMap("SolsaVia", em(62, ""));
        com.google.firebase.messaging.RemoteMessage fcm = new com.google.firebase.messaging.RemoteMessage(Collections.singletonMap("SolsaVia", em(63, "")));
        for (Object message : new Object[] {json, map, fcm}) {
            assertTrue(EmSdk.isEmPushMessage(message));
            EmSdk.handleRemoteMessage(message);
        }
        // Huawei messages come through the SDK's own messaging service
        new EmHmsMessageService().onMessageReceived(new com.huawei.hms.push.RemoteMessage(payload(em(64, ""))));
        // Four notifications, one for each campaign 61 to 64, and a received event for each.
        waitFor(() -> notifications().size() == 4);
        for (String id : new String[] {"61", "62", "63", "64"}) awaitEvent("#notification_received", "#campaign_id", id);

        // Messages without the payload key, a string that is not JSON, and null: each must be
        // rejected by isEmPushMessage and shown by neither path.
        Object[] others = {"{\"title\":\"not ours\"}", new JSONObject().put("title", "x"), Collections.singletonMap("title", "x"),
                new com.google.firebase.messaging.RemoteMessage(Collections.singletonMap("title", "x")), "not json", null};
        for (Object message : others) {
            assertFalse(String.valueOf(message), EmSdk.isEmPushMessage(message));
            EmSdk.handleRemoteMessage(message);
        }
        new EmHmsMessageService().onMessageReceived(new com.huawei.hms.push.RemoteMessage("{\"title\":\"x\"}"));
        // A fixed idle instead of a condition, because the check is that nothing happens; the
        // count must still be 4.
        idle(1000);
        assertEquals(4, notifications().size());
    }

    @Test
    public void aSilentPayloadOnlyReachesTheListeners() throws Exception {
        startActivity();
        Recorder recorder = listen();
        try {
            // content_available is a string "1", which marks the payload as silent.
            EmSdk.handleRemoteMessage(payload(em(70, ",\"content_available\":\"1\"")));
            awaitEvent("#notification_received", "#campaign_id", "70");
            waitFor(() -> recorder.calls.contains("silent 70"));
            assertTrue(notifications().isEmpty());
            // Only the silent callback is expected: no received, click or dismissal call.
            assertEquals(Collections.singletonList("silent 70"), recorder.calls);
        } finally {
            EmSdk.unregisterMessageListener(recorder);
        }
    }

    @Test
    public void withNotificationsOffNothingIsShownOrReported() throws Exception {
        startActivity();
        // With notifications off, campaign 71 must be neither shown nor reported; flushing between
        // idles sends anything queued, so the absence is meaningful.
        shadowOf(manager()).setNotificationsEnabled(false);
        EmSdk.handleRemoteMessage(payload(em(71, "")));
        idle(1000);
        EmSdk.flush();
        idle(1000);
        assertTrue(notifications().isEmpty());
        assertFalse(collector.events("#notification_received").toString().contains("\"71\""));
    }

    /** Taps the notification of the payload as Android would: its content intent starts PushActionActivity. */
    static void tap(String em) throws Exception {
        // The new notification lands at index before, since the list only grows within a test.
        int before = notifications().size();
        EmSdk.handleRemoteMessage(payload(em));
        waitFor(() -> notifications().size() > before);
        Robolectric.buildActivity(PushActionActivity.class, shadowOf(notifications().get(before).contentIntent).getSavedIntent()).create();
    }

    @Test
    public void theTapActionFollowsThePayloadType() throws Exception {
        startActivity();
        Recorder recorder = listen();
        try {
            // Type 0 with a custom JSON string: handleCustomAction is expected to get it parsed as
            // {gift=gem}, and no activity starts.
            tap(em(80, ",\"type\":0,\"custom\":\"{\\\"gift\\\":\\\"gem\\\"}\""));
            waitFor(() -> recorder.calls.contains("custom {gift=gem}"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

            // Type 6 names an activity class in url; the Url key of custom becomes an extra of the
            // started intent.
            tap(em(81, ",\"type\":6,\"url\":\"ai.solsavia.web.activity.WebViewActivity\",\"custom\":\"{\\\"Url\\\":\\\"http://127.0.0.1:18081/p\\\"}\""));
            Intent activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("ai.solsavia.web.activity.WebViewActivity", activity.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18081/p", activity.getStringExtra("Url"));

            // the app's launcher activity (the host game's, declared by its own manifest)
            android.content.ComponentName launcher = new android.content.ComponentName(RuntimeEnvironment.getApplication(), Activity.class);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
            android.content.IntentFilter main = new android.content.IntentFilter(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
            tap(em(83, ",\"type\":5,\"custom\":\"{\\\"from\\\":\\\"push\\\"}\""));
            Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(launcher, app.getComponent());
            assertEquals("push", app.getStringExtra("from"));

            // Type 7 opens the app's notification settings, with the package in the APP_PACKAGE
            // extra.
            tap(em(82, ",\"type\":7"));
            Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
            assertEquals("com.syvotia.playfun.us.gg", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
            awaitEvent("#notification_clicked", "#campaign_id", "82");
        } finally {
            EmSdk.unregisterMessageListener(recorder);
        }
    }

    @Test
    public void pushTokensAreSentAsUserProperties() throws Exception {
        startActivity();
        // A Firebase token is expected with #push_type fcm, one from the Huawei service with hps.
        EmSdk.registerPushToken("fcm-token-1", EmPush.PushType.FCM);
        assertEquals("fcm", awaitEvent("#user_set", "#push_token", "fcm-token-1").getString("#push_type"));
        new EmHmsMessageService().onNewToken("hms-token-1");
        assertEquals("hps", awaitEvent("#user_set", "#push_token", "hms-token-1").getString("#push_type"));
        // An empty token must never be sent; flushing between idles lets any such event arrive
        // before the check.
        EmSdk.registerPushToken("", EmPush.PushType.FCM);
        idle(1000);
        EmSdk.flush();
        idle(1000);
        assertFalse(collector.events("#user_set").toString().contains("\"#push_token\":\"\""));
    }

    @Test
    public void eachForegroundFetchesTheFirebaseOrElseHuaweiTokenAndReportsAChangedOptIn() throws Exception {
        // The static token is set before startActivity so the fetch on the first foreground finds
        // it, and is reset in finally so no later test sees it.
        com.google.firebase.messaging.FirebaseMessaging.setToken("fcm-auto-token");
        try {
            ActivityController<Activity> app = startActivity();
            assertEquals("fcm", awaitEvent("#user_set", "#push_token", "fcm-auto-token").getString("#push_type"));
            // Each pause and stop followed by start and resume is a trip to the background and
            // back; turning notifications off is reported as unsubscribe, turning them back on as
            // opt-in.
            shadowOf(manager()).setNotificationsEnabled(false);
            app.pause().stop();
            app.start().resume();
            awaitEvent("#user_set", "#push_subscribe_status", "unsubscribe");
            shadowOf(manager()).setNotificationsEnabled(true);
            app.pause().stop();
            app.start().resume();
            awaitEvent("#user_set", "#push_subscribe_status", "opt-in");
            // without a Firebase token, the Huawei one (app id from agconnect-services.json)
            com.google.firebase.messaging.FirebaseMessaging.setToken(null);
            com.huawei.hms.aaid.HmsInstanceId.setToken("hms-auto-token");
            app.pause().stop();
            app.start().resume();
            assertEquals("hps", awaitEvent("#user_set", "#push_token", "hms-auto-token").getString("#push_type"));
        } finally {
            com.google.firebase.messaging.FirebaseMessaging.setToken(null);
            com.huawei.hms.aaid.HmsInstanceId.setToken(null);
        }
    }

    /** The permission prompt the SDK starts, answered as the user would. */
    static void answerPrompt(boolean grant) {
        // The prompt must be the next activity started, and it must ask for POST_NOTIFICATIONS
        // only.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), prompt.getComponent().getClassName());
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, prompt).create().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Collections.singletonList("android.permission.POST_NOTIFICATIONS"), Arrays.asList(asked));
        // The result is delivered directly, as the platform would after the dialog; the activity
        // must finish itself, and the 600 ms on the main looper let what is posted after the
        // answer run before the caller checks.
        activity.onRequestPermissionsResult(2, asked, new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void thePermissionPromptAnswersTheListener() {
        startActivity();
        List<Boolean> answers = new ArrayList<>();
        // Notifications are on, so the listener is answered true at once and no prompt is started.
        assertTrue(EmSdk.isNotificationPermissionGranted());
        EmSdk.requestNotificationPermission(false, answers::add);
        assertEquals(Collections.singletonList(true), answers);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(manager()).setNotificationsEnabled(false);
        assertFalse(EmSdk.isNotificationPermissionGranted());
        EmSdk.requestNotificationPermission(false, answers::add);
        answerPrompt(false);
        assertEquals(Arrays.asList(true, false), answers);
        EmSdk.requestNotificationPermission(false, answers::add);
        answerPrompt(true);
        assertEquals(Arrays.asList(true, false, true), answers);
    }

    @Test
    public void aPermissionDeniedForGoodFallsBackToTheSettingsPage() {
        ActivityController<Activity> app = startActivity();
        Activity activity = app.get();
        shadowOf(manager()).setNotificationsEnabled(false);
        List<Boolean> answers = new ArrayList<>();
        // With true, a denial leads to the settings page instead of an answer; the listener stays
        // unanswered until the app comes back.
        EmSdk.requestNotificationPermission(true, answers::add);
        answerPrompt(false);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertTrue(answers.isEmpty());
        // the user turns notifications on there and comes back
        shadowOf(manager()).setNotificationsEnabled(true);
        app.pause().stop();
        // Coming back to the foreground with notifications on answers the waiting listener with
        // true.
        app.start().resume();
        assertEquals(Collections.singletonList(true), answers);

        // after an earlier denial the SDK goes to the settings page without asking again
        shadowOf(manager()).setNotificationsEnabled(false);
        // The rationale is false until the shadow package manager says it should be shown.
        assertFalse(EmSdk.showNotificationPermissionRationale(activity));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS", true);
        assertTrue(EmSdk.showNotificationPermissionRationale(activity));
        // With the rationale set, the request goes straight to the settings page with no prompt,
        // and a return with notifications still off answers false.
        EmSdk.requestNotificationPermission(true, answers::add);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        app.pause().stop();
        app.start().resume();
        assertEquals(Arrays.asList(true, false), answers);

        // Opens the same settings page directly, with no listener involved.
        EmSdk.navigateNotificationSettings();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
