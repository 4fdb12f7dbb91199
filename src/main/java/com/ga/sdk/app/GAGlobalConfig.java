/*
 * Holds process-wide SDK settings from two sources: key/value pairs read from two bundled asset
 * property files, and a GAConfig object supplied later through setConfig. loadLocalParams must run
 * first, as the application holder does at attach time; until then getLocalConfig returns null and
 * the derived getters fall back to defaults or log errors. The sandbox flag chooses between plain
 * and .sandbox keys for the app ID, key and URLs, which are cached after the first non-empty read.
 * Server switches count as on only when their value equals 1, and their getters return fixed
 * defaults while config is null.
 */
package com.ga.sdk.app;

import android.content.Context;
import android.text.TextUtils;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ApkHelper;
import com.ga.sdk.common.utils.Arrays;
import com.ga.sdk.common.utils.DataUtils;
import com.ga.sdk.config.GAConfig;
import com.ga.sdk.data.GAParams;

import java.util.HashMap;
import java.util.Map;

public class GAGlobalConfig {
    /**
     * Created lazily by getInstance; every caller shares this one object and its cached fields.
     */
    private static GAGlobalConfig instance;
    /**
     * Once true it is not re-read from the properties; while false, getIsSandBox re-reads
     * ga.sandbox on every call.
     */
    private boolean isSandBox = false;

    private String appID;
    private String appKey;
    private String baseUrl;
    private String customerServiceBaseUrl;
    /**
     * Zero means landscape but also means not yet loaded, so a configured 0 is looked up again on
     * every isOrientationLandscape call.
     */
    private int orientation;
    private GAParams localParams;
    private GAParams localVersion;
    /**
     * Null until setConfig is called; the getters below answer with defaults in that state.
     */
    private GAConfig config;

    public static GAGlobalConfig getInstance() {
        if (instance == null) {
            instance = new GAGlobalConfig();
        }
        return instance;
    }

    /**
     * Replaces the whole server config; the getters read it on each call, so they see new values
     * at once.
     */
    public void setConfig(GAConfig config){
        this.config = config;
    }

    public String getAppID() {
        // The ID is cached once non-empty; a missing property leaves it empty, so the lookup and
        // the error log repeat on the next call. getAppKey, getBaseUrl and
        // getCustomerServiceBaseUrl cache the same way.
        if (TextUtils.isEmpty(appID)) {
            if (getIsSandBox()) {
                appID = getLocalConfig("ga.appid.sandbox");
            } else {
                appID = getLocalConfig("ga.appid");
            }
        }
        if (TextUtils.isEmpty(appID)) {
            Log.e("PLAYFUNSDK", "GAGlobalConfig", "getAppID failed. appID is empty.");
        }

        return appID;
    }

    public String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            if (getIsSandBox()) {
                appKey = getLocalConfig("ga.appkey.sandbox");
            } else {
                appKey = getLocalConfig("ga.appkey");
            }
        }
        if (TextUtils.isEmpty(appKey)) {
            Log.e("PLAYFUNSDK", "GAGlobalConfig", "getAppKey failed. appKey is empty.");
        }

        return appKey;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        if (TextUtils.isEmpty(baseUrl)) {
            if (getIsSandBox()){
                baseUrl = getInstance().getLocalConfig("ga.server.url.sandbox");
            }else {
                baseUrl = getInstance().getLocalConfig("ga.server.url");
            }
        }
        if (TextUtils.isEmpty(baseUrl)) {
            Log.e("PLAYFUNSDK", "GAGlobalConfig", "getBaseUrl failed. baseUrl is empty.");
        }

        return baseUrl;
    }

    /**
     * Enabling refreshes the cached ID, key and both URLs from the .sandbox keys. Passing false
     * only clears the flag and keeps what is cached, and the next getIsSandBox call sets the flag
     * back to true if ga.sandbox is 1.
     */
    public void isSandBox(boolean enabled) {
        Log.d("PLAYFUNSDK", "GAGlobalConfig", "isSandBox:" + enabled);
        this.isSandBox = enabled;
        //保存是否是测试
        if (enabled) {
            renewSandboxLocalParameter();
        }
    }

    public boolean getIsSandBox() {

        if (!isSandBox) {
            // A missing value counts as "0"; a non-numeric value makes Integer.parseInt throw
            // NumberFormatException, as do the other parseInt calls on property values below.
            String isSandbox = getLocalConfig("ga.sandbox");
            if (TextUtils.isEmpty(isSandbox)) {
                isSandbox = "0";
            }

            Log.d("PLAYFUNSDK", "GAGlobalConfig", "getIsSandBox:"  + (Integer.parseInt(isSandbox) == 1));
            isSandBox = Integer.parseInt(isSandbox) == 1;
        }

        return isSandBox;
    }

    public boolean isOrientationLandscape() {
        // Example: ga.orientation=0 returns true. A missing value defaults to "1" and is stored as
        // 1, so later calls skip the lookup and return false.
        if(orientation <= 0) {
            String orientationStr = getLocalConfig("ga.orientation");
            if (TextUtils.isEmpty(orientationStr)) {
                orientationStr = "1";
            }
            orientation = Integer.parseInt(orientationStr);
        }
        return orientation == 0;
    }

    public boolean isGooglePlayGameServiceOpen() {
        String open = getLocalConfig("ga.google.play.service.open");
        if (TextUtils.isEmpty(open)) {
            open = "0";
        }
        return Integer.parseInt(open) == 1;
    }

    public boolean isLoginOpen() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return false;
        }

        // Login also needs email or social login switched on. Example: email 0, social 1, login 1
        // returns true; email 0, social 0 returns false whatever the login switch says.
        if (config.getEmailLoginState() != 1 && config.getSocialLoginState() != 1){
            Log.w("PLAYFUNSDK", "GAGlobalConfig", "email login and social login both closed. login will be closed");
            return false;
        }

        return config.getLoginState() == 1;
    }

    public boolean isPayOpen() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return false;
        }

        return config.getPayState() == 1;
    }

    public boolean isTouristPaymentOpen() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return false;
        }

        return config.getTouristPayment() == 1;
    }

    public boolean isProtocolOpen() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return false;
        }

        return config.getProtocolState() == 1;
    }

    /**
     * Reads only the bundled property, independent of the server-side switch checked by
     * isProtocolOpen.
     */
    public boolean isLocalProtocolOpen() {
        String open = getLocalConfig("ga.protocol.open");
        if (TextUtils.isEmpty(open)) {
            open = "0";
        }

        return Integer.parseInt(open) == 1;
    }


    public String getPrivacyProtocolUrl() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return "";
        }
        return config.getPrivacyProtocolUrl();
    }

    public String getUserProtocolUrl() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return "";
        }

        return config.getUserProtocolUrl();
    }

    /**
     * Returns 0 while config is unset, as getUserProtocolVersion does.
     */
    public Integer getPrivacyProtocolVersion() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return 0;
        }

        return config.getPrivacyProtocolVersion();
    }

    public Integer getUserProtocolVersion() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return 0;
        }

        return config.getUserProtocolVersion();
    }

    /**
     * True only for exactly 0; a null config returns false.
     */
    public boolean isDelAccountDirectly() {
        if (config == null){
            return false;
        }

        //自启动注销为0
        return config.getRemoveToWorkOrder() == 0;
    }

    public boolean isEmailLoginOpen() {
        if (config == null){
            return false;
        }

        return config.getEmailLoginState() == 1;
    }

    public boolean isSocialLoginOpen() {
        if (config == null){
            return false;
        }

        // The type list must also be non-null and non-empty, so the provider checks below can rely
        // on both config and the list being present.
        return config.getSocialLoginState() == 1 && config.getSocialLoginTypes() != null && config.getSocialLoginTypes().length > 0;
    }

    public String[] getSocialLoginTypes(){
        if (config == null){
            return null;
        }

        return config.getSocialLoginTypes();
    }

    public boolean hasSocialLoginWithoutVisitor(){
        // Example: ["1","3"] returns true at "3", ["1"] returns false, and ["x"] returns false
        // because unparseable entries are logged and skipped.
        String[] types = getSocialLoginTypes();
        if (types == null || types.length == 0){
            return false;
        }

        for (String type : types){
            try {
                //只要有不为visitor的类型，就需要给出提示
                if (Integer.parseInt(type) != 1){
                    return true;
                }
            }catch (Exception e){
                Log.e("PLAYFUNSDK", "GAGlobalConfig", "hasSocialLoginWithoutVisitor analyze exceptions.", e);
            }
        }
        return false;
    }

    /**
     * Unlike the other switches, a missing config defaults to showing the view.
     */
    public boolean isShowFloatingView() {
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return true;
        }

        return config.getShowFloatingView() == 1;
    }

    public String getGoogleWebClientID(){
        if (config == null){
            return "";
        }

        return config.getGoogleWebClientId();
    }

    public String getLineChannelID(){
        if (config == null){
            return "";
        }

        return config.getLineChannelId();
    }

    public boolean isAppleLoginOpen(){
        // Passing isSocialLoginOpen guarantees config is non-null before
        // config.getSocialLoginTypes() is read; each provider check below then looks for its own
        // code string in the type list.
        if (!isSocialLoginOpen()) {
            return false;
        }
        // Apple also needs the bundled ga.apple.login.open property to be 1, so both the server
        // type "5" and the local flag must be on.
        String isAppleOpen = getLocalConfig("ga.apple.login.open");
        if (TextUtils.isEmpty(isAppleOpen)) {
            isAppleOpen = "0";
        }
        int appleOpen = Integer.parseInt(isAppleOpen);

        return Arrays.contain(config.getSocialLoginTypes(), "5") && appleOpen == 1;
    }

    public boolean isGoogleLoginOpen(){
        if (!isSocialLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "3");
    }

    public boolean isFacebookLoginOpen(){
        if (!isSocialLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "4");
    }

    public boolean isTwitterLoginOpen(){
        if (!isSocialLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "6");
    }

    public boolean isLineLoginOpen(){
        if (!isSocialLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "7");
    }

    public boolean isVisitorLoginOpen(){
        if (!isSocialLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "1");
    }

    /**
     * Reads only the bundled property and ignores the server config, unlike isVisitorLoginOpen.
     */
    public boolean isGuestLoginOpen(){
        String isGuestOpen = getLocalConfig("ga.guest.login.open");
        if (TextUtils.isEmpty(isGuestOpen)) {
            isGuestOpen = "0";
        }

        return Integer.parseInt(isGuestOpen) == 1;
    }

    public boolean isHuaweiLoginOpen(){
        if (!isSocialLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "9");
    }

    public boolean isKakaoLoginOpen(){
        if (!isSocialLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "10");
    }

    public boolean isNaverLoginOpen(){
        if (!isSocialLoginOpen()) {
            return false;
        }

        return Arrays.contain(config.getSocialLoginTypes(), "11");
    }

    public boolean isCommunityOpen(){
        if (config == null){
            return false;
        }

        return config.getCommunityState() == 1;
    }

    public GAConfig.Version getVersion(){
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            return null;
        }

        return config.getVersion();
    }

    public boolean isAccountRemoveStateOpen(){
        if (config == null){
            return false;
        }
        return config.getAccountRemoveState() == 1;
    }

    public boolean isAccountRemoveBufferOpen(){
        if (config == null){
            return false;
        }
        return config.getAccountRemoveBuffer() == 1;
    }

    public Integer getAccountRemoveBufferDays(){
        if (config == null){
            Log.d("PLAYFUNSDK", "GAGlobalConfig", "config is null");
            // Falls back to 15 days while config is unset.
            return 15;
        }

        return config.getAccountRemoveBufferDays();
    }

    public void loadLocalParams(Context context) {
        // Each file is read at most once; once both are loaded, later calls do nothing.
        if (localParams == null) {
            Map<String, String> map = ApkHelper.getAssetPropConfig(context, "playfun_dev.properties");
            localParams = new GAParams(map);
        }

        if (localVersion == null) {
            Map<String, String> versionMap = ApkHelper.getAssetPropConfig(context, "playfun_version.properties");
            localVersion = new GAParams(versionMap);
        }
    }

    /**
     * Returns null before loadLocalParams has run; the callers above treat this like an empty
     * value through TextUtils.isEmpty.
     */
    public String getLocalConfig(String key) {
        if (this.localParams == null) {
            Log.e("PLAYFUNSDK", "GAGlobalConfig", "getLocalConfig failed. localParams is null, maybe not set GAApplication");
            return null;
        }

        return localParams.getString(key);
    }

    public String getLocalSDKVersionName() {
        if (this.localVersion == null) {
            // The version file is loaded separately from the dev properties, so this can be null
            // even when getLocalConfig works.
            Log.e("PLAYFUNSDK", "GAGlobalConfig", "getLocalVersionName failed." +
                    "localVersion is null, please check playfun_version.properties");
            return null;
        }

        return localVersion.getString("versionName");
    }

    public String getLocalSDKVersionCode() {
        if (this.localVersion == null) {
            Log.e("PLAYFUNSDK", "GAGlobalConfig", "getLocalVersionCode failed." +
                    "localVersion is null, please check playfun_version.properties");
            return null;
        }

        return localVersion.getString("versionCode");
    }

    public Map<String, Object> getLoginTips(){
        // A null config or tips text that fails to parse ends in the catch and yields a new empty
        // map instead of an exception.
        try {
            return DataUtils.jsonToMap(config.getLoginTips());
        }catch (Exception e){
            return new HashMap<>();
        }
    }

    public String getCustomerServiceBaseUrl() {
        if (TextUtils.isEmpty(customerServiceBaseUrl)) {
            if (getIsSandBox()){
                customerServiceBaseUrl = getInstance().getLocalConfig("ga.customer.service.url.sandbox");
            }else {
                customerServiceBaseUrl = getInstance().getLocalConfig("ga.customer.service.url");
            }
        }

        if (TextUtils.isEmpty(customerServiceBaseUrl)) {
            Log.e("PLAYFUNSDK", "GAGlobalConfig", "getCustomerServiceBaseUrl failed. customerServiceBaseUrl is empty.");
        }

        return customerServiceBaseUrl;
    }

    /**
     * 重设沙盒模式的本地参数
     */
    private void renewSandboxLocalParameter() {
        // The fields are overwritten even with null when a .sandbox key is missing; the getters
        // then retry the lookup on their next call because of their isEmpty check.
        appID = getLocalConfig("ga.appid.sandbox");
        appKey = getLocalConfig("ga.appkey.sandbox");
        customerServiceBaseUrl = getInstance().getLocalConfig("ga.customer.service.url.sandbox");
        baseUrl = getInstance().getLocalConfig("ga.server.url.sandbox");
    }


}
