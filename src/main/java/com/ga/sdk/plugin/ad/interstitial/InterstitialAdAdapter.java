/*
 * Base for interstitial plugins that stores the listener GAInterstitialAd attaches, leaving the
 * rest of IInterstitialAd to subclasses; clearAdListener sets it to null.
 */
package com.ga.sdk.plugin.ad.interstitial;

public abstract class InterstitialAdAdapter implements IInterstitialAd {

    protected IInterstitialAdListener adListener;

    @Override
    public void setAdListener(IInterstitialAdListener listener) {
        adListener = listener;
    }

    @Override
    public void clearAdListener() {
        adListener = null;
    }
}
