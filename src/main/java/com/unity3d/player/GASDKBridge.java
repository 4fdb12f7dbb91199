/*
 * Bridges Unity calls to the GA SDK and reports SDK outcomes back to Unity as JSON messages. Unity
 * calls the public static methods. SDK actions such as login, pay, share and ads go through
 * runOnUiThread, which checks that an Activity is held and that init succeeded, then runs the SDK
 * call on that Activity's UI thread. Results arrive on SDK_LISTENER or on a per-show
 * GARewardAdListener, are wrapped by baseResult and sent through sendToUnity, which drops messages
 * until initSDK has marked Unity ready. Init, policy, push-token and account-center state live in
 * static fields guarded by LOCK, so initSDK has to be called first: it enables delivery, starts
 * init once and replays results already recorded.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GASDKListener;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAProduct;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.plugin.ad.reward.IRewardAdListener;
import com.ga.sdk.service.GASDKManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class GASDKBridge {

    private static final String TAG = "GASDKBridge";
    /**
     * UnitySendMessage delivers a message only to a GameObject with exactly this name in the
     * loaded scene, calling the method named by UNITY_CALLBACK_METHOD with a single string
     * argument.
     */
    private static final String UNITY_GAME_OBJECT = "SDKManager";
    private static final String UNITY_CALLBACK_METHOD = "ThirdPart2Unity";
    /**
     * trimLogText keeps the first LOG_LIMIT characters and appends the full length: for example, a
     * 600-character payload is logged as its first 512 characters followed by "...(600)".
     */
    private static final int LOG_LIMIT = 512;
    // When true, login waits until the GA policy callback reports agreement.
    private static final boolean REQUIRE_POLICY_BEFORE_LOGIN = false;

    /**
     * Guards every mutable static field below. The helpers whose names end in Locked read several
     * of these fields and must run while LOCK is held, so that the JSON they build reflects one
     * consistent state; messages are then sent after the lock is released.
     */
    private static final Object LOCK = new Object();

    /**
     * Weak so the bridge does not keep a finished Activity alive. getActivity can therefore return
     * null at any time, and callers report that case as "Activity is not ready".
     */
    private static WeakReference<Activity> currentActivityRef;
    /**
     * Set only by initSDK and never cleared. Until it is set, sendToUnity discards every message
     * instead of queueing it, which is why init, policy and push results are also cached below for
     * replay.
     */
    private static boolean unityCallbackReady;
    /**
     * Only reported to Unity, as "initStarted" in getNativeConfigJson; no branch reads it.
     */
    private static boolean initRequested;
    private static boolean initInProgress;
    private static boolean initSuccess;
    /**
     * Once true this stays true, including after a failed init, so ensureInitialized never calls
     * the SDK init again and initSDK only replays the stored result.
     */
    private static boolean hasInitResult;
    private static int lastInitCode;
    private static String lastInitMessage = "";
    /**
     * The policy and push-token fields cache the last callback values so that initSDK can replay
     * them and getNativeConfigJson can report them.
     */
    private static boolean hasPolicyResult;
    private static boolean policyAgreed;
    private static boolean hasPushTokenResult;
    private static String lastPushToken = "";
    private static boolean pushTokenSuccess;
    private static boolean pushPermissionGranted;
    /**
     * The two account-center flags form a small state machine. showAccountCenter sets the active
     * flag; an onLogout while it is active sets the logout flag; the next login callback with both
     * flags set is reported as GASwitchAccountResult instead of GALoginResult.
     */
    private static boolean accountCenterFlowActive;
    private static boolean accountCenterLogoutReceived;

    /**
     * The only listener passed to GASDKManager.init. Each callback logs, updates the cached state
     * under LOCK where it has any, and forwards one JSON message to Unity.
     */
    private static final GASDKListener SDK_LISTENER = new GASDKListener() {
        @Override
        public void onInitSuccess() {
            logStage("callback.onInitSuccess", describeActivity(getActivity()));
            JSONObject policyResult = null;
            JSONObject initResult;
            synchronized (LOCK) {
                initInProgress = false;
                hasInitResult = true;
                initSuccess = true;
                lastInitCode = 0;
                lastInitMessage = "GA SDK init success";
                // Init success also records the policy as agreed, so isLoginReady passes right
                // away whatever REQUIRE_POLICY_BEFORE_LOGIN is set to, unless a later
                // onPolicyResult reports false.
                hasPolicyResult = true;
                policyAgreed = true;
                policyResult = buildPolicyResultLocked();
                initResult = buildInitResultLocked();
            }
            logStage("policyGate.skipped", REQUIRE_POLICY_BEFORE_LOGIN
                    ? "policy callback is enabled before login"
                    : "login does not require GA policy callback");
            // Both messages are sent after the lock is released, with the init result first and
            // the policy result second.
            sendToUnity("GAInitResult", initResult);
            if (policyResult != null) {
                sendToUnity("GAPolicyResult", policyResult);
            }
        }

        @Override
        public void onInitFailed(int code, String message) {
            logStage("callback.onInitFailed", "code=" + code + ", message=" + trimLogText(message));
            JSONObject initResult;
            synchronized (LOCK) {
                // A failed init is final for this process: hasInitResult stays true, so later
                // initSDK calls replay this code and message rather than retrying.
                initInProgress = false;
                hasInitResult = true;
                initSuccess = false;
                lastInitCode = code;
                lastInitMessage = message;
                initResult = buildInitResultLocked();
            }
            sendToUnity("GAInitResult", initResult);
        }

        @Override
        public void onLoginSuccess(GAUser user) {
            logStage("callback.onLoginSuccess", summarizeUser(user));
            // Consuming always resets both flags, so only the first login callback after an
            // account-center logout is routed as a switch.
            boolean switchAccount = consumeAccountCenterLoginAsSwitch();
            String functionName = switchAccount ? "GASwitchAccountResult" : "GALoginResult";
            JSONObject result = baseResult(true, 0, switchAccount ? "GA switch account" : "GA login success");
            put(result, "uid", user == null ? "" : user.getUid());
            put(result, "token", user == null ? "" : user.getToken());
            put(result, "accountType", user == null ? 0 : user.getAccountType());
            if (switchAccount) {
                logStage("callback.onLoginSuccess.route", "send GASwitchAccountResult after account center logout");
            }
            // Fetches the product list automatically after each login; the list reaches Unity
            // later as GAProductsResult through onProductsResult. A failure here is only logged,
            // and the login message is sent without waiting for the fetch.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    try {
                        GASDKManager.getInstance().getAllProducts(activity);
                    } catch (Exception exception) {
                        Log.w(TAG, "getAllProducts after login failed", exception);
                    }
                });
            }
            sendToUnity(functionName, result);
        }

        @Override
        public void onLoginFailed(int code, String message) {
            logStage("callback.onLoginFailed", "code=" + code + ", message=" + trimLogText(message));
            // A failed login also consumes the account-center flags, so after an account-center
            // logout the failure is reported under GASwitchAccountResult.
            sendToUnity(consumeAccountCenterLoginAsSwitch() ? "GASwitchAccountResult" : "GALoginResult",
                    baseResult(false, code, message));
        }

        @Override
        public void onLogout() {
            logStage("callback.onLogout", "success=true");
            // The logout is always reported to Unity as GALogoutResult; when the account center is
            // open it also arms the switch routing for the next login.
            if (markAccountCenterLogout()) {
                logStage("callback.onLogout.route", "account center logout, wait for login as switch account");
            }
            sendToUnity("GALogoutResult", baseResult(true, 0, "GA logout success"));
        }

        @Override
        public void onUpgradeSuccess(GAUser user) {
            logStage("callback.onUpgradeSuccess", summarizeUser(user));
            JSONObject result = baseResult(true, 0, "GA upgrade success");
            put(result, "uid", user == null ? "" : user.getUid());
            sendToUnity("GAUpgradeResult", result);
        }

        @Override
        public void onProductsResult(int code, List<GAProduct> products) {
            // Null entries in the list still take a slot, since productToJson returns an empty
            // object for them.
            JSONArray productArray = new JSONArray();
            if (products != null) {
                for (GAProduct product : products) {
                    productArray.put(productToJson(product));
                }
            }
            logStage("callback.onProductsResult", "code=" + code
                    + ", count=" + (products == null ? 0 : products.size())
                    + ", payload=" + sanitizeForLog(productArray.toString()));
            // A failed fetch (a non-zero code, or a null list) is reported as a failure but still
            // carries an empty products array and "[]" as rawJson. Unity gets the list both as a
            // JSON string and as an array.
            JSONObject result = baseResult(products != null && code == 0, code, products == null ? "GA products result is null" : "GA products result");
            put(result, "rawJson", productArray.toString());
            put(result, "products", productArray);
            sendToUnity("GAProductsResult", result);
        }

        @Override
        public void onPaySuccess(GAOrder order) {
            // rawJson carries the whole order as returned by orderToJson: "{}" for a null order,
            // or only cpOrderID and productID if toJSONObject throws.
            logStage("callback.onPaySuccess", summarizeOrder(order));
            JSONObject result = baseResult(true, 0, "GA pay success");
            put(result, "status", "success");
            put(result, "cpOrderID", order == null ? "" : order.getCpOrderID());
            put(result, "productID", order == null ? "" : order.getProductID());
            put(result, "rawJson", orderToJson(order).toString());
            sendToUnity("GAPayResult", result);
        }

        @Override
        public void onPayFailed(int code, String message) {
            logStage("callback.onPayFailed", "code=" + code + ", message=" + trimLogText(message));
            JSONObject result = baseResult(false, code, message);
            put(result, "status", "failed");
            sendToUnity("GAPayResult", result);
        }

        @Override
        public void onPayCancel(int code, String message) {
            logStage("callback.onPayCancel", "code=" + code + ", message=" + trimLogText(message));
            JSONObject result = baseResult(false, code, message);
            put(result, "status", "cancel");
            sendToUnity("GAPayResult", result);
        }

        @Override
        public void onPushToken(String pushToken, boolean success, boolean hasPermission) {
            logStage("callback.onPushToken", "token=" + maskText(pushToken)
                    + ", success=" + success
                    + ", permissionGranted=" + hasPermission);
            JSONObject pushResult;
            synchronized (LOCK) {
                hasPushTokenResult = true;
                // A null token is stored as "", so Unity and getNativeConfigJson always see a
                // string.
                lastPushToken = pushToken == null ? "" : pushToken;
                pushTokenSuccess = success;
                pushPermissionGranted = hasPermission;
                pushResult = buildPushTokenResultLocked();
            }
            sendToUnity("GAPushTokenResult", pushResult);
        }

        @Override
        public void onPolicyResult(boolean agreed) {
            logStage("callback.onPolicyResult", "agreed=" + agreed);
            JSONObject policyResult;
            synchronized (LOCK) {
                hasPolicyResult = true;
                policyAgreed = agreed;
                policyResult = buildPolicyResultLocked();
            }
            sendToUnity("GAPolicyResult", policyResult);
        }

        @Override
        public void onSwitchAccount(GAUser user) {
            // Clearing the account-center flags first means that a later login callback for the
            // same flow is not also reported as a switch.
            clearAccountCenterSwitchState("callback.onSwitchAccount");
            logStage("callback.onSwitchAccount", summarizeUser(user));
            String uid = user == null ? "" : user.getUid();
            String token = user == null ? "" : user.getToken();
            // Success requires both a uid and a token. For example, uid "123" with an empty token
            // is sent as success false with code -1, still carrying the uid.
            boolean success = !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
            JSONObject result = baseResult(success, success ? 0 : -1, success
                    ? "GA switch account"
                    : "GA switch account missing user credential");
            put(result, "uid", uid);
            put(result, "token", token);
            put(result, "accountType", user == null ? 0 : user.getAccountType());
            sendToUnity("GASwitchAccountResult", result);
        }

        @Override
        public void onReviewComplete() {
            logStage("callback.onReviewComplete", "success=true");
            sendToUnity("GAReviewResult", baseResult(true, 0, "GA review complete"));
        }

        @Override
        public void onShareResult(boolean success) {
            logStage("callback.onShareResult", "success=" + success);
            // The code is 0 on both outcomes, so only success tells a failed share apart.
            sendToUnity("GAShareResult", baseResult(success, 0, success ? "GA share success" : "GA share failed"));
        }
    };

    private GASDKBridge() {
    }

    /**
     * Same effect as setActivity, with an extra log line that marks the host Activity's creation.
     */
    public static void onHostActivityCreate(Activity activity) {
        logStage("onHostActivityCreate", describeActivity(activity));
        setActivity(activity);
    }

    /**
     * Replaces any Activity already held; passing null drops the reference.
     */
    public static void setActivity(Activity activity) {
        synchronized (LOCK) {
            currentActivityRef = activity == null ? null : new WeakReference<>(activity);
        }
        logStage("setActivity", describeActivity(activity));
    }

    /**
     * Clears only when the held Activity is this one or already gone, so a late call from an old
     * Activity does not drop a newer one set in the meantime.
     */
    public static void clearActivity(Activity activity) {
        synchronized (LOCK) {
            Activity current = getActivityLocked();
            if (current == null || current == activity) {
                currentActivityRef = null;
            }
        }
        logStage("clearActivity", describeActivity(activity));
    }

    /**
     * Only logs the request code and permission count; nothing is forwarded to the SDK or to
     * Unity.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logStage("onRequestPermissionsResult", "requestCode=" + requestCode
                + ", permissions=" + (permissions == null ? 0 : permissions.length));
    }

    /**
     * Entry point Unity has to call first. It marks Unity ready before anything else, so even the
     * "Activity is not ready" failure is delivered. The snapshot is taken before
     * ensureInitialized, so it holds only results recorded by earlier calls; results from an init
     * started here arrive later through SDK_LISTENER. Calling initSDK again resends the cached
     * results, so Unity can receive GAInitResult more than once.
     */
    public static void initSDK() {
        Activity activity = getActivity();
        ResultSnapshot snapshot;
        synchronized (LOCK) {
            unityCallbackReady = true;
            snapshot = buildResultSnapshotLocked();
        }
        logStage("initSDK.request", "activity=" + describeActivity(activity)
                + ", snapshot=" + describeSnapshot(snapshot));
        if (activity == null) {
            sendFailure("GAInitResult", -1, "Activity is not ready");
            return;
        }
        ensureInitialized(activity);
        dispatchSnapshot(snapshot);
    }

    public static void login() {
        // Clearing the flags means a login started by Unity itself is never reported as an account
        // switch.
        clearAccountCenterSwitchState("login.request");
        logStage("login.request", "ready=" + isLoginReady() + ", activity=" + describeActivity(getActivity()));
        // Code -3 is sent with a message from getLoginNotReadyMessage that separates a pending
        // init, a missing or failed init, and a policy not yet agreed.
        if (!isLoginReady()) {
            sendFailure("GALoginResult", -3, getLoginNotReadyMessage());
            return;
        }
        runOnUiThread("GALoginResult", true, activity -> GASDKManager.getInstance().login(activity));
    }

    public static void logout() {
        // Clearing the flags first makes markAccountCenterLogout return false for this logout, so
        // it does not arm the switch routing.
        clearAccountCenterSwitchState("logout.request");
        logStage("logout.request", describeActivity(getActivity()));
        runOnUiThread("GALogoutResult", true, activity -> GAPlatform.getInstance().logout(activity));
    }

    /**
     * Schedules a relaunch, then ends the process. The return value matters only in the false
     * cases, because killProcess and System.exit end the process before a true result is returned.
     */
    public static boolean restartApp() {
        Activity activity = getActivity();
        logStage("restartApp.request", describeActivity(activity));
        if (activity == null) {
            Log.e(TAG, "restartApp failed: Activity is not ready");
            return false;
        }
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launchIntent == null) {
            Log.e(TAG, "restartApp failed: launch intent is null");
            return false;
        }
        // NEW_TASK is needed because the intent is later launched outside this Activity, and
        // CLEAR_TASK makes the relaunch start a fresh task. CANCEL_CURRENT replaces any earlier
        // PendingIntent with the same request code, and IMMUTABLE is required by newer Android
        // versions.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent restartIntent = PendingIntent.getActivity(
                activity.getApplicationContext(),
                1001,
                launchIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Fires on the elapsed-realtime clock 300 ms from now, so the alarm is still pending
            // when the process is killed below. Without an AlarmManager the Activity is started
            // directly instead.
            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 300L,
                    restartIntent);
        } else {
            activity.startActivity(launchIntent);
        }
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        return true;
    }

    /**
     * Parsing and validation run on the UI thread after the init check. Empty or invalid JSON is
     * reported as -6 or -7, and missing or badly typed fields as -3, -4 or -5; sendFailure adds
     * status "failed" to each of these. The payment outcome itself arrives through SDK_LISTENER.
     */
    public static void pay(String orderJson) {
        logStage("pay.request", sanitizeForLog(orderJson));
        runOnUiThread("GAPayResult", true, activity -> {
            JSONObject jsonObject = parseJson(orderJson, "GAPayResult");
            if (jsonObject == null) {
                return;
            }
            GAOrder order = buildOrder(jsonObject);
            if (order == null) {
                return;
            }
            logStage("pay.dispatch", summarizeOrder(order));
            GAPlatform.getInstance().pay(activity, order);
        });
    }

    public static void submitRoleData(String roleJson) {
        logStage("submitRoleData.request", sanitizeForLog(roleJson));
        runOnUiThread("GARoleSubmitResult", true, activity -> {
            JSONObject jsonObject = parseJson(roleJson, "GARoleSubmitResult");
            if (jsonObject == null) {
                return;
            }
            GARoleData roleData = buildRoleData(jsonObject);
            if (roleData == null) {
                return;
            }
            logStage("submitRoleData.dispatch", summarizeRoleData(roleData));
            // Unity is told the data was submitted as soon as submitGameData returns; no SDK
            // callback confirms it, so success means only that the call did not throw.
            GAPlatform.getInstance().submitGameData(activity, roleData);
            JSONObject result = baseResult(true, 0, "Role data submitted");
            put(result, "type", roleData.getType());
            put(result, "serverID", roleData.getServerID());
            put(result, "roleID", roleData.getRoleID());
            sendToUnity("GARoleSubmitResult", result);
        });
    }

    public static void getAllProducts() {
        logStage("getAllProducts.request", describeActivity(getActivity()));
        // Only starts the request; the products reach Unity through onProductsResult.
        runOnUiThread("GAProductsResult", true, activity -> GASDKManager.getInstance().getAllProducts(activity));
    }

    public static void showUserAgreementWeb() {
        logStage("showUserAgreementWeb.request", describeActivity(getActivity()));
        runOnUiThread("GAActionResult", true, activity -> {
            GAPlatform.getInstance().showUserAgreementWeb(activity);
            // GAActionResult reports only that the page was opened, not anything the user chose in
            // it.
            sendActionResult("showUserAgreementWeb");
        });
    }

    public static void showPrivacyAgreementWeb() {
        logStage("showPrivacyAgreementWeb.request", describeActivity(getActivity()));
        runOnUiThread("GAActionResult", true, activity -> {
            GAPlatform.getInstance().showPrivacyAgreementWeb(activity);
            sendActionResult("showPrivacyAgreementWeb");
        });
    }

    public static void showAccountCenter() {
        // The flag is set before runOnUiThread checks the Activity and init state, so it stays set
        // even if the call fails, until the next login, logout or switch clears it.
        markAccountCenterOpened();
        logStage("showAccountCenter.request", describeActivity(getActivity()));
        runOnUiThread("GAActionResult", true, activity -> {
            GAPlatform.getInstance().showAccountCenter(activity);
            sendActionResult("showAccountCenter");
        });
    }

    public static void showCustomServiceCenter(String roleJson) {
        logStage("showCustomServiceCenter.request", sanitizeForLog(roleJson));
        runOnUiThread("GAActionResult", true, activity -> {
            GARoleData roleData;
            // Empty input opens the center with a blank GARoleData. Any other input must pass
            // buildRoleData, whose failures go out under GARoleSubmitResult because that helper
            // names its own callback.
            if (TextUtils.isEmpty(roleJson)) {
                roleData = new GARoleData();
            } else {
                JSONObject jsonObject = parseJson(roleJson, "GAActionResult");
                if (jsonObject == null) {
                    return;
                }
                roleData = buildRoleData(jsonObject);
                if (roleData == null) {
                    return;
                }
            }
            GAPlatform.getInstance().showCustomServiceCenter(activity, roleData);
            sendActionResult("showCustomServiceCenter");
        });
    }

    public static void shareContent(String shareJson) {
        logStage("shareContent.request", sanitizeForLog(shareJson));
        runOnUiThread("GAShareResult", true, activity -> {
            JSONObject jsonObject = parseJson(shareJson, "GAShareResult");
            if (jsonObject == null) {
                return;
            }
            GAShareData shareData = buildShareData(activity, jsonObject);
            if (shareData == null) {
                return;
            }
            logStage("shareContent.dispatch", sanitizeForLog(jsonObject.toString()));
            // The share outcome reaches Unity later through onShareResult.
            GAPlatform.getInstance().shareContent(activity, shareData);
        });
    }

    public static void loadRewardedAd(String placementId) {
        logStage("loadRewardedAd.request", "placementId=" + maskText(placementId));
        runOnUiThread("GAAdResult", true, activity -> {
            // The load call passes no listener, so only the missing-placement failure is reported
            // from here; it carries adId 0 and an empty placementId.
            if (TextUtils.isEmpty(placementId)) {
                sendAdResult(false, false, 0, "", -3, "Missing ad placementId");
                return;
            }
            GAPlatform.getInstance().loadRewardAd(placementId);
            logStage("loadRewardedAd.dispatch", "placementId=" + maskText(placementId));
        });
    }

    public static void showRewardedAd(String adJson) {
        logStage("showRewardedAd.request", sanitizeForLog(adJson));
        runOnUiThread("GAAdResult", true, activity -> {
            JSONObject jsonObject = parseJson(adJson, "GAAdResult");
            if (jsonObject == null) {
                return;
            }
            // Accepts several key names and takes the first one present. For example,
            // {"codeId":"abc","adId":"7"} gives placementId "abc", adId 7 and the default scene
            // "unity_rewarded_ad"; a non-integer adId becomes 0.
            String placementId = getStringAny(jsonObject, "placementId", "placementID", "codeId", "adUnitId");
            if (TextUtils.isEmpty(placementId)) {
                sendAdResult(false, false, getIntegerAny(jsonObject, "adId") == null ? 0 : getIntegerAny(jsonObject, "adId"), "", -3, "Missing ad placementId");
                return;
            }
            int adId = getIntegerAny(jsonObject, "adId", "advertisementId", "advertisement_id") == null
                    ? 0
                    : getIntegerAny(jsonObject, "adId", "advertisementId", "advertisement_id");
            String scene = defaultIfEmpty(getStringAny(jsonObject, "scene", "sceneId", "sceneName"), "unity_rewarded_ad");
            logStage("showRewardedAd.dispatch", "adId=" + adId
                    + ", placementId=" + maskText(placementId)
                    + ", scene=" + trimLogText(scene));
            // A new listener for each show carries this adId and placement, so every GAAdResult
            // says which request it answers.
            GAPlatform.getInstance().showRewardAd(activity, placementId, scene, new GARewardAdListener(adId, placementId));
        });
    }

    /**
     * Returns a synchronous copy of the cached state for Unity to read directly. The push token is
     * returned unmasked, since only the log line is sanitized, and packageName is present only
     * while an Activity is held.
     */
    public static String getNativeConfigJson() {
        JSONObject jsonObject = new JSONObject();
        synchronized (LOCK) {
            put(jsonObject, "unityCallbackReady", unityCallbackReady);
            put(jsonObject, "initStarted", initRequested);
            put(jsonObject, "initInProgress", initInProgress);
            put(jsonObject, "hasInitResult", hasInitResult);
            put(jsonObject, "initSuccess", initSuccess);
            put(jsonObject, "lastInitCode", lastInitCode);
            put(jsonObject, "lastInitMessage", lastInitMessage);
            put(jsonObject, "hasPolicyResult", hasPolicyResult);
            put(jsonObject, "policyAgreed", policyAgreed);
            put(jsonObject, "hasPushTokenResult", hasPushTokenResult);
            put(jsonObject, "pushToken", lastPushToken);
            put(jsonObject, "pushTokenSuccess", pushTokenSuccess);
            put(jsonObject, "pushPermissionGranted", pushPermissionGranted);
        }
        Activity activity = getActivity();
        if (activity != null) {
            put(jsonObject, "packageName", activity.getPackageName());
        }
        String nativeResult = jsonObject.toString();
        logStage("getNativeConfigJson.result", sanitizeForLog(nativeResult));
        return nativeResult;
    }

    /**
     * Runs on the calling thread. A null text becomes an empty clip, and only the missing-Activity
     * case sends a message to Unity; a successful copy sends nothing.
     */
    public static void JavaCopy(String text) {
        Activity activity = getActivity();
        logStage("JavaCopy.request", "text=" + maskText(text) + ", activity=" + describeActivity(activity));
        if (activity == null) {
            sendFailure("GAClipboardResult", -1, "Activity is not ready");
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static String getClipboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip() || clipboardManager.getPrimaryClip() == null) {
            return "";
        }
        // Reads only the first item. coerceToText turns a URI or intent item into text, so the
        // result is never null.
        ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
        CharSequence text = item == null ? "" : item.coerceToText(activity);
        String result = text == null ? "" : text.toString();
        logStage("getClipboard.result", "text=" + maskText(result));
        return result;
    }

    public static void clearClipboard() {
        logStage("clearClipboard.request", describeActivity(getActivity()));
        // Writes an empty plain-text clip rather than removing the clip, so getClipboard
        // afterwards returns "".
        JavaCopy("");
    }

    /**
     * The ready flag is read under the lock but the message is sent outside it. Messages sent
     * before initSDK are lost; only init, policy and push results can be recovered through replay.
     */
    public static void sendToUnity(String functionName, Object params) {
        synchronized (LOCK) {
            if (!unityCallbackReady) {
                Log.i(TAG, "Skip GA callback before Unity is ready: " + functionName);
                return;
            }
        }
        sendToUnityNow(functionName, params);
    }

    private static void sendToUnityNow(String functionName, Object params) {
        // Wraps every message in one envelope. For example, sendFailure("GALoginResult", -3, "x")
        // becomes
        // {"FunctionName":"GALoginResult","SDKParams":{"success":false,"code":-3,"message":"x"}}.
        // The params are nested as an object rather than a string, and null params become {}.
        JSONObject jsonObject = new JSONObject();
        put(jsonObject, "FunctionName", functionName);
        put(jsonObject, "SDKParams", params == null ? new JSONObject() : params);
        String payload = jsonObject.toString();
        logStage("sendToUnity", "function=" + functionName + ", payload=" + sanitizeForLog(payload));
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_CALLBACK_METHOD, payload);
    }

    private static GAOrder buildOrder(JSONObject jsonObject) {
        logStage("buildOrder.input", sanitizeForLog(jsonObject.toString()));
        // Presence is checked first, using the same aliases as the reads below; the first missing
        // key is reported with code -3.
        String missing = firstMissing(jsonObject,
                "cpOrderID",
                "serverID",
                "roleID",
                "roleName",
                "roleLevel",
                "serverName",
                "price",
                "productID",
                "productName",
                "productDesc",
                "extra");
        if (!TextUtils.isEmpty(missing)) {
            sendFailure("GAPayResult", -3, "Missing pay field: " + missing);
            return null;
        }

        String cpOrderID = getStringAny(jsonObject, "cpOrderID", "cpOrderId", "orderId", "order_id");
        String serverID = getStringAny(jsonObject, "serverID", "serverId");
        String roleID = getStringAny(jsonObject, "roleID", "roleId");
        String roleName = getStringAny(jsonObject, "roleName");
        String roleLevel = getStringAny(jsonObject, "roleLevel");
        String serverName = getStringAny(jsonObject, "serverName");
        String productID = getStringAny(jsonObject, "productID", "productId");
        String productName = getStringAny(jsonObject, "productName");
        String productDesc = getStringAny(jsonObject, "productDesc", "productDec");
        String extra = getStringAny(jsonObject, "extra", "extInfo");
        String payNotifyUrl = getStringAny(jsonObject, "payNotifyUrl");
        String currency = defaultIfEmpty(getStringAny(jsonObject, "currency", "currencyName"), "USD");
        String vip = getStringAny(jsonObject, "vip");
        String localFormattedPrice = getStringAny(jsonObject, "localFormattedPrice");
        String localePriceAmountMicros = getStringAny(jsonObject, "localePriceAmountMicros");
        String localCurrency = getStringAny(jsonObject, "localCurrency");

        // A value can pass the presence check and still fail here. For example, serverID "s1"
        // gives -4, and price "9.99" gives -5 because getIntegerAny accepts only whole numbers.
        // serverID is checked but passed on as the original string.
        if (!canParseInt(serverID)) {
            sendFailure("GAPayResult", -4, "serverID must be an integer string");
            return null;
        }
        Integer price = getIntegerAny(jsonObject, "price", "money");
        if (price == null) {
            sendFailure("GAPayResult", -5, "price must be an integer");
            return null;
        }

        GAOrder order = new GAOrder();
        order.setCpOrderID(cpOrderID);
        order.setServerID(serverID);
        order.setRoleID(roleID);
        order.setRoleName(roleName);
        order.setRoleLevel(roleLevel);
        order.setServerName(serverName);
        order.setPrice(price);
        order.setProductID(productID);
        order.setProductName(productName);
        order.setProductDesc(productDesc);
        order.setExtra(extra);
        // payNotifyUrl is set only when non-empty, while the other optional fields are set even
        // when they are "", and currency defaults to "USD".
        if (!TextUtils.isEmpty(payNotifyUrl)) {
            order.setPayNotifyUrl(payNotifyUrl);
        }
        order.setCurrency(currency);
        order.setVip(vip);
        order.setLocalFormattedPrice(localFormattedPrice);
        order.setLocalePriceAmountMicros(localePriceAmountMicros);
        order.setLocalCurrency(localCurrency);
        logStage("buildOrder.output", summarizeOrder(order));
        return order;
    }

    private static GARoleData buildRoleData(JSONObject jsonObject) {
        logStage("buildRoleData.input", sanitizeForLog(jsonObject.toString()));
        // Every failure here is reported as GARoleSubmitResult, whichever public method called
        // this.
        String missing = firstMissing(jsonObject,
                "type",
                "serverID",
                "serverName",
                "roleID",
                "roleName",
                "roleLevel");
        if (!TextUtils.isEmpty(missing)) {
            sendFailure("GARoleSubmitResult", -3, "Missing role field: " + missing);
            return null;
        }

        Integer type = getIntegerAny(jsonObject, "type");
        if (type == null) {
            sendFailure("GARoleSubmitResult", -4, "type must be an integer");
            return null;
        }

        GARoleData roleData = new GARoleData();
        roleData.setType(type);
        roleData.setServerID(getStringAny(jsonObject, "serverID", "serverId"));
        roleData.setServerName(getStringAny(jsonObject, "serverName"));
        roleData.setRoleID(getStringAny(jsonObject, "roleID", "roleId"));
        roleData.setRoleName(getStringAny(jsonObject, "roleName"));
        roleData.setRoleLevel(getStringAny(jsonObject, "roleLevel"));
        roleData.setUid(getStringAny(jsonObject, "uid"));
        roleData.setAccountID(getStringAny(jsonObject, "accountID", "accountId"));
        roleData.setVip(getStringAny(jsonObject, "vip"));
        // Optional numeric fields are set only when they parse; a missing or malformed channelID,
        // createTime or lastLevelUpTime leaves the GARoleData default untouched.
        Integer channelID = getIntegerAny(jsonObject, "channelID", "channelId");
        if (channelID != null) {
            roleData.setChannelID(channelID);
        }
        Long createTime = getLongAny(jsonObject, "createTime");
        if (createTime != null) {
            roleData.setCreateTime(createTime);
        }
        Long lastLevelUpTime = getLongAny(jsonObject, "lastLevelUpTime");
        if (lastLevelUpTime != null) {
            roleData.setLastLevelUpTime(lastLevelUpTime);
        }
        String extraData = getStringAny(jsonObject, "extraData");
        // extraData is kept only if it is JSON object or array text; anything else, such as a bare
        // string or a number, is dropped without a report.
        if (isValidJson(extraData)) {
            roleData.setExtraData(extraData);
        }
        logStage("buildRoleData.output", summarizeRoleData(roleData));
        return roleData;
    }

    private static GAShareData buildShareData(Activity activity, JSONObject jsonObject) {
        logStage("buildShareData.input", sanitizeForLog(jsonObject.toString()));
        // Fallbacks fill the optional fields: an empty title becomes the app label, an empty link
        // becomes a store-listing URL built from the package name, and an empty description
        // becomes "Invite code: X" when an invite code is given, or "" otherwise.
        String title = getStringAny(jsonObject, "title");
        if (TextUtils.isEmpty(title)) {
            title = getApplicationLabel(activity);
        }
        String description = getStringAny(jsonObject, "desc", "message");
        String inviteCode = getStringAny(jsonObject, "inviteCode", "query");
        String linkUrl = getStringAny(jsonObject, "linkUrl", "url");
        if (TextUtils.isEmpty(linkUrl) && activity != null) {
            linkUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        if (TextUtils.isEmpty(description)) {
            description = TextUtils.isEmpty(inviteCode) ? "" : "Invite code: " + inviteCode;
        }
        if (TextUtils.isEmpty(linkUrl)) {
            sendFailure("GAShareResult", -3, "Missing share field: linkUrl");
            return null;
        }

        GAShareData shareData = new GAShareData();
        shareData.setShareChannel(2);
        shareData.setShareType(0);
        shareData.setTitle(title);
        shareData.setDesc(description);
        shareData.setLinkUrl(linkUrl);
        logStage("buildShareData.output", "title=" + trimLogText(title)
                + ", desc=" + trimLogText(description)
                + ", linkUrl=" + maskText(linkUrl));
        return shareData;
    }

    /**
     * Shared shape for every GAAdResult: baseResult plus rewarded, adId and placementId, with a
     * null placement sent as "".
     */
    private static void sendAdResult(boolean success, boolean rewarded, int adId, String placementId, int code, String message) {
        JSONObject jsonObject = baseResult(success, code, message);
        put(jsonObject, "rewarded", rewarded);
        put(jsonObject, "adId", adId);
        put(jsonObject, "placementId", placementId == null ? "" : placementId);
        sendToUnity("GAAdResult", jsonObject);
    }

    private static void markAccountCenterOpened() {
        synchronized (LOCK) {
            accountCenterFlowActive = true;
            accountCenterLogoutReceived = false;
        }
        logStage("accountCenter.state", "opened");
    }

    /**
     * Returns false, and changes nothing, when the account center was not opened through
     * showAccountCenter.
     */
    private static boolean markAccountCenterLogout() {
        synchronized (LOCK) {
            if (!accountCenterFlowActive) {
                return false;
            }
            accountCenterLogoutReceived = true;
            return true;
        }
    }

    /**
     * For example, showAccountCenter, then onLogout, then onLoginSuccess returns true and routes
     * the login to GASwitchAccountResult. showAccountCenter followed directly by a login returns
     * false. Both paths reset the flags.
     */
    private static boolean consumeAccountCenterLoginAsSwitch() {
        synchronized (LOCK) {
            boolean switchAccount = accountCenterFlowActive && accountCenterLogoutReceived;
            accountCenterFlowActive = false;
            accountCenterLogoutReceived = false;
            return switchAccount;
        }
    }

    /**
     * Logs only when a flag was actually set, so routine login and logout calls do not add a log
     * line.
     */
    private static void clearAccountCenterSwitchState(String reason) {
        boolean changed;
        synchronized (LOCK) {
            changed = accountCenterFlowActive || accountCenterLogoutReceived;
            accountCenterFlowActive = false;
            accountCenterLogoutReceived = false;
        }
        if (changed) {
            logStage("accountCenter.state", "cleared by " + reason);
        }
    }

    /**
     * Checks run on the calling thread and the action on the Activity's UI thread. No Activity
     * gives -1 and a failed or missing init gives -2, with either failure sent under the given
     * callback name; any exception the action throws becomes -99 with its message. Only init is
     * checked here, not the policy gate.
     */
    private static void runOnUiThread(String functionName, boolean requireInit, ActivityAction action) {
        Activity activity = getActivity();
        logStage("runOnUiThread", "callback=" + functionName
                + ", requireInit=" + requireInit
                + ", activity=" + describeActivity(activity));
        if (activity == null) {
            sendFailure(functionName, -1, "Activity is not ready");
            return;
        }
        if (requireInit && !isInitSuccess()) {
            sendFailure(functionName, -2, "GA SDK is not initialized");
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                action.run(activity);
            } catch (Exception exception) {
                sendFailure(functionName, -99, safeMessage(exception));
            }
        });
    }

    private static JSONObject parseJson(String jsonString, String functionName) {
        logStage("parseJson", "callback=" + functionName + ", payload=" + sanitizeForLog(jsonString));
        // Empty input gives -6, and unparsable input gives -7 with the parser's message appended.
        if (TextUtils.isEmpty(jsonString)) {
            sendFailure(functionName, -6, "JSON is empty");
            return null;
        }
        try {
            return new JSONObject(jsonString);
        } catch (JSONException exception) {
            sendFailure(functionName, -7, "Invalid JSON: " + exception.getMessage());
            return null;
        }
    }

    private static JSONObject productToJson(GAProduct product) {
        JSONObject jsonObject = new JSONObject();
        if (product == null) {
            return jsonObject;
        }
        put(jsonObject, "localProductID", product.getLocalProductID());
        put(jsonObject, "platformProductID", product.getPlatformProductID());
        put(jsonObject, "price", product.getPrice());
        put(jsonObject, "name", product.getName());
        put(jsonObject, "localePrice", product.getLocalePrice());
        put(jsonObject, "localeCurrency", product.getLocaleCurrency());
        put(jsonObject, "localePriceAmountMicros", product.getLocalePriceAmountMicros());
        return jsonObject;
    }

    private static JSONObject orderToJson(GAOrder order) {
        JSONObject jsonObject = new JSONObject();
        if (order == null) {
            return jsonObject;
        }
        try {
            // If the SDK's own serialization throws, only the order ID and product ID are kept, so
            // logs and rawJson still identify the order.
            return order.toJSONObject();
        } catch (Exception exception) {
            put(jsonObject, "cpOrderID", order.getCpOrderID());
            put(jsonObject, "productID", order.getProductID());
            return jsonObject;
        }
    }

    /**
     * Common shape of every Unity result. A null message is sent as "", so the message field is
     * always a string.
     */
    private static JSONObject baseResult(boolean success, int code, String message) {
        JSONObject jsonObject = new JSONObject();
        put(jsonObject, "success", success);
        put(jsonObject, "code", code);
        put(jsonObject, "message", message == null ? "" : message);
        return jsonObject;
    }

    private static void sendFailure(String functionName, int code, String message) {
        logStage("sendFailure", "function=" + functionName + ", code=" + code + ", message=" + trimLogText(message));
        JSONObject jsonObject = baseResult(false, code, message);
        // Pay failures also carry status "failed", the same field the pay callbacks set, so Unity
        // can read status for every GAPayResult.
        if ("GAPayResult".equals(functionName)) {
            put(jsonObject, "status", "failed");
        }
        sendToUnity(functionName, jsonObject);
    }

    private static void sendActionResult(String action) {
        JSONObject jsonObject = baseResult(true, 0, "GA action called");
        put(jsonObject, "action", action);
        sendToUnity("GAActionResult", jsonObject);
    }

    /**
     * Returns the canonical key name of the first required field that is empty under all its
     * aliases, or "" when all are present. The order of the keys decides which field is reported.
     * For example, {"cpOrderId":"A"} passes the order-ID check and then reports "serverID". Keys
     * without an alias branch are looked up by their exact name only.
     */
    private static String firstMissing(JSONObject jsonObject, String... keys) {
        for (String key : keys) {
            if ("cpOrderID".equals(key)) {
                if (TextUtils.isEmpty(getStringAny(jsonObject, "cpOrderID", "cpOrderId", "orderId", "order_id"))) {
                    return key;
                }
            } else if ("serverID".equals(key)) {
                if (TextUtils.isEmpty(getStringAny(jsonObject, "serverID", "serverId"))) {
                    return key;
                }
            } else if ("roleID".equals(key)) {
                if (TextUtils.isEmpty(getStringAny(jsonObject, "roleID", "roleId"))) {
                    return key;
                }
            } else if ("productID".equals(key)) {
                if (TextUtils.isEmpty(getStringAny(jsonObject, "productID", "productId"))) {
                    return key;
                }
            } else if ("price".equals(key)) {
                if (TextUtils.isEmpty(getStringAny(jsonObject, "price", "money"))) {
                    return key;
                }
            } else if ("productDesc".equals(key)) {
                if (TextUtils.isEmpty(getStringAny(jsonObject, "productDesc", "productDec"))) {
                    return key;
                }
            } else if ("extra".equals(key)) {
                if (TextUtils.isEmpty(getStringAny(jsonObject, "extra", "extInfo"))) {
                    return key;
                }
            } else if (TextUtils.isEmpty(getStringAny(jsonObject, key))) {
                return key;
            }
        }
        return "";
    }

    /**
     * The first key that is present and non-null wins even if its value is empty. For example,
     * {"price":"","money":5} returns "" without trying "money". Numbers, booleans and nested JSON
     * are turned into their text, so 12.0 becomes "12.0".
     */
    private static String getStringAny(JSONObject jsonObject, String... keys) {
        for (String key : keys) {
            if (!jsonObject.has(key) || jsonObject.isNull(key)) {
                continue;
            }
            return String.valueOf(jsonObject.opt(key));
        }
        return "";
    }

    /**
     * Returns null for a missing, empty or non-integer value. For example, "12" and 12 give 12,
     * while 12.0 reads as "12.0" and gives null, as does a value outside the int range.
     */
    private static Integer getIntegerAny(JSONObject jsonObject, String... keys) {
        String value = getStringAny(jsonObject, keys);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Same rules as getIntegerAny, over the long range, so millisecond timestamps fit.
     */
    private static Long getLongAny(JSONObject jsonObject, String... keys) {
        String value = getStringAny(jsonObject, keys);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * parseInt does not trim, so " 7" fails while "007" passes; "-3" passes too.
     */
    private static boolean canParseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    /**
     * Accepts only object or array text after trimming; valid JSON scalars such as "5" or "\"x\""
     * return false.
     */
    private static boolean isValidJson(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            String trimmed = value.trim();
            if (trimmed.startsWith("{")) {
                new JSONObject(trimmed);
                return true;
            }
            if (trimmed.startsWith("[")) {
                new JSONArray(trimmed);
                return true;
            }
        } catch (JSONException ignore) {
            return false;
        }
        return false;
    }

    private static String defaultIfEmpty(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private static void logStage(String stage, String detail) {
        // Every log line has the form "stage | detail", with the detail cut to LOG_LIMIT
        // characters.
        Log.i(TAG, stage + " | " + trimLogText(detail));
    }

    private static String trimLogText(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (value.length() <= LOG_LIMIT) {
            return value;
        }
        return value.substring(0, LOG_LIMIT) + "...(" + value.length() + ")";
    }

    /**
     * Keeps the first and last three characters. For example, "abcdefgh" becomes "abc***fgh", and
     * anything of six characters or fewer becomes "***".
     */
    private static String maskText(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        if (value.length() <= 6) {
            return "***";
        }
        return value.substring(0, 3) + "***" + value.substring(value.length() - 3);
    }

    /**
     * JSON text is parsed so that sensitive values can be masked at any depth before the result is
     * cut to LOG_LIMIT. Text that is not JSON, or that fails to parse, is only cut, and a parse
     * failure adds a warning.
     */
    private static String sanitizeForLog(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String trimmed = value.trim();
        try {
            if (trimmed.startsWith("{")) {
                return trimLogText(maskJsonObject(new JSONObject(trimmed)).toString());
            }
            if (trimmed.startsWith("[")) {
                return trimLogText(maskJsonArray(new JSONArray(trimmed)).toString());
            }
        } catch (Exception exception) {
            Log.w(TAG, "Failed to sanitize log payload", exception);
        }
        return trimLogText(value);
    }

    private static JSONObject maskJsonObject(JSONObject jsonObject) {
        JSONObject safeJson = new JSONObject();
        if (jsonObject == null) {
            return safeJson;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(safeJson, key, maskJsonValue(key, jsonObject.opt(key)));
        }
        return safeJson;
    }

    private static JSONArray maskJsonArray(JSONArray jsonArray) {
        JSONArray safeArray = new JSONArray();
        if (jsonArray == null) {
            return safeArray;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            // Array elements have no key of their own, so a plain value in an array is never
            // masked; objects inside the array are still checked by their own keys.
            safeArray.put(maskJsonValue("", jsonArray.opt(i)));
        }
        return safeArray;
    }

    private static Object maskJsonValue(String key, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject) {
            return maskJsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return maskJsonArray((JSONArray) value);
        }
        if (value instanceof CharSequence) {
            // String values are masked under sensitive keys. Otherwise, JSON embedded in a string
            // is sanitized in turn, and other strings are cut to LOG_LIMIT.
            String text = String.valueOf(value);
            if (isSensitiveKey(key)) {
                return maskText(text);
            }
            if (looksLikeJson(text)) {
                return sanitizeForLog(text);
            }
            return trimLogText(text);
        }
        if (value instanceof Number || value instanceof Boolean) {
            // Numbers and booleans under sensitive keys become masked strings. For example,
            // "uid":12345678 is logged as "123***678".
            return isSensitiveKey(key) ? maskText(String.valueOf(value)) : value;
        }
        return trimLogText(String.valueOf(value));
    }

    private static boolean looksLikeJson(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String trimmed = value.trim();
        return trimmed.startsWith("{") || trimmed.startsWith("[");
    }

    private static boolean isSensitiveKey(String key) {
        // Case-insensitive substring match, so "cpOrderID", "accessToken" and "extraData" are all
        // masked. "uid" and "rawjson" must match the whole key, so "roleUid" is logged as is.
        String lower = key == null ? "" : key.toLowerCase();
        return lower.contains("token")
                || "uid".equals(lower)
                || lower.contains("openid")
                || lower.contains("union")
                || lower.contains("appkey")
                || lower.contains("appid")
                || lower.contains("secret")
                || lower.contains("order")
                || lower.contains("notifyurl")
                || lower.contains("customer")
                || lower.contains("extra")
                || "rawjson".equals(lower);
    }

    private static String describeActivity(Activity activity) {
        if (activity == null) {
            return "null";
        }
        // The identity hash tells apart two instances of the same Activity class in the logs.
        return activity.getClass().getSimpleName()
                + "@" + Integer.toHexString(System.identityHashCode(activity))
                + ", pkg=" + activity.getPackageName();
    }

    private static String describeSnapshot(ResultSnapshot snapshot) {
        if (snapshot == null) {
            return "null";
        }
        // Logs only which categories the snapshot carries, not their contents.
        return "init=" + (snapshot.initResult != null)
                + ", policy=" + (snapshot.policyResult != null)
                + ", push=" + (snapshot.pushTokenResult != null);
    }

    private static String summarizeUser(GAUser user) {
        if (user == null) {
            return "null";
        }
        // uid and token are masked by sanitizeForLog because of their keys; accountType is logged
        // as is.
        JSONObject safeJson = new JSONObject();
        put(safeJson, "uid", user.getUid());
        put(safeJson, "token", user.getToken());
        put(safeJson, "accountType", user.getAccountType());
        return sanitizeForLog(safeJson.toString());
    }

    private static String summarizeOrder(GAOrder order) {
        return sanitizeForLog(orderToJson(order).toString());
    }

    private static String summarizeRoleData(GARoleData roleData) {
        if (roleData == null) {
            return "null";
        }
        JSONObject safeJson = new JSONObject();
        put(safeJson, "type", roleData.getType());
        put(safeJson, "serverID", roleData.getServerID());
        put(safeJson, "serverName", roleData.getServerName());
        put(safeJson, "roleID", roleData.getRoleID());
        put(safeJson, "roleName", roleData.getRoleName());
        put(safeJson, "roleLevel", roleData.getRoleLevel());
        put(safeJson, "uid", roleData.getUid());
        put(safeJson, "accountID", roleData.getAccountID());
        put(safeJson, "vip", roleData.getVip());
        return sanitizeForLog(safeJson.toString());
    }

    private static String getApplicationLabel(Activity activity) {
        if (activity == null) {
            return "Game Share";
        }
        CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        return label == null ? "Game Share" : label.toString();
    }

    /**
     * Falls back to a fixed text so Unity never receives a null or empty message for an exception.
     */
    private static String safeMessage(Exception exception) {
        return exception == null || exception.getMessage() == null
                ? "Unknown GA SDK error"
                : exception.getMessage();
    }

    /**
     * Starts the SDK init at most once per process. A call that arrives while init is running, or
     * after any result, returns without doing anything.
     */
    private static void ensureInitialized(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean shouldStart;
        synchronized (LOCK) {
            if (initInProgress || hasInitResult) {
                return;
            }
            initRequested = true;
            initInProgress = true;
            shouldStart = true;
            lastInitCode = 0;
            lastInitMessage = "GA SDK init started";
            // The policy state is reset here so that an older agreement is not reported before
            // this init's result arrives.
            hasPolicyResult = false;
            policyAgreed = false;
        }
        logStage("ensureInitialized", "activity=" + describeActivity(activity)
                + ", shouldStart=" + shouldStart);
        // Init runs on the UI thread. An exception thrown synchronously by the SDK is recorded as
        // a failed init with code -2 and sent as GAInitResult, the same way onInitFailed reports
        // it.
        activity.runOnUiThread(() -> {
            try {
                GAPlatform.getInstance().isSandbox(false);
                GASDKManager.getInstance().init(activity, SDK_LISTENER);
            } catch (Exception exception) {
                logStage("ensureInitialized.exception", safeMessage(exception));
                JSONObject initResult;
                synchronized (LOCK) {
                    initInProgress = false;
                    hasInitResult = true;
                    initSuccess = false;
                    lastInitCode = -2;
                    lastInitMessage = safeMessage(exception);
                    initResult = buildInitResultLocked();
                }
                sendToUnity("GAInitResult", initResult);
            }
        });
    }

    private static boolean isInitSuccess() {
        synchronized (LOCK) {
            return initSuccess;
        }
    }

    private static boolean isLoginReady() {
        synchronized (LOCK) {
            if (!initSuccess) {
                return false;
            }
            // Init must have succeeded; the policy is checked only when
            // REQUIRE_POLICY_BEFORE_LOGIN is true.
            return !REQUIRE_POLICY_BEFORE_LOGIN || policyAgreed;
        }
    }

    private static String getLoginNotReadyMessage() {
        synchronized (LOCK) {
            if (!initSuccess) {
                return initInProgress ? "GA SDK init is pending" : "GA SDK is not initialized";
            }
            return REQUIRE_POLICY_BEFORE_LOGIN ? "GA policy is not agreed yet" : "GA login is not ready";
        }
    }

    private static Activity getActivity() {
        synchronized (LOCK) {
            return getActivityLocked();
        }
    }

    /**
     * For callers that already hold LOCK, such as clearActivity, which compares and clears the
     * reference in one step.
     */
    private static Activity getActivityLocked() {
        return currentActivityRef == null ? null : currentActivityRef.get();
    }

    private static void put(JSONObject jsonObject, String name, Object value) {
        try {
            // Null is stored as JSONObject.NULL, so the key is still present with a JSON null. A
            // value JSONObject rejects, such as a NaN double, is logged and left out of the
            // object.
            jsonObject.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException exception) {
            Log.w(TAG, "Failed to build JSON field: " + name, exception);
        }
    }

    /**
     * Must be called with LOCK held. Each field is filled only when its category has a result, and
     * the other fields stay null.
     */
    private static ResultSnapshot buildResultSnapshotLocked() {
        ResultSnapshot snapshot = new ResultSnapshot();
        if (hasInitResult) {
            snapshot.initResult = buildInitResultLocked();
        }
        if (hasPolicyResult) {
            snapshot.policyResult = buildPolicyResultLocked();
        }
        if (hasPushTokenResult) {
            snapshot.pushTokenResult = buildPushTokenResultLocked();
        }
        return snapshot;
    }

    /**
     * Replays in a fixed order of init, policy, then push token, and only the categories the
     * snapshot filled.
     */
    private static void dispatchSnapshot(ResultSnapshot snapshot) {
        logStage("dispatchSnapshot", describeSnapshot(snapshot));
        if (snapshot == null) {
            return;
        }
        if (snapshot.initResult != null) {
            sendToUnity("GAInitResult", snapshot.initResult);
        }
        if (snapshot.policyResult != null) {
            sendToUnity("GAPolicyResult", snapshot.policyResult);
        }
        if (snapshot.pushTokenResult != null) {
            sendToUnity("GAPushTokenResult", snapshot.pushTokenResult);
        }
    }

    private static JSONObject buildInitResultLocked() {
        // alreadyInitialized repeats the success flag, and pending is true while init is still
        // running.
        JSONObject result = baseResult(initSuccess, lastInitCode, lastInitMessage);
        put(result, "alreadyInitialized", initSuccess);
        put(result, "pending", initInProgress);
        return result;
    }

    private static JSONObject buildPolicyResultLocked() {
        // success mirrors the agreement and the code is always 0; the message shows whether the
        // policy gate is enabled.
        JSONObject result = baseResult(policyAgreed, 0, REQUIRE_POLICY_BEFORE_LOGIN
                ? "GA policy agreed"
                : "GA policy gate skipped");
        put(result, "agreed", policyAgreed);
        return result;
    }

    private static JSONObject buildPushTokenResultLocked() {
        // success comes from the SDK's push callback and the code is always 0; permissionGranted
        // is reported separately, so a token can arrive without notification permission.
        JSONObject result = baseResult(pushTokenSuccess, 0, "GA push token result");
        put(result, "token", lastPushToken);
        put(result, "permissionGranted", pushPermissionGranted);
        return result;
    }

    /**
     * Holds results built under LOCK so they can be sent after the lock is released.
     */
    private final static class ResultSnapshot {
        private JSONObject initResult;
        private JSONObject policyResult;
        private JSONObject pushTokenResult;
    }

    /**
     * Allows the action to throw checked exceptions, which runOnUiThread reports as -99.
     */
    private interface ActivityAction {
        void run(Activity activity) throws Exception;
    }

    /**
     * One instance per showRewardedAd call. The rewarded flag makes onClosed report a failure only
     * when no reward arrived first, while onSkip, onFailed and onLoadFailed report a failure
     * whatever the flag. onLoaded, onShow and onClicked only log.
     */
    private static final class GARewardAdListener implements IRewardAdListener {

        private final int adId;
        private final String placementId;
        private boolean rewarded;

        private GARewardAdListener(int adId, String placementId) {
            this.adId = adId;
            this.placementId = placementId;
        }

        @Override
        public void onLoadFailed(int errorCode, String errorMsg) {
            logStage("rewardedAd.callback", "onLoadFailed code=" + errorCode
                    + ", message=" + trimLogText(errorMsg));
            sendAdResult(false, false, adId, placementId, errorCode, defaultIfEmpty(errorMsg, "Rewarded ad load failed"));
        }

        @Override
        public void onLoaded() {
            logStage("rewardedAd.callback", "onLoaded adId=" + adId + ", placementId=" + maskText(placementId));
        }

        @Override
        public void onShow() {
            logStage("rewardedAd.callback", "onShow adId=" + adId + ", placementId=" + maskText(placementId));
        }

        @Override
        public void onClicked() {
            logStage("rewardedAd.callback", "onClicked adId=" + adId + ", placementId=" + maskText(placementId));
        }

        @Override
        public void onClosed() {
            logStage("rewardedAd.callback", "onClosed adId=" + adId + ", rewarded=" + rewarded);
            if (!rewarded) {
                // Code 306 is shared with onSkip, so Unity reads a close before the reward and a
                // skip the same way except for the message.
                sendAdResult(false, false, adId, placementId, 306, "Rewarded ad closed before reward");
            }
        }

        @Override
        public void onSkip() {
            logStage("rewardedAd.callback", "onSkip adId=" + adId);
            sendAdResult(false, false, adId, placementId, 306, "Rewarded ad skipped");
        }

        @Override
        public void onRewarded(String rewardItem, int rewardAmount) {
            // Set before the success message is sent, so a close that follows a reward is not also
            // reported as a failure.
            rewarded = true;
            logStage("rewardedAd.callback", "onRewarded adId=" + adId
                    + ", placementId=" + maskText(placementId)
                    + ", item=" + trimLogText(rewardItem)
                    + ", num=" + rewardAmount);
            sendAdResult(true, true, adId, placementId, 0, "GA rewarded ad success");
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            logStage("rewardedAd.callback", "onFailed code=" + errorCode
                    + ", message=" + trimLogText(errorMsg));
            sendAdResult(false, false, adId, placementId, errorCode, defaultIfEmpty(errorMsg, "Rewarded ad failed"));
        }
    }
}
