package com.ga.sdk.plugin.ad.splash;

import com.ga.sdk.plugin.ad.IAdListener;

/**
 * 开屏广告的回调接口的定义。
 */
public interface ISplashAdListener extends IAdListener {
}
