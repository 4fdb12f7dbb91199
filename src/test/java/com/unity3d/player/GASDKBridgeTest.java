/*
 * Robolectric tests that call GASDKBridge's static methods as the Unity player would and read the
 * answers from UnityPlayer.messages. sent picks a message out by its FunctionName and returns its
 * SDKParams. The bridge keeps its init state for the whole process, so newInstall starts init only
 * when getNativeConfigJson reports it has not begun and checks the answers to calls made before it
 * ends; the other tests find init done. Each test gets a new host activity and an empty message
 * list, logs in a stored guest where it needs a user, and checks the local server's orders, roles
 * and requests.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.store.UserStore;
import com.ga.sdk.ui.activities.CustomWebActivity;
import com.ga.sdk.ui.activities.PassportActivity;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import gaserver.GAServer;

/** Each job as Unity calls it. The bridge inits once per process: the first test's host starts it, later ones replay it. */
@RunWith(RobolectricTestRunner.class)
public class GASDKBridgeTest extends GATestSupport {
    /**
     * The order JSON as Unity sends it: price is a number and the IDs are strings. "99" occurs
     * only in the price, so replace("99", "0.99") gives a decimal price, and "\"7\"" occurs only
     * in serverID, so replace("\"7\"", "\"s7\"") gives a non-numeric server ID.
     */
    private static final String ORDER = "{\"cpOrderID\":\"cp-1\",\"serverID\":\"7\",\"roleID\":\"42\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
            + "\"serverName\":\"S7\",\"price\":99,\"productID\":\"gems_60\",\"productName\":\"60 Gems\",\"productDesc\":\"Gems\",\"extra\":\"x\"}";
    private Activity host;

    /** Replaces GATestSupport's fresh install: the bridge inits once per process, so only the first test starts afresh. */
    @Before
    @Override
    public void newInstall() throws Exception {
        // A new host is built and handed to the bridge in every test.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        GASDKBridge.onHostActivityCreate(host);
        // initStarted is false only before the first init in this process; later tests skip the
        // block.
        if (!new JSONObject(GASDKBridge.getNativeConfigJson()).getBoolean("initStarted")) {
            reset();
            // Messages from before are dropped, so the gate checks see only the answers to these
            // three calls.
            UnityPlayer.messages.clear();
            // the server holds back the init answer meanwhile: calls made before init ends meet the gates
            synchronized (server) {
                GASDKBridge.initSDK();
                GASDKBridge.getAllProducts();
                GASDKBridge.login();
            }
            // A product request made during init answers -2 and a login -3, without waiting for
            // init.
            assertEquals(-2, sent("GAProductsResult").getInt("code"));
            assertEquals(-3, sent("GALoginResult").getInt("code"));
            // Once the block is left the server answers init, and the init result then reaches
            // Unity.
            await(() -> sent("GAInitResult") != null);
        }
        // Every test starts with an empty message list, so sent finds only its own answers.
        UnityPlayer.messages.clear();
    }

    /** SDKParams of the last message to Unity with this function name, or null. */
    private static JSONObject sent(String function) {
        // The loop keeps overwriting params, so the last matching message wins; m holds the object
        // name, the method name and the JSON body, in that order.
        JSONObject params = null;
        for (String[] m : UnityPlayer.messages) {
            try {
                JSONObject message = new JSONObject(m[2]);
                if ("SDKManager".equals(m[0]) && "ThirdPart2Unity".equals(m[1]) && function.equals(message.optString("FunctionName"))) {
                    params = message.getJSONObject("SDKParams");
                }
            } catch (org.json.JSONException e) {
                // A body that is not JSON fails the test, with the raw text as its message.
                throw new AssertionError(m[2], e);
            }
        }
        return params;
    }

    /** The code of the answer that this call sends at once under this function name. */
    private static int code(String function, Runnable call) throws Exception {
        UnityPlayer.messages.clear();
        call.run();
        // Answers posted to the main looper are delivered before reading; if the call sent nothing
        // under that name, sent returns null and getInt throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return sent(function).getInt("code");
    }

    /** Logs in as a new guest on the server, stored as a previous run would have left it, then logs in from Unity. */
    private GAUser loginStoredGuest() throws Exception {
        GAUser guest = storedUser(1);
        GASDKBridge.login();
        // the bridge fetches the products after each login
        await(() -> sent("GALoginResult") != null && sent("GAProductsResult") != null);
        return guest;
    }

    @Test
    public void initSendsInitAndPolicyResultsAndReplaysThemLater() throws Exception {
        // Counting beforehand shows that the repeated initSDK made no new /user/init request, yet
        // it still answers success with alreadyInitialized.
        int inits = server.requests("/user/init").size();
        GASDKBridge.initSDK();
        JSONObject init = sent("GAInitResult");
        assertTrue(init.toString(), init.getBoolean("success"));
        assertEquals(0, init.getInt("code"));
        assertTrue(init.getBoolean("alreadyInitialized"));
        // The policy answer is replayed along with the init answer.
        assertTrue(sent("GAPolicyResult").getBoolean("agreed"));
        assertEquals(inits, server.requests("/user/init").size());
    }

    @Test
    public void loginOfTheStoredUserSendsLoginResult() throws Exception {
        GAUser guest = loginStoredGuest();
        JSONObject login = sent("GALoginResult");
        assertEquals(0, login.getInt("code"));
        assertEquals(guest.getUid(), login.getString("uid"));
        assertEquals(guest.getToken(), login.getString("token"));
        // A stored guest logs in with account type 1, and the result carries the uid and token the
        // server issued.
        assertEquals(1, login.getInt("accountType"));
    }

    @Test
    public void logoutSendsLogoutResultAndForgetsTheUser() throws Exception {
        loginStoredGuest();
        GASDKBridge.logout();
        assertTrue(sent("GALogoutResult").getBoolean("success"));
        // Logout answers success and clears the stored user.
        assertNull(UserStore.getInstance().getLoginedUser());
    }

    @Test
    public void switchInTheAccountCentreSendsLogoutThenSwitchAccount() throws Exception {
        GAUser first = loginStoredGuest();
        GASDKBridge.showAccountCenter();
        // The action answer is sent at once, before the panel opens.
        assertEquals("showAccountCenter", sent("GAActionResult").getString("action"));
        // the panel opens once the server has answered; its "switch account" row logs out and in again
        PassportActivity centre = opened(host, PassportActivity.class);
        view(centre, "playfun_passport_switch").performClick();
        assertTrue(sent("GALogoutResult").getBoolean("success"));
        // no stored user now: the login dialog, where the user picks guest and confirms the tip
        SocialDialogLoginActivity dialog = opened(host, SocialDialogLoginActivity.class);
        view(dialog, "playfun_layout_login_guest").performClick();
        inDialog("playfun_guest_tip_confirm").performClick();
        // A login started from the centre's switch row is reported as GASwitchAccountResult, with
        // a uid different from the first guest's.
        await(() -> sent("GASwitchAccountResult") != null);
        JSONObject switched = sent("GASwitchAccountResult");
        assertTrue(switched.getBoolean("success"));
        assertNotEquals(first.getUid(), switched.getString("uid"));
        assertEquals(1, switched.getInt("accountType"));
        // a later ordinary login is a login again
        UnityPlayer.messages.clear();
        GASDKBridge.login();
        await(() -> sent("GALoginResult") != null);
        // The next plain login returns the switched user's uid under GALoginResult again.
        assertEquals(switched.getString("uid"), sent("GALoginResult").getString("uid"));
    }

    @Test
    public void productsCarryTheServersIdsAndTheStorePrices() throws Exception {
        // A second store product is added; the fetch below follows the one the login helper waited
        // for.
        BillingClient.testAddProduct("com.syvotia.playfun.us.gg.gems300", "300 Gems", 4_990_000L, "USD");
        loginStoredGuest();
        UnityPlayer.messages.clear();
        GASDKBridge.getAllProducts();
        await(() -> sent("GAProductsResult") != null);
        JSONObject result = sent("GAProductsResult");
        assertTrue(result.toString(), result.getBoolean("success"));
        // Index 1 is the 300-gem product: its localProductID and price come from the server's
        // list, while the name and localePriceAmountMicros, as a string, come from the store
        // product added above.
        JSONObject gems = result.getJSONArray("products").getJSONObject(1);
        assertEquals("gems_300", gems.getString("localProductID"));
        assertEquals(499, gems.getInt("price"));
        assertEquals("300 Gems", gems.getString("name"));
        assertEquals("4990000", gems.getString("localePriceAmountMicros"));
        // rawJson is a JSON array held in a string, here with three entries.
        assertEquals(3, new org.json.JSONArray(result.getString("rawJson")).length());
    }

    @Test
    public void payOfAPaidPurchaseSendsSuccessWithTheOrder() throws Exception {
        BillingClient.testAddProduct("com.syvotia.playfun.us.gg.monthly", "Monthly Card", 9_990_000L, "USD");
        // The purchase is marked PURCHASED in the billing catalogue, so the store flow succeeds
        // for this product.
        BillingClient.testSetPurchase("com.syvotia.playfun.us.gg.monthly", Purchase.PurchaseState.PURCHASED);
        loginStoredGuest();
        // Swapping the product ID and turning "99" into "999" makes this a monthly card order
        // priced 999.
        GASDKBridge.pay(ORDER.replace("gems_60", "monthly_card").replace("99", "999"));
        await(() -> sent("GAPayResult") != null);
        JSONObject pay = sent("GAPayResult");
        assertEquals(pay.toString(), "success", pay.getString("status"));
        assertEquals("cp-1", pay.getString("cpOrderID"));
        assertEquals("monthly_card", pay.getString("productID"));
        GAServer.Order order = server.orders().get(server.orders().size() - 1);
        // A paid purchase completes the server order, which keeps the cpOrderID and the price from
        // Unity's JSON.
        assertTrue(order.complete);
        assertEquals("cp-1", order.params.get("cpOrderID"));
        assertEquals("999", order.params.get("price"));
    }

    @Test
    public void payLeftUnpaidInTheStoreIsACancel() throws Exception {
        // The product exists but has no purchase, so the store flow returns unpaid and the bridge
        // answers cancel with success false.
        BillingClient.testAddProduct("com.syvotia.playfun.us.gg.gems60", "60 Gems", 990_000L, "USD");
        loginStoredGuest();
        GASDKBridge.pay(ORDER);
        await(() -> sent("GAPayResult") != null);
        assertEquals("cancel", sent("GAPayResult").getString("status"));
        assertFalse(sent("GAPayResult").getBoolean("success"));
    }

    @Test
    public void aFailedProductFetchIsAFailure() throws Exception {
        loginStoredGuest();
        // The fetch runs while the server answers with code 1 and a message; the bridge answers
        // -1, success false and an empty products array.
        answeredBy("{\"code\":1,\"msg\":\"no products\"}", () -> {
            UnityPlayer.messages.clear();
            GASDKBridge.getAllProducts();
            await(() -> sent("GAProductsResult") != null);
        });
        JSONObject products = sent("GAProductsResult");
        assertFalse(products.toString(), products.getBoolean("success"));
        assertEquals(-1, products.getInt("code"));
        assertEquals(0, products.getJSONArray("products").length());
    }

    @Test
    public void submitRoleDataUploadsTheRoleAndAnswers() throws Exception {
        GAUser guest = loginStoredGuest();
        // This role JSON uses roleId, not roleID, yet the answer reports roleID "42" and type 2 at
        // once, before the upload.
        GASDKBridge.submitRoleData("{\"type\":2,\"serverID\":\"7\",\"serverName\":\"S7\",\"roleId\":\"42\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"3\",\"uid\":\"" + guest.getUid() + "\",\"vip\":\"1\"}");
        JSONObject result = sent("GARoleSubmitResult");
        assertTrue(result.getBoolean("success"));
        assertEquals(2, result.getInt("type"));
        assertEquals("42", result.getString("roleID"));
        // The server keys roles as uid/serverID/roleID; the upload lands later, hence the wait.
        String key = guest.getUid() + "/7/42";
        await(() -> server.roles().containsKey(key));
        assertEquals("Hero", server.roles().get(key).get("roleName"));
    }

    @Test
    public void customServiceCentreOpensTheHelpPageWithTheRole() throws Exception {
        GAUser guest = loginStoredGuest();
        // Here the role uses roleID and carries no uid.
        GASDKBridge.showCustomServiceCenter("{\"type\":2,\"serverID\":\"7\",\"serverName\":\"S7\",\"roleID\":\"42\",\"roleName\":\"Hero\",\"roleLevel\":\"3\"}");
        assertEquals("showCustomServiceCenter", sent("GAActionResult").getString("action"));
        Intent page = started(host, CustomWebActivity.class);
        assertEquals(server.baseUrl() + "/customerServiceV2/list", page.getStringExtra("url"));
        // roleData is Base64 of UTF-8 JSON, decoded with flag 0 (DEFAULT); it uses roleId and
        // holds the logged-in guest's uid, which the bridge added.
        JSONObject role = new JSONObject(new String(android.util.Base64.decode(page.getStringExtra("roleData"), 0), "UTF-8"));
        assertEquals("42", role.getString("roleId"));
        assertEquals(guest.getUid(), role.getString("uid"));
    }

    @Test
    public void agreementPagesOpenTheConfiguredUrls() throws Exception {
        GASDKBridge.showUserAgreementWeb();
        assertEquals("showUserAgreementWeb", sent("GAActionResult").getString("action"));
        // Each agreement page opens CustomWebActivity at a URL taken from the server config.
        assertEquals(server.baseUrl() + "/protocol/user", started(host, CustomWebActivity.class).getStringExtra("url"));
        GASDKBridge.showPrivacyAgreementWeb();
        assertEquals("showPrivacyAgreementWeb", sent("GAActionResult").getString("action"));
        assertEquals(server.baseUrl() + "/protocol/privacy", started(host, CustomWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void shareOpensTheChooserAndAnswersWhenItReturns() throws Exception {
        // A chooser target is registered on the host so that the share can start it.
        chooserInstalled(host);
        GASDKBridge.shareContent("{\"title\":\"Join me\",\"desc\":\"Play now\",\"url\":\"https://example.org/invite\"}");
        Intent chooser = started(host, Intent.ACTION_CHOOSER);
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins title, desc and url with newlines.
        assertEquals("Join me\nPlay now\nhttps://example.org/invite", text.getStringExtra(Intent.EXTRA_TEXT));
        // No share answer is sent until the chooser returns.
        assertNull(sent("GAShareResult"));
        // the host forwards its activity result to the SDK
        com.ga.sdk.GAPlatform.getInstance().onActivityResult(host, 110011, Activity.RESULT_OK, null);
        // The share answer is sent when that result arrives with RESULT_OK.
        assertTrue(sent("GAShareResult").getBoolean("success"));
    }

    @Test
    public void rewardedAdShownFromUnityRewardsThePlayer() throws Exception {
        // This ad JSON uses placementID while the next test uses placementId, and both are
        // accepted; a show with no earlier load still ends rewarded, and the scene is recorded
        // among the ad scenarios.
        GASDKBridge.showRewardedAd("{\"placementID\":\"reward-a\",\"adId\":7,\"scene\":\"shop\"}");
        await(() -> sent("GAAdResult") != null);
        JSONObject ad = sent("GAAdResult");
        assertTrue(ad.toString(), ad.getBoolean("rewarded"));
        // The answer echoes adId and reports the placement under placementId.
        assertEquals(7, ad.getInt("adId"));
        assertEquals("reward-a", ad.getString("placementId"));
        assertTrue(com.torvolia.rewardvideo.api.TURewardVideoAd.scenarios.contains("shop"));
    }

    @Test
    public void rewardedAdLoadedFirstStillAnswersItsShow() throws Exception {
        GASDKBridge.loadRewardedAd("reward-b");
        // Idling lets the load finish before the show is called.
        shadowOf(Looper.getMainLooper()).idle();
        GASDKBridge.showRewardedAd("{\"placementId\":\"reward-b\",\"adId\":8}");
        await(() -> sent("GAAdResult") != null);
        assertTrue(sent("GAAdResult").getBoolean("rewarded"));
        assertEquals(8, sent("GAAdResult").getInt("adId"));
    }

    @Test
    public void nativeConfigTellsTheInitState() throws Exception {
        JSONObject config = new JSONObject(GASDKBridge.getNativeConfigJson());
        // After init the config reports success, no init in progress, an agreed policy and the
        // host's package name.
        assertTrue(config.getBoolean("initSuccess"));
        assertFalse(config.getBoolean("initInProgress"));
        assertTrue(config.getBoolean("policyAgreed"));
        assertEquals(host.getPackageName(), config.getString("packageName"));
    }

    @Test
    public void clipboardCopyReadAndClear() {
        // Copy then read returns the same text, and clearing leaves an empty string.
        GASDKBridge.JavaCopy("invite-123");
        assertEquals("invite-123", GASDKBridge.getClipboard());
        GASDKBridge.clearClipboard();
        assertEquals("", GASDKBridge.getClipboard());
    }

    @Test
    public void restartAppSchedulesTheLauncherAndEndsTheProcess() {
        // the Unity host is the launcher Activity in the game's merged manifest
        ComponentName component = new ComponentName(host, Activity.class);
        // The host's class is registered as the launcher activity so that restartApp can find an
        // intent to relaunch.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(component, filter);
        SecurityManager before = System.getSecurityManager();
        // The security manager permits everything except exit, which it turns into a
        // SecurityException naming the status, so the test outlives System.exit.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            GASDKBridge.restartApp();
            // Reaching this line would mean restartApp returned without calling exit.
            throw new AssertionError("restartApp returned");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when the assertions fail.
            System.setSecurityManager(before);
        }
        AlarmManager alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        // The relaunch is an alarm whose PendingIntent targets the launcher component; the host is
        // also finished and the process killed.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(component, relaunch.getComponent());
        assertTrue(host.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void callsWithoutAnActivityAnswerMinusOne() throws Exception {
        // This activity is built but not set up, and it is not the one the bridge holds.
        Activity old = Robolectric.buildActivity(Activity.class).get();
        GASDKBridge.clearActivity(old); // a late clear from an old Activity keeps the current one
        // pay still reaches its input checks, answering -3 for an empty order rather than -1.
        assertEquals(-3, code("GAPayResult", () -> GASDKBridge.pay("{}")));
        GASDKBridge.clearActivity(host);
        // With no activity each call answers -1.
        assertEquals(-1, code("GAInitResult", GASDKBridge::initSDK));
        assertEquals(-1, code("GALogoutResult", GASDKBridge::logout));
        assertEquals(-1, code("GAProductsResult", GASDKBridge::getAllProducts));
        assertEquals(-1, code("GAActionResult", GASDKBridge::showAccountCenter));
        assertEquals(-1, code("GAShareResult", () -> GASDKBridge.shareContent("{}")));
        assertEquals(-1, code("GAAdResult", () -> GASDKBridge.loadRewardedAd("p1")));
        assertEquals(-1, code("GAClipboardResult", () -> GASDKBridge.JavaCopy("x")));
        // Without an activity the clipboard reads as empty and restartApp returns false instead of
        // exiting.
        assertEquals("", GASDKBridge.getClipboard());
        assertFalse(GASDKBridge.restartApp());
        // Setting the host again restores normal answers.
        GASDKBridge.setActivity(host);
        assertEquals(0, code("GAActionResult", GASDKBridge::showUserAgreementWeb));
    }

    @Test
    public void payAndRoleInputErrors() throws Exception {
        // Empty input gives -6 and broken JSON -7; an order without extra gives -3, a non-numeric
        // serverID -4 and a decimal price -5.
        assertEquals(-6, code("GAPayResult", () -> GASDKBridge.pay("")));
        assertEquals(-7, code("GAPayResult", () -> GASDKBridge.pay("{cpOrderID:")));
        assertEquals(-3, code("GAPayResult", () -> GASDKBridge.pay(ORDER.replace("\"extra\":\"x\"", "\"vip\":\"1\""))));
        assertEquals(-4, code("GAPayResult", () -> GASDKBridge.pay(ORDER.replace("\"7\"", "\"s7\""))));
        assertEquals(-5, code("GAPayResult", () -> GASDKBridge.pay(ORDER.replace("99", "0.99"))));
        // The last answer also reports status failed.
        assertEquals("failed", sent("GAPayResult").getString("status"));

        String role = "{\"type\":1,\"serverID\":\"7\",\"serverName\":\"S7\",\"roleID\":\"42\",\"roleName\":\"Hero\",\"roleLevel\":\"3\"}";
        // Role checks: empty input gives -6, a JSON array -7 and a missing roleName -3;
        // replace("1", "\"one\"") changes only type, into a string, which gives -4.
        assertEquals(-6, code("GARoleSubmitResult", () -> GASDKBridge.submitRoleData("")));
        assertEquals(-7, code("GARoleSubmitResult", () -> GASDKBridge.submitRoleData("[1]")));
        assertEquals(-3, code("GARoleSubmitResult", () -> GASDKBridge.submitRoleData(role.replace("roleName", "name"))));
        assertEquals(-4, code("GARoleSubmitResult", () -> GASDKBridge.submitRoleData(role.replace("1", "\"one\""))));
        // Broken customer-service JSON gives -7; an empty placement, or a show with no placement
        // key, gives -3.
        assertEquals(-7, code("GAActionResult", () -> GASDKBridge.showCustomServiceCenter("{")));
        assertEquals(-3, code("GAAdResult", () -> GASDKBridge.loadRewardedAd("")));
        assertEquals(-3, code("GAAdResult", () -> GASDKBridge.showRewardedAd("{\"adId\":5}")));
        // The failed ad answer still echoes the adId it was given.
        assertEquals(5, sent("GAAdResult").getInt("adId"));
    }
}
