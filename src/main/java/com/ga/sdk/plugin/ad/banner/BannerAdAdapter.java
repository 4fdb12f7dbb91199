/*
 * Base for banner plugins that stores the size and listener set by GABannerAd, leaving the
 * remaining IBannerAd methods to subclasses.
 */
package com.ga.sdk.plugin.ad.banner;

import com.ga.sdk.plugin.ad.GAAdSize;

public abstract class BannerAdAdapter implements IBannerAd {

    /**
     * Becomes null after clearAdListener, so subclasses must check it before calling it.
     */
    protected IBannerAdListener adListener;
    protected GAAdSize adSize;

    @Override
    public void setAdSize(GAAdSize size) {
        this.adSize = size;
    }

    @Override
    public void setAdListener(IBannerAdListener listener) {
        adListener = listener;
    }

    @Override
    public void clearAdListener() {
        adListener = null;
    }
}
