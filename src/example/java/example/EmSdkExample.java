package example;

import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.analyse.EmError;
import ai.solsavia.analyse.InitListener;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.sdk.EmProvider;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.os.Looper;

import emcollector.EmCollector;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How an app uses the Em SDK: the app starts from its manifest (the SDK's EmProvider starts it), a host Activity
 * opens, the app points the SDK at the collector (here the local stand-in), inits, tracks events with properties,
 * sets a user property and flushes; then it prints what the collector received. Run: mvn -q test -Dtest=EmSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class EmSdkExample {

    @Test
    public void app() throws Exception {
        EmCollector collector = new EmCollector().start(18081);
        try {
            // a device without Google Play services: the advertising id service cannot be bound, and, as on a
            // device, unbinding what was never bound throws
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
            // Android creates the manifest's providers at process start (Robolectric leaves that to the caller)
            Robolectric.setupContentProvider(EmProvider.class, "com.syvotia.playfun.us.gg.emprovider");
            SDKConfiguration.setHost("http://127.0.0.1:18081");
            Robolectric.buildActivity(Activity.class).setup();

            boolean[] answered = {false};
            EmSdk.init("em-demo-key", new InitListener() {
                @Override
                public void onInitSuccess() {
                    answered[0] = true;
                    System.out.println("init: ok");
                }

                @Override
                public void onInitFailed(EmError error) {
                    answered[0] = true;
                    System.out.println("init failed: " + error.getCode() + " " + error.getMsg());
                }
            });
            waitFor(() -> answered[0]);

            EmSdk.login("player-42");
            EmSdk.track("level_start", new JSONObject().put("level", 3).put("mode", "hard"));
            EmSdk.track("purchase_click", new JSONObject().put("sku", "gems_100").put("price", 4.99));
            EmSdk.userSet(new JSONObject().put("vip", true).put("nickname", "Ann"));
            EmSdk.flush();
            waitFor(() -> collector.events("#user_set").toString().contains("nickname"));

            System.out.println("the collector received:");
            for (JSONObject event : collector.events()) {
                System.out.println("  " + event.optString("eid") + " " + event.optString("props"));
            }
            JSONObject last = collector.lastBody();
            System.out.println("last batch: appk=" + last.optString("appk") + " cdid=" + last.optString("cdid")
                    + " uid=" + last.optString("uid") + " session=" + last.opt("session") + " ssid=" + last.optString("ssid"));
        } finally {
            collector.stop();
        }
    }

    /** Runs the main looper, its clock and the SDK's background work until the condition holds (15 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // delayed work (the periodic upload) runs as the main looper's clock moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
