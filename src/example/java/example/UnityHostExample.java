package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.sdk.EmProvider;

import com.android.billingclient.api.BillingClient;
import com.ga.sdk.GAPlatform;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;
import com.unity3d.player.GASDKBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import emcollector.EmCollector;
import gaserver.GAServer;

/**
 * The program's start: the Unity game's part, as a host that is not rebuilt. The app starts from its manifest, a host
 * Activity forwards its lifecycle to the SDK, and the game calls GASDKBridge as Unity does; the UnityPlayer stand-in
 * prints each message that comes back. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void unityGame() throws Exception {
        GAServer server = new GAServer().start(URI.create(GAGlobalConfig.getInstance().getBaseUrl()).getPort());
        // the Em SDK's collector on this machine, and its provider, which Android creates from the manifest at start
        EmCollector collector = new EmCollector().start(18081);
        SDKConfiguration.setHost("http://127.0.0.1:18081");
        // a device without Google Play services: the advertising id service cannot be bound (nor unbound)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        Robolectric.setupContentProvider(EmProvider.class, "com.syvotia.playfun.us.gg.emprovider");
        // the app's products on sale in the store (its catalogue); the store stand-in leaves every purchase unpaid
        BillingClient.testAddProduct("com.syvotia.playfun.us.gg.gems60", "60 Gems", 990_000L, "USD");
        BillingClient.testAddProduct("com.syvotia.playfun.us.gg.gems300", "300 Gems", 4_990_000L, "USD");
        BillingClient.testAddProduct("com.syvotia.playfun.us.gg.monthly", "Monthly Card", 9_990_000L, "USD");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity host = controller.get();
        GAPlatform.getInstance().onCreate(host);
        GASDKBridge.onHostActivityCreate(host);
        controller.start().resume();
        GAPlatform.getInstance().onResume(host);
        try {
            GASDKBridge.initSDK();
            waitFor("GAInitResult");

            // no stored user: the login dialog, where the player picks guest and confirms the tip
            GASDKBridge.login();
            Intent loginScreen = shadowOf(host).getNextStartedActivity();
            while (!SocialDialogLoginActivity.class.getName().equals(loginScreen.getComponent().getClassName())) {
                loginScreen = shadowOf(host).getNextStartedActivity();
            }
            Activity dialog = Robolectric.buildActivity(SocialDialogLoginActivity.class, loginScreen).setup().get();
            dialog.findViewById(id(dialog, "playfun_layout_login_guest")).performClick();
            ShadowDialog.getLatestDialog().findViewById(id(dialog, "playfun_guest_tip_confirm")).performClick();
            String uid = waitFor("GALoginResult").getString("uid");
            waitFor("GAProductsResult");

            GASDKBridge.getAllProducts();
            waitFor("GAProductsResult");
            GASDKBridge.pay("{\"cpOrderID\":\"cp-1001\",\"serverID\":\"7\",\"serverName\":\"S7\",\"roleID\":\"42\",\"roleName\":\"Hero\","
                    + "\"roleLevel\":\"3\",\"price\":99,\"productID\":\"gems_60\",\"productName\":\"60 Gems\",\"productDesc\":\"60 gems\",\"extra\":\"x\"}");
            waitFor("GAPayResult");
            GASDKBridge.pay("{\"cpOrderID\":");
            GASDKBridge.submitRoleData("{\"type\":2,\"serverID\":\"7\",\"serverName\":\"S7\",\"roleID\":\"42\",\"roleName\":\"Hero\","
                    + "\"roleLevel\":\"3\",\"uid\":\"" + uid + "\"}");
            GASDKBridge.submitRoleData("");
            GASDKBridge.showAccountCenter();

            // the device's share sheet; when it returns, the host hands the result on to the SDK
            ComponentName sheet = new ComponentName("android", "com.android.internal.app.ChooserActivity");
            shadowOf(host.getPackageManager()).addActivityIfNotPresent(sheet);
            IntentFilter share = new IntentFilter(Intent.ACTION_CHOOSER);
            share.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(host.getPackageManager()).addIntentFilterForActivity(sheet, share);
            GASDKBridge.shareContent("{\"title\":\"Join me\",\"desc\":\"Play with me\",\"inviteCode\":\"HERO42\"}");
            for (ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult(); r != null;
                 r = shadowOf(host).getNextStartedActivityForResult()) {
                GAPlatform.getInstance().onActivityResult(host, r.requestCode, Activity.RESULT_OK, null);
            }

            GASDKBridge.showRewardedAd("{\"placementId\":\"reward-1\",\"adId\":1,\"scene\":\"daily_bonus\"}");
            waitFor("GAAdResult");

            GASDKBridge.JavaCopy("HERO42");
            System.out.println("getClipboard: " + GASDKBridge.getClipboard());
            GASDKBridge.clearClipboard();
            System.out.println("getNativeConfigJson: " + GASDKBridge.getNativeConfigJson());
        } finally {
            controller.pause();
            GAPlatform.getInstance().onPause(host);
            controller.stop().destroy();
            GAPlatform.getInstance().onDestroy(host);
            GASDKBridge.clearActivity(host);
            server.stop();
            collector.stop();
        }
    }

    private static int seen;

    /** Runs the main looper until Unity gets a new message of this name (10 s at most); its SDKParams. */
    private static JSONObject waitFor(String function) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            while (seen < UnityPlayer.messages.size()) {
                JSONObject message = new JSONObject(UnityPlayer.messages.get(seen++)[2]);
                if (function.equals(message.getString("FunctionName"))) return message.getJSONObject("SDKParams");
            }
        }
        throw new AssertionError("no " + function);
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
