/*
 * Wraps a banner ad plugin built from the registered "banner" plugin info. The constructor creates
 * and initialises the plugin, and the public methods forward to it after a null check. The plugin
 * reports to the private adExListener, which logs each event and passes it on to whatever caller
 * listener is set at that moment. Because of that, setAdListener may be called before or after
 * construction. When no plugin could be created, load, getBannerView and setAdSize report
 * onLoadFailed to the caller listener instead.
 */
package com.ga.sdk.plugin.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ClassUtils;
import com.ga.sdk.plugin.IPlugin;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.plugin.ad.GAAdSize;

public class GABannerAd {
    private static final String TYPE = "banner";

    private final String posId;
    private final Context context;
    /**
     * Stays null if registration failed; each forwarding method checks it through isPluginValid.
     */
    private IBannerAd plugin;
    private IBannerAdListener adListener;

    /**
     * Kept here even when no plugin exists, so getAdSize returns the last value given to
     * setAdSize.
     */
    private GAAdSize adSize;

    public GABannerAd(Context context, String posId) {
        this.posId = posId;
        this.context = context;
        // Field initialisers run before the constructor body, so adExListener is already assigned
        // when registerPlugin hands it to the plugin.
        registerPlugin(GAAd.getInstance().getChild(TYPE));
    }

    private void registerPlugin(PluginInfo pluginInfo) {
        if (pluginInfo == null) {
            Log.w("PLAYFUNSDK", "GABannerAd", "registerPlugin in GABannerAd failed. pluginInfo is null");
            return;
        }
        // The class is instantiated reflectively with no arguments; a result that is not an
        // IBannerAd, including null, leaves plugin null.
        IPlugin _plugin = (IPlugin) ClassUtils.doNoArgsInstance(pluginInfo.getClazz());
        if (!(_plugin instanceof IBannerAd)) {
            Log.w("PLAYFUNSDK", "GABannerAd", "registerPlugin in GABannerAd failed. plugin is not implement IBannerAd");
            return;
        }
        plugin = (IBannerAd) _plugin;
        // Attached before init, so any callback the plugin makes from init already reaches
        // adExListener.
        plugin.setAdListener(adExListener);
        plugin.init(context, pluginInfo.getParams());
    }

    public void setAdListener(IBannerAdListener listener) {
        this.adListener = listener;
    }

    public void load(Activity activity) {
        if (!isPluginValid(true)) {
            return;
        }

        // Exceptions the plugin throws become onLoadFailed with code 1 instead of reaching the
        // caller.
        try {
            plugin.load(activity, posId);
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "GABannerAd", "load failed with exception:" + e.getMessage());
            if (adListener != null) {
                adListener.onLoadFailed(1, "GABannerAd load failed with exception:" + e.getMessage());
            }
        }
    }

    /**
     * 获取 banner 的 view
     * @return
     */
    public View getBannerView() {
        // Returns null when no plugin exists, after reporting onLoadFailed to the listener.
        if (!isPluginValid(true)) {
            return null;
        }

        return plugin.getBannerView();
    }

    /**
     * 检查插件是否存在
     * @param handleListener
     * @return
     */
    private boolean isPluginValid(boolean handleListener) {
        // handleListener only decides whether the caller listener is told; the error is logged
        // either way, and every caller in this class passes true.
        if (plugin == null) {
            if (adListener != null && handleListener) {
                adListener.onLoadFailed(1, "GABannerAd load failed. plugin is null");
            }
            Log.e("PLAYFUNSDK", "GABannerAd", "load failed. plugin is null");
            return false;
        }

        return true;
    }

    /**
     * 获取 banner 的尺寸
     *
     * @return
     */
    public GAAdSize getAdSize() {
        return adSize;
    }

    /**
     * 设置 banner 的尺寸
     *
     * @param size
     */
    public void setAdSize(GAAdSize size) {
        // Stored before the check, so getAdSize reflects the request even when the plugin is
        // missing.
        this.adSize = size;
        if (!isPluginValid(true)) {
            return;
        }

        plugin.setAdSize(size);
    }

    /**
     * Forwards each plugin event unchanged after logging it; with no caller listener set, the
     * event is dropped.
     */
    private final IBannerAdListener adExListener = new IBannerAdListener() {
        @Override
        public void onFailed(int errCode, String errMsg) {
            Log.d("PLAYFUNSDK", "GABannerAd", "show failed. code:" + errCode + "\n" + "msg:" + errMsg);
            if (adListener != null) {
                adListener.onFailed(errCode, errMsg);
            }
        }

        @Override
        public void onLoadFailed(int errCode, String errMsg) {
            Log.d("PLAYFUNSDK", "GABannerAd", "load failed. code:" + errCode + "\n" + "msg:" + errMsg);
            if (adListener != null) {
                adListener.onLoadFailed(errCode, errMsg);
            }
        }

        @Override
        public void onLoaded() {
            Log.d("PLAYFUNSDK", "GABannerAd", "loaded");
            if (adListener != null) {
                adListener.onLoaded();
            }
        }

        @Override
        public void onShow() {
            Log.d("PLAYFUNSDK", "GABannerAd", "show");
            if (adListener != null) {
                adListener.onShow();
            }
        }

        @Override
        public void onClicked() {
            Log.d("PLAYFUNSDK", "GABannerAd", "clicked");
            if (adListener != null) {
                adListener.onClicked();
            }
        }

        @Override
        public void onClosed() {
            Log.d("PLAYFUNSDK", "GABannerAd", "closed");
            if (adListener != null) {
                adListener.onClosed();
            }
        }

        @Override
        public void onSkip() {
            Log.d("PLAYFUNSDK", "GABannerAd", "skip");
            if (adListener != null) {
                adListener.onSkip();
            }
        }
    };
}
