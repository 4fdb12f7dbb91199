/*
 * Interstitial listener type; adds nothing to the events IAdListener declares.
 */
package com.ga.sdk.plugin.ad.interstitial;

import com.ga.sdk.plugin.ad.IAdListener;

public interface IInterstitialAdListener extends IAdListener {
}
