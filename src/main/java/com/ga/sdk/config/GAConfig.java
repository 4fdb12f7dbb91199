/*
 * fromJson copies one JSON object into private fields, and the getters hand these back as they
 * are; before it runs, numbers read 0 and the rest null. A later fromJson overwrites every field
 * except socialLoginTypes and version, which keep their earlier values when the new data lacks
 * them. An exception part way through leaves the fields before it updated and those after it
 * unchanged.
 */
package com.ga.sdk.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server configuration returned in the "data" of /user/init. Each JSON key is named like its getter
 * (loginState, socialLoginTypes, version, ...); a missing flag reads 0, a missing text "".
 */
public class GAConfig {
    private int loginState;
    private int emailLoginState;
    private int socialLoginState;
    /**
     * Null when the key is absent or not an array, which differs from an empty array.
     */
    private String[] socialLoginTypes;
    private int payState;
    private int touristPayment;
    private int protocolState;
    private String privacyProtocolUrl;
    private String userProtocolUrl;
    /**
     * Always set by optInt, so it is not null after fromJson; it reads 0 when missing.
     */
    private Integer privacyProtocolVersion;
    private Integer userProtocolVersion;
    private int removeToWorkOrder;
    private int accountRemoveState;
    private int accountRemoveBuffer;
    /**
     * Null when the key is absent or JSON null, so a caller can tell "not sent" from 0.
     */
    private Integer accountRemoveBufferDays;
    private int showFloatingView;
    private int communityState;
    private String googleWebClientId;
    private String lineChannelId;
    /**
     * Null when absent or not an object.
     */
    private JSONObject loginTips;
    private Version version;

    /**
     * socialLoginTypes is a JSON array (its items are read as text, so 3 and "3" are the same);
     * version is an object {forceUpdate, url}, absent or null when there is no update.
     */
    public void fromJson(JSONObject data) throws JSONException {
        loginState = data.optInt("loginState");
        emailLoginState = data.optInt("emailLoginState");
        socialLoginState = data.optInt("socialLoginState");
        JSONArray types = data.optJSONArray("socialLoginTypes");
        if (types != null) {
            socialLoginTypes = new String[types.length()];
            for (int i = 0; i < types.length(); i++) {
                // getString can throw JSONException here, which ends fromJson part way.
                socialLoginTypes[i] = types.getString(i);
            }
        }
        payState = data.optInt("payState");
        touristPayment = data.optInt("touristPayment");
        protocolState = data.optInt("protocolState");
        privacyProtocolUrl = data.optString("privacyProtocolUrl");
        userProtocolUrl = data.optString("userProtocolUrl");
        privacyProtocolVersion = data.optInt("privacyProtocolVersion");
        userProtocolVersion = data.optInt("userProtocolVersion");
        removeToWorkOrder = data.optInt("removeToWorkOrder");
        accountRemoveState = data.optInt("accountRemoveState");
        accountRemoveBuffer = data.optInt("accountRemoveBuffer");
        // getInt accepts numbers and numeric text such as "7", but a value like "abc" throws
        // JSONException out of fromJson where optInt would give 0.
        accountRemoveBufferDays = data.has("accountRemoveBufferDays") && !data.isNull("accountRemoveBufferDays")
                ? data.getInt("accountRemoveBufferDays") : null;
        showFloatingView = data.optInt("showFloatingView");
        communityState = data.optInt("communityState");
        googleWebClientId = data.optString("googleWebClientId");
        lineChannelId = data.optString("lineChannelId");
        // The object is kept and returned as is, so a change made by a caller shows in this
        // config.
        loginTips = data.optJSONObject("loginTips");
        JSONObject versionObj = data.optJSONObject("version");
        if (versionObj != null) {
            // Any object creates a Version: {} gives forceUpdate false and url "".
            version = new Version();
            version.forceUpdate = versionObj.optBoolean("forceUpdate");
            version.url = versionObj.optString("url");
        }
    }

    public int getLoginState() {
        return loginState;
    }

    public int getEmailLoginState() {
        return emailLoginState;
    }

    public int getSocialLoginState() {
        return socialLoginState;
    }

    /**
     * Returns the array itself, so writing to it changes this config.
     */
    public String[] getSocialLoginTypes() {
        return socialLoginTypes;
    }

    public int getPayState() {
        return payState;
    }

    public int getTouristPayment() {
        return touristPayment;
    }

    public int getProtocolState() {
        return protocolState;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    /**
     * Null only before fromJson has run.
     */
    public Integer getPrivacyProtocolVersion() {
        return privacyProtocolVersion;
    }

    public Integer getUserProtocolVersion() {
        return userProtocolVersion;
    }

    public int getRemoveToWorkOrder() {
        return removeToWorkOrder;
    }

    public int getAccountRemoveState() {
        return accountRemoveState;
    }

    public int getAccountRemoveBuffer() {
        return accountRemoveBuffer;
    }

    /**
     * Null means the server sent no value.
     */
    public Integer getAccountRemoveBufferDays() {
        return accountRemoveBufferDays;
    }

    public int getShowFloatingView() {
        return showFloatingView;
    }

    public int getCommunityState() {
        return communityState;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public String getLineChannelId() {
        return lineChannelId;
    }

    public JSONObject getLoginTips() {
        return loginTips;
    }

    /**
     * Null while no version object has been read.
     */
    public Version getVersion() {
        return version;
    }

    /**
     * An app update offered by the server.
     */
    public static class Version {
        /**
         * Set by the enclosing GAConfig.fromJson, which can reach these private fields.
         */
        private boolean forceUpdate;
        private String url;

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        /**
         * The download page; "" means the app's store page.
         */
        public String getUrl() {
            return url;
        }
    }
}
