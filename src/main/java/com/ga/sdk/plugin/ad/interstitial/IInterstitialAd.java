/*
 * Contract for interstitial plugins: IAdBase plus a listener that can be set and cleared.
 */
package com.ga.sdk.plugin.ad.interstitial;

import com.ga.sdk.plugin.ad.IAdBase;

public interface IInterstitialAd extends IAdBase {
    void setAdListener(IInterstitialAdListener listener);

    /**
     * 清除广告监听
     */
    void clearAdListener();
}
