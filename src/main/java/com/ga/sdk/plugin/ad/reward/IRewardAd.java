/*
 * Contract for rewarded ad plugins: IAdBase operations plus a scenario id and a removable reward
 * listener.
 */
package com.ga.sdk.plugin.ad.reward;

import com.ga.sdk.plugin.ad.IAdBase;

public interface IRewardAd extends IAdBase {

    void setAdListener(IRewardAdListener listener);

    /**
     * 设置 ScenarioId
     * @param scenarioId
     */
    void setScenarioId(String scenarioId);

    /**
     * 清除广告监听
     */
    void clearAdListener();
}
