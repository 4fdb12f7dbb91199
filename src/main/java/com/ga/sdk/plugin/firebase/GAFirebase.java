/*
 * Forwards the SDK's analytics callbacks to Firebase Analytics. Each callback (init, agreement and
 * policy, register, login, account linking, role, purchase, share) picks an event name, optionally
 * builds a parameter map, and passes both to onCustomEvent, which turns the map into a Bundle of
 * strings and logs it. init must run first, because it stores the context and the Firebase
 * instance; until then onCustomEvent drops every event with an error log. roleID and serverID are
 * captured in onEnterGameSuc and reused by the share events, and login success also sets the
 * Firebase user ID and user properties.
 */
package com.ga.sdk.plugin.firebase;

import android.content.Context;
import android.os.Bundle;

import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DataUtils;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAParams;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.plugin.analytics.IAnalytics;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.GALoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class GAFirebase implements IAnalytics {
    /**
     * Assigned in init. While it is null, onCustomEvent discards events, and onLoginSuc calls it
     * directly, so init has to come before login.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set only in init. It is used for the stored first-open flag, the device ID and the package
     * name.
     */
    private Context context;
    /**
     * Stays null until onEnterGameSuc runs. Share events sent before that carry the text "null",
     * because onCustomEvent applies String.valueOf to null values.
     */
    private String roleID;
    private String serverID;

    @Override
    public void init(Context context, GAParams params) {
        // Both fields are assigned before the events below are sent; otherwise onCustomEvent would
        // see a null instance and drop them.
        this.context = context;
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // These two open events are sent on every init call, unlike the first-open event below.
        onCustomEvent("app_open", null);
        onCustomEvent("playfunsdk_open_game", null);
        // The flag reads as false when nothing is stored, so the first init writes true and sends
        // the event. Later inits find true and skip it.
        if (!StoreUtils.getBoolean(this.context, "playfunsdk_first_open_game", false)) {
            StoreUtils.putBoolean(this.context, "playfunsdk_first_open_game", true);
            // An empty map and null produce the same empty Bundle in onCustomEvent.
            onCustomEvent("playfunsdk_first_open_game", new HashMap<String, Object>());
        }
    }

    private FirebaseAnalytics getInstance() {
        if (this.mFirebaseAnalytics == null) {
            this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(GASDKManager.getInstance().getGameMainActivity());
        }
        return mFirebaseAnalytics;
    }

    @Override
    public void onInitBegin() {
        onCustomEvent("playfunsdk_init_begin", null);
    }

    @Override
    public void onInitSuc() {
        onCustomEvent("playfunsdk_init_success", null);
    }

    @Override
    public void onInitFail() {
        onCustomEvent("playfunsdk_init_fail", null);

    }

    @Override
    public void onAgreementShow() {
        onCustomEvent("playfunsdk_agreement_show", null);

    }

    @Override
    public void onAgreementSuc() {
        onCustomEvent("playfunsdk_agreement_success", null);

    }

    @Override
    public void onAgreementFail() {
        onCustomEvent("playfunsdk_agreement_fail", null);
    }

    @Override
    public void onPolicyShow() {
        onCustomEvent("playfunsdk_policy_show", null);
    }

    @Override
    public void onPolicySuc() {
        onCustomEvent("playfunsdk_policy_success", null);
    }

    @Override
    public void onPolicyFail() {
        onCustomEvent("playfunsdk_policy_fail", null);
    }

    @Override
    public void onAgreementAndPolicyAgree() {
        onCustomEvent("playfunsdk_agreement_policy_agree", null);
    }

    @Override
    public void onRegisterBegin(int i) {
        // Codes map to names as 1 Guest, 2 Email, 3 Google, 4 Facebook and 12 Apple. Any other
        // code still sends the event, with registerType set to the empty string.
        String type = "";
        switch (i) {
            case 1:
                type = "Guest";
                break;
            case 2:
                type = "Email";
                break;
            case 3:
                type = "Google";
                break;
            case 4:
                type = "Facebook";
                break;
            case 12:
                type = "Apple";
                break;
            default:
                type = "";
        }

        Map<String, Object> registerEventMap = new HashMap<String, Object>();
        registerEventMap.put("registerType", type);
        onCustomEvent("playfunsdk_register_begin", registerEventMap);
    }

    @Override
    public void onRegisterSuc(int i) {
        // Same code-to-name mapping as onRegisterBegin.
        String type = "";
        switch (i) {
            case 1:
                type = "Guest";
                break;
            case 2:
                type = "Email";
                break;
            case 3:
                type = "Google";
                break;
            case 4:
                type = "Facebook";
                break;
            case 12:
                type = "Apple";
                break;
            default:
                type = "";
        }
        Map<String, Object> firebaseEventMap = new HashMap<String, Object>();
        // Success sends two events: Firebase's predefined sign-up event with the method parameter,
        // then the custom one. For example, i = 3 sends sign_up{method=Google} and then the custom
        // event with registerType=Google.
        firebaseEventMap.put(FirebaseAnalytics.Param.METHOD, type);
        onCustomEvent(FirebaseAnalytics.Event.SIGN_UP, firebaseEventMap);
        Map<String, Object> registerEventMap = new HashMap<String, Object>();
        registerEventMap.put("registerType", type);
        onCustomEvent("playfunsdk_register_success", registerEventMap);
    }

    @Override
    public void onRegisterFail(int i) {
        // Same code-to-name mapping as onRegisterBegin. An unknown code sends the fail event with
        // an empty type.
        String type = "";
        switch (i) {
            case 1:
                type = "Guest";
                break;
            case 2:
                type = "Email";
                break;
            case 3:
                type = "Google";
                break;
            case 4:
                type = "Facebook";
                break;
            case 12:
                type = "Apple";
                break;
            default:
                type = "";
        }
        Map<String, Object> registerEventMap = new HashMap<String, Object>();
        registerEventMap.put("registerType", type);
        onCustomEvent("playfunsdk_register_fail", registerEventMap);

    }

    @Override
    public void onLoginBegin(int type) {
        // Uses the same codes as registration, but an unknown code sends no event at all, because
        // there is no default branch.
        switch (type) {
            case 1:
                //游客登录
                onCustomEvent("playfunsdk_login_guest_begin", null);
                break;
            case 2:
                //邮箱登录
                onCustomEvent("playfunsdk_login_email_begin", null);
                break;
            case 12:
                //苹果登录
                onCustomEvent("playfunsdk_login_apple_begin", null);
                break;
            case 3:
                //谷歌登录
                onCustomEvent("playfunsdk_login_google_begin", null);
                break;
            case 4:
                //facebook登录
                onCustomEvent("playfunsdk_login_facebook_begin", null);
                break;
        }
    }

    @Override
    public void onLoginSuc(int type) {

        // Picks the per-type success event first. An unknown code skips the event but still runs
        // the user-property block below.
        switch (type) {
            case 1:
                //游客登录
                onCustomEvent("playfunsdk_login_guest_success", null);
                break;
            case 2:
                //邮箱登录
                onCustomEvent("playfunsdk_login_email_success", null);
                break;
            case 12:
                //苹果登录
                onCustomEvent("playfunsdk_login_apple_success", null);
                break;
            case 3:
                //谷歌登录
                onCustomEvent("playfunsdk_login_google_success", null);
                break;
            case 4:
                //facebook登录
                onCustomEvent("playfunsdk_login_facebook_success", null);
                break;
        }

        // Expects a current login user, since its uid is read without a null check. The uid
        // becomes both the Firebase user ID and the "uid" user property.
        String uid = GALoginManager.getInstance().getCurrLoginUser().getUid();
        mFirebaseAnalytics.setUserId(uid);
        mFirebaseAnalytics.setUserProperty("uid", uid);
        // Each property is written on every login success, so a later login replaces the values
        // from an earlier one.
        mFirebaseAnalytics.setUserProperty("deviceID", DeviceUtils.getDeviceID(this.context));
        mFirebaseAnalytics.setUserProperty("sdkVersion", GAGlobalConfig.getInstance().getLocalSDKVersionName());
        mFirebaseAnalytics.setUserProperty("packageName", this.context.getPackageName());
        mFirebaseAnalytics.setUserProperty("deviceSystem", "1");
        mFirebaseAnalytics.setUserProperty("ip", DeviceUtils.getIP());
        mFirebaseAnalytics.setUserProperty("channelID", "0");
        mFirebaseAnalytics.setUserProperty("deviceType", DeviceUtils.getModel());
    }

    @Override
    public void onLoginFail(int type) {
        // Same code-to-event mapping as onLoginBegin. Unknown codes log nothing.
        switch (type) {
            case 1:
                //游客登录
                onCustomEvent("playfunsdk_login_guest_fail", null);
                break;
            case 2:
                //邮箱登录
                onCustomEvent("playfunsdk_login_email_fail", null);
                break;
            case 12:
                //苹果登录
                onCustomEvent("playfunsdk_login_apple_fail", null);
                break;
            case 3:
                //谷歌登录
                onCustomEvent("playfunsdk_login_google_fail", null);
                break;
            case 4:
                //facebook登录
                onCustomEvent("playfunsdk_login_facebook_fail", null);
                break;
        }
    }

    @Override
    public void onLogout() {
        onCustomEvent("playfunsdk_logout_success", null);
    }

    @Override
    public void onAccountUpgradeBegin(int type) {

        // Only codes 2, 3, 4 and 12 are handled here. Code 1 and any other code send no event.
        switch (type) {
            case 2:
                //邮箱登录
                onCustomEvent("playfunsdk_connect_email_begin", null);
                break;
            case 3:
                //谷歌登录
                onCustomEvent("playfunsdk_connect_google_begin", null);
                break;
            case 4:
                //facebook登录
                onCustomEvent("playfunsdk_connect_facebook_begin", null);
                break;
            case 12:
                //苹果登录
                onCustomEvent("playfunsdk_connect_apple_begin", null);
                break;
        }

    }

    @Override
    public void onAccountUpgradeSuc(int type) {
        // Same code set as onAccountUpgradeBegin, with the success event names.
        switch (type) {
            case 2:
                //邮箱登录
                onCustomEvent("playfunsdk_connect_email_success", null);
                break;
            case 3:
                //谷歌登录
                onCustomEvent("playfunsdk_connect_google_success", null);
                break;
            case 4:
                //facebook登录
                onCustomEvent("playfunsdk_connect_facebook_success", null);
                break;
            case 12:
                //苹果登录
                onCustomEvent("playfunsdk_connect_apple_success", null);
                break;
        }
    }

    @Override
    public void onAccountUpgradeFail(int type) {
        // Same code set as onAccountUpgradeBegin, with the fail event names.
        switch (type) {
            case 2:
                //邮箱登录
                onCustomEvent("playfunsdk_connect_email_fail", null);
                break;
            case 3:
                //谷歌登录
                onCustomEvent("playfunsdk_connect_google_fail", null);
                break;
            case 4:
                //facebook登录
                onCustomEvent("playfunsdk_connect_facebook_fail", null);
                break;
            case 12:
                //苹果登录
                onCustomEvent("playfunsdk_connect_apple_fail", null);
                break;
        }
    }

    @Override
    public void onCreateRoleBegin(GARoleData garoleData) {
        // Every role callback converts the role with DataUtils.roleToMap and sends the result
        // under its own event name.
        onCustomEvent("playfunsdk_create_role_start", DataUtils.getInstance().roleToMap(garoleData));

    }

    @Override
    public void onCreateRoleSuc(GARoleData garoleData) {
        onCustomEvent("playfunsdk_create_role_success", DataUtils.getInstance().roleToMap(garoleData));
    }

    @Override
    public void onCreateRoleFail(GARoleData garoleData) {
        onCustomEvent("playfunsdk_create_role_fail", DataUtils.getInstance().roleToMap(garoleData));
    }

    @Override
    public void onEnterGameBegin(GARoleData garoleData) {
        onCustomEvent("playfunsdk_enter_game", DataUtils.getInstance().roleToMap(garoleData));
    }

    @Override
    public void onEnterGameSuc(GARoleData garoleData) {
        // Keeps the IDs of the role that entered the game for the share events. Each later call
        // overwrites them.
        this.roleID = garoleData.getRoleID();
        this.serverID = garoleData.getServerID();
        onCustomEvent("playfunsdk_enter_success", DataUtils.getInstance().roleToMap(garoleData));
    }

    @Override
    public void onEnterGameFail(GARoleData garoleData) {
        onCustomEvent("playfunsdk_enter_fail", DataUtils.getInstance().roleToMap(garoleData));
    }

    @Override
    public void onLevelup(GARoleData garoleData) {
        // Level-up sends two events. The first is Firebase's predefined level-up event, with the
        // role level added to the role map under the level parameter. The second is the custom
        // event, built from a new roleToMap call.
        Map<String, Object> firebaseEventMap = DataUtils.getInstance().roleToMap(garoleData);
        firebaseEventMap.put(FirebaseAnalytics.Param.LEVEL, garoleData.getRoleLevel());
        onCustomEvent(FirebaseAnalytics.Event.LEVEL_UP, firebaseEventMap);
        onCustomEvent("playfunsdk_level_up", DataUtils.getInstance().roleToMap(garoleData));
    }

    @Override
    public void onExitGame(GARoleData garoleData) {
        onCustomEvent("playfunsdk_exit_game", DataUtils.getInstance().roleToMap(garoleData));
    }

    @Override
    public void onDelRole(GARoleData garoleData) {
        onCustomEvent("playfunsdk_role_delete_success", DataUtils.getInstance().roleToMap(garoleData));

    }

    @Override
    public void onPurchaseBegin(GAOrder gaOrder) {
        Map<String, Object> paramsMap = new HashMap<>();
        // At the start of a purchase, the "orderID" key holds the order ID from getCpOrderID. On
        // success, that ID moves to "cpOrderID", and "orderID" holds the ID from the order result.
        paramsMap.put("orderID", gaOrder.getCpOrderID());//这里firebase有特殊 用orderID
        paramsMap.put("productID", gaOrder.getProductID());
        paramsMap.put("moneyType", gaOrder.getLocalCurrency());
        paramsMap.put("roleID", gaOrder.getRoleID());
        paramsMap.put("price", gaOrder.getPrice());
        paramsMap.put("serverID", gaOrder.getServerID());
        paramsMap.put("productName", gaOrder.getProductName());
        paramsMap.put("payType", "google");
        // A digit-only micros string is parsed to a long, for example "4990000" becomes 4990000.
        // Any other value becomes 0. onCustomEvent later sends the number as text.
        long productPrice = DataUtils.isDigit(gaOrder.getLocalePriceAmountMicros()) ? Long.parseLong(gaOrder.getLocalePriceAmountMicros()) : 0;
        paramsMap.put("orderPrice", productPrice);
        onCustomEvent("playfunsdk_pay_begin", paramsMap);
    }

    @Override
    public void onPurchaseSuc(GAOrder gaOrder) {
        Map<String, Object> paramsMap = new HashMap<>();
        // Reads the order result without a null check, so success expects it to be set. Cancel and
        // failure allow it to be null.
        paramsMap.put("orderID", gaOrder.getOrderResult().getOrderID());
        paramsMap.put("productID", gaOrder.getProductID());
        paramsMap.put("moneyType", gaOrder.getLocalCurrency());
        paramsMap.put("roleID", gaOrder.getRoleID());
        paramsMap.put("cpOrderID", gaOrder.getCpOrderID());
        paramsMap.put("price", gaOrder.getPrice());
        paramsMap.put("serverID", gaOrder.getServerID());
        paramsMap.put("productName", gaOrder.getProductName());
        paramsMap.put("payType", "google");
        // Same micros parsing as in onPurchaseBegin.
        long productPrice = DataUtils.isDigit(gaOrder.getLocalePriceAmountMicros()) ? Long.parseLong(gaOrder.getLocalePriceAmountMicros()) : 0;
        paramsMap.put("orderPrice", productPrice);
        onCustomEvent("playfunsdk_pay_success", paramsMap);
    }

    @Override
    public void onPurchaseCancel(GAOrder gaOrder) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cpOrderID", gaOrder.getCpOrderID());
        // When no order result exists yet, orderID is sent as the empty string.
        paramsMap.put("orderID", gaOrder.getOrderResult() == null ? ""
                : gaOrder.getOrderResult().getOrderID());
        onCustomEvent("playfunsdk_pay_cancel", paramsMap);
    }

    @Override
    public void onPurchaseFailed(GAOrder gaOrder) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("cpOrderID", gaOrder.getCpOrderID());
        // Same null handling as onPurchaseCancel: a missing order result gives an empty orderID.
        paramsMap.put("orderID", gaOrder.getOrderResult() == null ? ""
                : gaOrder.getOrderResult().getOrderID());
        onCustomEvent("playfunsdk_pay_failed", paramsMap);

    }

    /**
     * Extra user info is not forwarded to Firebase.
     */
    @Override
    public void onSetUserExtraInfo(Map<String, Object> extraInfo) {

    }

    @Override
    public void onShareType(GAShareData shareData) {
        Map<String, Object> paramsMap = new HashMap<>();
        // Falls back to an empty sdkUID when nobody is logged in.
        paramsMap.put("sdkUID", GALoginManager.getInstance().getCurrLoginUser() == null ? ""
                : GALoginManager.getInstance().getCurrLoginUser().getUid());
        paramsMap.put("serverID", serverID);
        paramsMap.put("roleID", roleID);
        // The map is always built, but an event is sent only when the share channel is 0. For
        // other channels the call has no effect.
        if (shareData.getShareChannel() == 0) {
            onCustomEvent("playfunsdk_share_facebook", paramsMap);
        }
    }

    @Override
    public void onShareSuc(GAShareData shareData) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sdkUID", GALoginManager.getInstance().getCurrLoginUser() == null ? ""
                : GALoginManager.getInstance().getCurrLoginUser().getUid());
        paramsMap.put("serverID", serverID);
        paramsMap.put("roleID", roleID);
        // Same channel check as onShareType. Only channel 0 sends the success event.
        if (shareData.getShareChannel() == 0) {
            onCustomEvent("playfunsdk_fb_share_success", paramsMap);
        }
    }

    @Override
    public void onShareFail(GAShareData shareData) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sdkUID", GALoginManager.getInstance().getCurrLoginUser() == null ? ""
                : GALoginManager.getInstance().getCurrLoginUser().getUid());
        paramsMap.put("serverID", serverID);
        paramsMap.put("roleID", roleID);
        // Same channel check as onShareType. Only channel 0 sends the fail event.
        if (shareData.getShareChannel() == 0) {
            onCustomEvent("playfunsdk_fb_share_fail", paramsMap);
        }
    }

    /**
     * Tutorial progress is not sent to Firebase.
     */
    @Override
    public void onCompleteTutorial(int step, String stepDes) {

    }

    @Override
    public void onCustomEvent(String eventName, Map<String, Object> map) {
        // Single gate for every event in this class: before init, calls are logged as errors and
        // dropped instead of throwing.
        if (mFirebaseAnalytics == null) {
            Log.e("DEMOSDK", "GAFirebase", "firebase analytics is null");
            return;
        }
        Bundle bundle = new Bundle();
        if (map != null) {
            // Each value is stored as a string through String.valueOf. For example, a level of 5
            // becomes "5", a long price becomes its digits, and a null value becomes "null".
            for (String key : map.keySet()) {
                bundle.putString(key, String.valueOf(map.get(key)));
            }
        }
        Log.d("DEMOSDK", "GAFirebase", "onCustomEvent: " + eventName);
        // When map is null, the event is logged with an empty Bundle rather than no Bundle.
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
}
