/*
 * Turns an Adjust attribution into four UTM user properties and sends them through
 * AnalyseManager.userSet. send either uses the object it is given, or calls a static
 * getAttribution found by reflection and, if that method does not exist, asks the callback-based
 * Adjust.getAttribution instead. Every path ends in syncConversionData, which stores the four
 * values in public fields and then builds the properties. Errors are logged and never thrown to
 * the caller.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustConversionSync implements ConversionSender {
    public static final String LOG_PREFIX = "\u02BD\u02BE\u02BF: ";
    // adjust conversion data
    public String attributionNetwork = null;
    /**
     * These fields keep their values between calls, so a later sync that does not overwrite them
     * reports the earlier values.
     */
    public String attributionCampaign = null;
    public String attributionAdgroup = null;
    public String attributionCreative = null;

    @Override
    public void send(Object data) {
        try {
            // Data passed in by the caller is used as is, and no lookup happens.
            if (data != null) {
                syncConversionData(data);
                return;
            }
            try {
                // Adjust v4 exposes a static getAttribution(), looked up reflectively
                syncConversionData(Class.forName("com.adjust.sdk.Adjust").getMethod("getAttribution").invoke(null));
                DevLogKt.logD(LOG_PREFIX + "Adjust v4 data synchronization success");
            } catch (NoSuchMethodException e) {
                DevLogKt.logW(LOG_PREFIX + "Adjust v4 data synchronization NoSuchMethodException: " + e.getMessage());
                // The callback API hands its result back later through syncAdjustAttribution,
                // possibly after send has returned.
                fetchAttribution();
            }
        } catch (Throwable e) {
            // Catching Throwable also covers reflection failures and JSONException, so nothing
            // escapes send.
            ThrowableLogger.logWarning(e, new StringBuilder().append(LOG_PREFIX).append(" adjust conversion data sync error: "));
        }

    }

    public final void fetchAttribution() {
        Adjust.getAttribution(this::syncAdjustAttribution);
    }

    private void syncAdjustAttribution(AdjustAttribution adjustAttribution) {
        try {
            syncConversionData(adjustAttribution);
        } catch (Throwable e) {
            ThrowableLogger.logWarning(e, new StringBuilder().append(LOG_PREFIX).append(" adjust v5 conversion data sync error: "));
        }
    }

    /**
     * sync conversion data
     *
     * @param data conversion data
     * @throws JSONException exception
     */
    public final void syncConversionData(Object data) throws JSONException {
        if (!(data instanceof AdjustAttribution)) {
            SLogKt.sLogW(" adjust conversion data sync return, not instanceof AdjustAttribution");
            return;
        }

        AdjustAttribution attribution = (AdjustAttribution) data;
        // return when is organic, not synced
        if ("Organic".equalsIgnoreCase(attribution.network)) {
            SLogKt.sLogD(LOG_PREFIX + " adjust conversion data sync return, Organic install");
            return;
        }

        if (TextUtils.isEmpty(attribution.fbInstallReferrer)) {
            attributionNetwork = attribution.network;
            attributionCampaign = attribution.campaign;
            attributionAdgroup = attribution.adgroup;
            attributionCreative = attribution.creative;
        } else {
            String fbInstallReferrer = attribution.fbInstallReferrer;
            try {
                // optString returns "" for a missing key; for example
                // {"publisher_platform":"facebook"} gives network "facebook" and an empty
                // campaign, adgroup and creative.
                JSONObject installReferrerJSON = new JSONObject(fbInstallReferrer);
                attributionNetwork = installReferrerJSON.optString("publisher_platform");
                attributionCampaign = installReferrerJSON.optString("campaign_group_name");
                attributionAdgroup = installReferrerJSON.optString("campaign_name");
                attributionCreative = installReferrerJSON.optString("adgroup_name");
            } catch (Throwable e) {
                // If parsing fails, the fields keep whatever an earlier call stored, and the
                // properties below are still sent.
                ThrowableLogger.logWarning(e, new StringBuilder().append(LOG_PREFIX).append(" adjust conversion data fbInstallReferrer not json data: "));
            }
        }
        JSONObject json = new JSONObject();
        // Empty or null values become "NONE", so the example above sends #utm_source=facebook and
        // "NONE" for the other three.
        json.put("#utm_source", !TextUtils.isEmpty(attributionNetwork) ? attributionNetwork : "NONE");
        json.put("#utm_campaign", !TextUtils.isEmpty(attributionCampaign) ? attributionCampaign : "NONE");
        json.put("#utm_adset", !TextUtils.isEmpty(attributionAdgroup) ? attributionAdgroup : "NONE");
        json.put("#utm_ad", !TextUtils.isEmpty(attributionCreative) ? attributionCreative : "NONE");
        json.put("#mmp", "aj");
        AnalyseManager.getInstance().userSet(json);
        DevLogKt.logD(LOG_PREFIX + " adjust conversion data sync success");
    }

}
