/*
 * Base for ad plugins that keeps the initialization listener for subclasses and by default reports
 * that no privacy options are required.
 */
package com.ga.sdk.plugin.ad;

public abstract class AdAdapter implements IAd {
    protected IAdInitializationListener initializationListener;

    @Override
    public void setInitializationListener(IAdInitializationListener listener) {
        this.initializationListener = listener;
    }

    @Override
    public boolean isPrivacyOptionsRequired() {
        return false;
    }
}
