/*
 * Base for splash plugins that keeps the listener GASplashAd supplies in a protected field for
 * subclasses to call; clearAdListener sets it to null.
 */
package com.ga.sdk.plugin.ad.splash;

public abstract class SplashAdAdapter implements ISplashAd {
    protected ISplashAdListener adListener;

    public void setAdListener(ISplashAdListener adListener) {
        this.adListener = adListener;
    }

    public void clearAdListener() {
        this.adListener = null;
    }

}
