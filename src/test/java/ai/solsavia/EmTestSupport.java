package ai.solsavia;

import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.analyse.EmError;
import ai.solsavia.analyse.InitListener;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.code.ActivityLifecycleManager;
import ai.solsavia.code.AppHolder;
import ai.solsavia.code.PendingCallbacks;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.sdk.EmProvider;
import ai.solsavia.sdk.EmSdk;
import ai.solsavia.web.BaseJsBridge;

import android.os.Looper;
import android.webkit.WebView;

import emcollector.EmCollector;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start and the waits that the Em test classes share.
 * <p>
 * The SDK keeps process-wide static state (init state, ids, trackers, the event store and its upload threads) that
 * nothing can reset. So each Em test class runs as in a process of its own: in a Robolectric sandbox of its own,
 * {@code @Config(instrumentedPackages = "ai.solsavia.sandbox.<class>")} (a package that holds no class: it only
 * makes the configuration, and so the sandbox, differ from every other class's), with its collector on a port of its
 * own (the upload threads of an earlier class's sandbox keep running, and must not reach it).
 */
public final class EmTestSupport {
    private EmTestSupport() {
    }

    /**
     * What Android does at process start: the manifest's provider is created (Robolectric leaves that to tests), and
     * the SDK is pointed at the local collector on port.
     */
    public static void appStart(int port) {
        // the provider's pre-init runs once per sandbox: the application of this test is found afresh
        AppHolder.applicationRef = null;
        // the activities of earlier tests are gone, as in a new process
        ActivityLifecycleManager.INSTANCE.getStartedActivities().clear();
        // no Google Play services on this device: the advertising id service cannot be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // as on a device, unbinding what was never bound throws
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // the provider prepares the device ids in the background: wait for it, so it does not bind in the next test
        PendingCallbacks.Companion.getInvocationCount().set(0);
        Robolectric.setupContentProvider(EmProvider.class, "com.syvotia.playfun.us.gg.emprovider");
        SDKConfiguration.setHost("http://127.0.0.1:" + port);
        try {
            waitFor(DeviceIdsManager::isReady);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The answer to an init. */
    public static final class InitResult extends InitListener {
        public volatile Boolean ok;
        public volatile EmError error;

        @Override
        public void onInitSuccess() {
            ok = true;
        }

        @Override
        public void onInitFailed(EmError e) {
            error = e;
            ok = false;
        }
    }

    /** Inits the SDK with appKey and waits for its answer. */
    public static InitResult init(String appKey) throws Exception {
        InitResult result = new InitResult();
        EmSdk.init(appKey, result);
        waitFor(() -> result.ok != null);
        return result;
    }

    /** Runs the main looper, its clock and the SDK's background work until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // the clock of delayed work (the periodic upload) moves only with the main looper's
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the SDK's background work for ms, for work that should not happen. */
    public static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The first event named eid that the collector receives (flushing while it waits). */
    public static JSONObject awaitEvent(EmCollector collector, String eid) throws Exception {
        return await(collector, eid, null, null, false);
    }

    /** The props of the first event named eid whose props hold key = value (any such event when key is null). */
    public static JSONObject awaitProps(EmCollector collector, String eid, String key, Object value) throws Exception {
        return await(collector, eid, key, value, true);
    }

    private static JSONObject await(EmCollector collector, String eid, String key, Object value, boolean props) throws Exception {
        AtomicReference<JSONObject> found = new AtomicReference<>();
        waitFor(() -> {
            EmSdk.flush();
            for (JSONObject e : collector.events(eid)) {
                JSONObject p = e.optJSONObject("props") == null ? new JSONObject() : e.getJSONObject("props");
                if (found.get() == null && (key == null || value.equals(p.opt(key)))) found.set(props ? p : e);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static final AtomicInteger markers = new AtomicInteger();

    /** Tracks a marker event and waits for the collector to have it: what was tracked before it has then been sent. */
    public static void drain(EmCollector collector) throws Exception {
        String marker = "marker_" + markers.incrementAndGet();
        EmSdk.track(marker);
        awaitEvent(collector, marker);
    }

    /** What a page's script does: sdk.postMessage(JSON.stringify({method, param, callbackId})); returns the answer. */
    public static String js(WebView web, String method, Object param, String callbackId) throws Exception {
        BaseJsBridge sdk = (BaseJsBridge) shadowOf(web).getJavascriptInterface("sdk");
        sdk.postMessage(new JSONObject().put("method", method).put("param", param).put("callbackId", callbackId).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }
}
