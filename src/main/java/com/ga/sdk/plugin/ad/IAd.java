/*
 * Contract GAAd requires of the top-level ad plugin: an init listener, GDPR consent dialogs and a
 * privacy-options check.
 */
package com.ga.sdk.plugin.ad;

import android.app.Activity;

import com.ga.sdk.plugin.IPlugin;

public interface IAd extends IPlugin {

    String TYPE = "ad";

    void setInitializationListener(IAdInitializationListener initializationListener);

    void showGDPRConsentDialog(Activity activity);

    void showGDPRConsentSecondDialog(Activity activity);

    boolean isPrivacyOptionsRequired();
}
