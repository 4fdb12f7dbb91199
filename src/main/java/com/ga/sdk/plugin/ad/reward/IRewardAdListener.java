/*
 * Ad listener extended with a reward callback carrying a scenario string and an int.
 */
package com.ga.sdk.plugin.ad.reward;

import com.ga.sdk.plugin.ad.IAdListener;

public interface IRewardAdListener extends IAdListener {
    void onRewarded(String scenario, int type);
}
