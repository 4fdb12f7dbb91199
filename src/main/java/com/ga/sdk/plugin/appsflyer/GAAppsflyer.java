/*
 * Implements the analytics callbacks on top of the AppsFlyer Android library. init configures and
 * starts the shared AppsFlyerLib instance, and later callbacks turn SDK events into logEvent
 * calls, though most are left empty. The Context saved by init is used by every call, so init must
 * run before any callback. Active paths are first open, login, registration, tutorial completion,
 * and purchase begin and success. The two purchase callbacks send a standard af_ event directly,
 * then build a second map that goes through onCustomEvent, which forwards only names containing
 * "af_".
 */
package com.ga.sdk.plugin.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DataUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAParams;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.plugin.analytics.IAnalytics;
import com.ga.sdk.service.login.GALoginManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class GAAppsflyer implements IAnalytics {
    /**
     * Set only in init; it stays null until then, and every logEvent and StoreUtils call here
     * passes it.
     */
    private Context context;
    @Override
    public void init(Context context, GAParams params) {
        this.context = context;
        // Read from the plugin params under "dev.key"; it is passed unchanged to
        // AppsFlyerLib.init.
        String devKey = params.getString("dev.key");
        Log.d("PLAYFUNSDK","GAAppsflyer", "dev key:" + devKey);

        // Every attribution callback only writes to the debug log, so conversion data is not kept
        // or passed on.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> attributionData) {
                for (String attrName : attributionData.keySet()){
                    Log.d("PLAYFUNSDK","GAAppsflyer", "onConversionDataSuccess. attribute:"  + attrName + "="+ attributionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("PLAYFUNSDK","GAAppsflyer", "onConversionDataFail. error getting conversion data:"  + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()){
                    Log.d("PLAYFUNSDK","GAAppsflyer", "onAppOpenAttribution. attribute:"  + attrName + "="+ attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("PLAYFUNSDK","GAAppsflyer", "onAttributionFailure error:"  + errorMessage);
            }
        };

        // init must come before start, because start begins sending with whatever key and listener
        // init registered.
        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, context.getApplicationContext());
        AppsFlyerLib.getInstance().start(this.context);
        Log.d("PLAYFUNSDK","GAAppsflyer", "AF UID:"  + AppsFlyerLib.getInstance().getAppsFlyerUID(this.context));
    }

    @Override
    public void onInitBegin() {
        // AF_SDK_FIRST_OPENED doubles as the storage key. On the first call the stored value is
        // the default false, so the flag is set to true and the event is sent; any later call
        // reads true and sends nothing. The flag is written before sending, so a failed send is
        // not retried.
        boolean isFirst = StoreUtils.getBoolean(context, AFEvents.AF_SDK_FIRST_OPENED, false);
        if (!isFirst) {
            StoreUtils.putBoolean(context, AFEvents.AF_SDK_FIRST_OPENED, true);
            onCustomEvent(AFEvents.AF_SDK_FIRST_OPENED, new HashMap<>());
        }
    }

    @Override
    public void onInitSuc() {

    }

    @Override
    public void onInitFail() {

    }

    @Override
    public void onLoginBegin(int channel) {

    }

    @Override
    public void onLoginSuc(int channel) {
        Map<String, Object> eventValues = new HashMap<>();
        // Tags the login with the SDK user id of the account now logged in.
        eventValues.put("playfun_sdk_id", GALoginManager.getInstance().getCurrLoginUser().getUid());
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValues);

    }

    @Override
    public void onLoginFail(int channel) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onPolicyShow() {

    }

    @Override
    public void onPolicySuc() {

    }

    @Override
    public void onPolicyFail() {

    }

    @Override
    public void onCreateRoleBegin(GARoleData roleData) {

    }

    @Override
    public void onCreateRoleFail(GARoleData roleData) {

    }

    @Override
    public void onCreateRoleSuc(GARoleData roleData) {

    }

    @Override
    public void onEnterGameBegin(GARoleData roleData) {

    }

    @Override
    public void onEnterGameFail(GARoleData roleData) {

    }

    @Override
    public void onEnterGameSuc(GARoleData roleData) {

    }

    @Override
    public void onExitGame(GARoleData roleData) {

    }

    @Override
    public void onRegisterBegin(int channel) {

    }

    @Override
    public void onRegisterFail(int channel) {

    }

    @Override
    public void onRegisterSuc(int channel) {
        // login channel id -> registration method name
        String type = "";
        // A channel not listed keeps type as the empty string, and the event is still sent with
        // that empty method.
        switch (channel){
            case 4:
                type = "Facebook";
                break;
            case 1:
                type = "Guest";
                break;
            case 3:
                type = "Google";
                break;
            case 12:
                type = "Apple";
                break;
            case 2:
                type = "Email";
                break;
        }
        Map<String, Object> eventValues = new HashMap<>();
        // Standard AppsFlyer registration parameter; the SDK uid is added alongside it.
        eventValues.put("af_registration_method", type);
        eventValues.put("playfun_sdk_id", GALoginManager.getInstance().getCurrLoginUser().getUid());
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValues);

    }

    @Override
    public void onAccountUpgradeBegin(int channel) {

    }

    @Override
    public void onAccountUpgradeFail(int channel) {

    }

    @Override
    public void onAccountUpgradeSuc(int channel) {

    }

    @Override
    public void onDelRole(GARoleData roleData) {

    }

    @Override
    public void onAgreementShow() {

    }

    @Override
    public void onAgreementSuc() {

    }

    @Override
    public void onAgreementFail() {
    }

    @Override
    public void onAgreementAndPolicyAgree() {

    }

    @Override
    public void onLevelup(GARoleData roleData) {

    }

    @Override
    public void onPurchaseBegin(GAOrder order) {
        // Pattern "0.00" always gives two decimals and at least one integer digit, and forcing '.'
        // keeps the same output under locales that use a comma.
        DecimalFormat df = new DecimalFormat( "0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);

        //AF
        Map<String, Object> eventValues = new HashMap<>();
        // Each order is counted as one item.
        eventValues.put("af_quantity", 1);
        eventValues.put("af_currency", order.getCurrency());
        eventValues.put("af_content_id", order.getProductID());
        // An all-digit id is sent as a Long and any other id as the raw string, e.g. "10023"
        // becomes 10023L while "A-17" stays "A-17".
        if (DataUtils.isDigit(order.getCpOrderID())) {
            eventValues.put("cp_order_id", Long.parseLong(order.getCpOrderID()));
        } else {
            eventValues.put("cp_order_id", order.getCpOrderID());
        }
        // Standard checkout event; the fuller custom event is sent after it.
        AppsFlyerLib.getInstance().logEvent(context, "af_initiated_checkout", eventValues);

        //custom event
        Map<String, Object> customEventValues = new HashMap<>();
        customEventValues.put("playfun_product_id", order.getProductID());
        // The price is in hundredths and intValue() drops any fraction: 1999 becomes 19.99 and
        // formats as "19.99", while 5 formats as "0.05".
        customEventValues.put("playfun_price", df.format(order.getPrice().intValue() / 100.0f));
        customEventValues.put("role_id", order.getRoleID());
        // Unlike cp_order_id, server_id and channel_id are left out entirely when they are not all
        // digits.
        if (DataUtils.isDigit(order.getServerID())){
            customEventValues.put("server_id", Long.parseLong(order.getServerID()));
        }
        if (DataUtils.isDigit(order.getChannelID())){
            customEventValues.put("channel_id", Long.parseLong(order.getChannelID()));
        }

        if (DataUtils.isDigit(order.getCpOrderID())){
            customEventValues.put("cp_order_id", Long.parseLong(order.getCpOrderID()));
        } else {
            customEventValues.put("cp_order_id", order.getCpOrderID());
        }
        // Same numeric-or-string rule as cp_order_id, applied to the product id.
        if (DataUtils.isDigit(order.getProductID())) {
            customEventValues.put("gift_id", Long.parseLong(order.getProductID()));
        } else {
            customEventValues.put("gift_id", order.getProductID());
        }

        // Same formatted value as playfun_price, under a second key.
        customEventValues.put("amount", df.format(order.getPrice().intValue() / 100.0f));
        customEventValues.put("currency", order.getCurrency());
        // The uid is added only while a user is logged in; otherwise the key is absent.
        if (GALoginManager.getInstance().isUserAlreadyLogin()){
            customEventValues.put("playfun_sdk_uid", GALoginManager.getInstance().getCurrLoginUser().getUid());
        }

        // The name starts with "af_", so it passes the filter in onCustomEvent and gets the
        // logging listener.
        onCustomEvent(AFEvents.AF_SDK_INITIATED_CHECKOUT, customEventValues);
    }

    @Override
    public void onPurchaseSuc(GAOrder order) {
        DecimalFormat df = new DecimalFormat( "0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);

        //AF
        Map<String, Object> eventValues = new HashMap<>();
        // Revenue uses the same hundredths-to-"0.00" conversion as onPurchaseBegin, so 499 is sent
        // as "4.99".
        eventValues.put("af_revenue", df.format(order.getPrice().intValue() / 100.0f));
        eventValues.put("af_currency", order.getCurrency());
        eventValues.put("af_quantity", 1);
        eventValues.put("af_content_id", order.getProductID());
        // order_id and af_receipt_id both carry the order id from getOrderResult().
        eventValues.put("order_id", order.getOrderResult().getOrderID());
        eventValues.put("af_receipt_id", order.getOrderResult().getOrderID());

        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValues);

        //custom event
        Map<String, Object> customEventValues = new HashMap<>();
        customEventValues.put("playfun_product_id", order.getProductID());
        customEventValues.put("playfun_price", df.format(order.getPrice().intValue() / 100.0f));
        customEventValues.put("role_id", order.getRoleID());

        // As in onPurchaseBegin, server_id and channel_id are sent only when all digits.
        if (DataUtils.isDigit(order.getServerID())){
            customEventValues.put("server_id", Long.parseLong(order.getServerID()));
        }
        if (DataUtils.isDigit(order.getChannelID())){
            customEventValues.put("channel_id", Long.parseLong(order.getChannelID()));
        }
        if (DataUtils.isDigit(order.getCpOrderID())){
            customEventValues.put("cp_order_id", Long.parseLong(order.getCpOrderID()));
        } else {
            customEventValues.put("cp_order_id", order.getCpOrderID());
        }

        if (DataUtils.isDigit(order.getProductID())) {
            customEventValues.put("gift_id", Long.parseLong(order.getProductID()));
        } else {
            customEventValues.put("gift_id", order.getProductID());
        }
        // Only the success event adds order_id; onPurchaseBegin has no order result to read.
        customEventValues.put("order_id", order.getOrderResult().getOrderID());
        customEventValues.put("amount", df.format(order.getPrice().intValue() / 100.0f));
        customEventValues.put("currency", order.getCurrency());
        if (GALoginManager.getInstance().isUserAlreadyLogin()){
            // This key is "playfunsdk_sdk_uid", while onPurchaseBegin writes the uid under
            // "playfun_sdk_uid".
            customEventValues.put("playfunsdk_sdk_uid", GALoginManager.getInstance().getCurrLoginUser().getUid());
        }

        // Goes through the same "af_" filter as the checkout event.
        onCustomEvent(AFEvents.AF_SDK_PURCHASE, customEventValues);
    }

    @Override
    public void onPurchaseFailed(GAOrder order) {

    }

    @Override
    public void onPurchaseCancel(GAOrder order) {

    }

    @Override
    public void onSetUserExtraInfo(Map<String, Object> map) {

    }

    @Override
    public void onCompleteTutorial(int step, String stepDesc) {
        Map<String, Object> eventValues = new HashMap<>();
        // af_success is always true, since this callback fires only on completion.
        eventValues.put("af_success", true);
        eventValues.put("af_tutorial_id", step);
        eventValues.put("af_content", stepDesc);
        AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", eventValues);


    }

    @Override
    public void onShareType(GAShareData shareData) {

    }

    @Override
    public void onShareSuc(GAShareData shareData) {

    }

    @Override
    public void onShareFail(GAShareData shareData) {

    }

    /**
     * contains matches "af_" anywhere in the name, not only at the start; a name without it is
     * dropped with no log line.
     */
    @Override
    public void onCustomEvent(String eventName, Map<String, Object> eventData) {
        // only events meant for AppsFlyer are forwarded
        if (eventName.contains("af_")){
            Log.d("PLAYFUNSDK","GAAppsflyer", "onCustomEvent eventName:"  + eventName);
            // The listener only logs the outcome, with no retry, and the error code and message
            // are not included in the log.
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventData, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("PLAYFUNSDK","GAAppsflyer", "onCustomEvent onSuccess eventName:"  + eventName);
                }
                @Override
                public void onError(int i, String s) {
                    Log.d("PLAYFUNSDK","GAAppsflyer", "onCustomEvent onError eventName:"  + eventName);
                }
            });

        }

    }
}
