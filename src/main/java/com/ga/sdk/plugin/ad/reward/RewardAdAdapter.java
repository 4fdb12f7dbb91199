/*
 * Base for reward plugins that keeps the listener GARewardAd attaches; it becomes null after
 * clearAdListener.
 */
package com.ga.sdk.plugin.ad.reward;

public abstract class RewardAdAdapter implements IRewardAd {

    protected IRewardAdListener adListener;

    @Override
    public void setAdListener(IRewardAdListener listener) {
        adListener = listener;
    }

    @Override
    public void clearAdListener() {
        adListener = null;
    }
}
