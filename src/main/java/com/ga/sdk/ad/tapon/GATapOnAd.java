/*
 * Adapts the TUSDK ad SDK to the AdAdapter contract and holds back SDK start-up until a GDPR
 * consent dialog is dismissed. init only records the context and the app credentials.
 * showGDPRConsentDialog then shows the dialog and, once it is dismissed, initializes TUSDK, sets
 * the static sdkInitialized flag and notifies initializationListener. GATapOnRewardAd reads that
 * flag through isSdkInitialized before it loads or shows ads.
 */
package com.ga.sdk.ad.tapon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ga.sdk.data.GAParams;
import com.ga.sdk.plugin.ad.AdAdapter;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.torvolia.core.api.TUGDPRConsentDismissListener;
import com.torvolia.core.api.TUSDK;

public class GATapOnAd extends AdAdapter {
    private Context context;
    private String appId;
    private String appKey;
    /**
     * Static so that reward-ad code can check it without an adapter instance. It is set to true
     * only in the two dismiss callbacks and is never cleared here.
     */
    private static boolean sdkInitialized = false;

    @Override
    public void init(Context context, GAParams adConfig) {
        this.context = context;
        appId = adConfig.getString("TapOnAppId");
        appKey = adConfig.getString("TapOnAppKey");
    }


    @Override
    public void showGDPRConsentDialog(Activity activity) {
        TUSDK.showGDPRConsentDialog(activity, new TUGDPRConsentDismissListener() {
            @Override
            public void onDismiss(ConsentDismissInfo consentDismissInfo) {
                // Runs on any dismissal, since consentDismissInfo is never inspected. appId and
                // appKey must already have been filled in by init.
                TUSDK.init(activity, appId, appKey);
                sdkInitialized = true;
                Log.d("TapOnAd", "TapOn SDK 初始化成功");

                if (initializationListener != null) {
                    initializationListener.onInitSuccess();
                }
            }
        }, appId);
    }

    @Override
    public void showGDPRConsentSecondDialog(Activity activity) {
        TUSDK.showGDPRConsentSecondDialog(activity, new TUGDPRConsentDismissListener() {
            @Override
            public void onDismiss(ConsentDismissInfo consentDismissInfo) {
                // Repeats the initialization, but unlike the first dialog it does not notify
                // initializationListener.
                TUSDK.init(activity, appId, appKey);
                sdkInitialized = true;
            }
        }, appId);
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        try {
            // Uses the context saved in init, so init must have run first.
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
            return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        } catch (Exception e) {
            Log.e("TapOnAd", "isPrivacyOptionsRequired failed: " + e.getMessage());
            return true; // 默认返回需要显示，确保用户能访问隐私选项
        }
    }

    public static boolean isSdkInitialized(){
        return sdkInitialized;
    }
}
