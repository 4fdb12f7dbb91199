package com.ga.sdk.plugin.ad.banner;

import android.view.View;

import com.ga.sdk.plugin.ad.GAAdSize;
import com.ga.sdk.plugin.ad.IAdBase;

/**
 * Banner plugin contract. The facade sets the listener before init and forwards size changes
 * afterwards.
 */
public interface IBannerAd extends IAdBase {

    /**
     * 获取 banner 的 view
     * @return
     */
    public View getBannerView();

    /**
     * 设置 banner 尺寸
     * @param size
     */
    public void setAdSize(GAAdSize size);

    /**
     * 设置广告监听
     * @param listener
     */
    void setAdListener(IBannerAdListener listener);

    /**
     * 清除广告监听
     */
    void clearAdListener();
}
