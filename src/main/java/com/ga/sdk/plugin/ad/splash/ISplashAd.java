package com.ga.sdk.plugin.ad.splash;

import com.ga.sdk.plugin.ad.IAdBase;

/**
 * 开屏广告接口的定义。
 * 注意本接口只需要第三方广告平台实现，调用者应使用GASplashAd对开屏广告进行操作。
 */
public interface ISplashAd extends IAdBase {
    /**
     * 设置开屏广告的回调对象。
     * @param adListener 广告的回调对象。
     */
    void setAdListener(ISplashAdListener adListener);

    /**
     * 清理开屏广告的回调对象。
     */
    void clearAdListener();
}
