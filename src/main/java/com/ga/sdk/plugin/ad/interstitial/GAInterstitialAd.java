/*
 * Wraps an interstitial ad plugin built from the registered "interstitial" plugin info and
 * forwards load, readiness and show calls to it. The constructor instantiates the plugin
 * reflectively, attaches the private adExListener and initialises the plugin. Plugin events then
 * pass through adExListener, which logs them and relays them to the caller listener current at
 * that moment. Each forwarding method first checks that the plugin exists. load and show turn a
 * missing plugin or a thrown exception into an onLoadFailed callback rather than an exception.
 */
package com.ga.sdk.plugin.ad.interstitial;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ClassUtils;
import com.ga.sdk.plugin.IPlugin;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.plugin.ad.GAAd;

public class GAInterstitialAd {
    private static final String TYPE = "interstitial";

    /**
     * Null when registration failed; isPluginValid guards each use.
     */
    private IInterstitialAd plugin;
    private final String posId;
    private final Context context;
    private IInterstitialAdListener adListener;

    public GAInterstitialAd(Context context, String posId) {
        this.posId = posId;
        this.context = context;
        // adExListener is a field initialiser, so it is assigned before this call runs.
        registerPlugin(GAAd.getInstance().getChild(TYPE));
    }

    /**
     * 注册插件
     *
     * @param pluginInfo
     */
    private void registerPlugin(PluginInfo pluginInfo) {
        if (pluginInfo == null) {
            Log.w("PLAYFUNSDK", "GAInterstitialAd", "registerPlugin in GAInterstitialAd failed. pluginInfo is null");
            return;
        }
        // A result that is not an IInterstitialAd leaves plugin null, and only a warning is
        // logged.
        IPlugin _plugin = (IPlugin) ClassUtils.doNoArgsInstance(pluginInfo.getClazz());
        if (!(_plugin instanceof IInterstitialAd)) {
            Log.w("PLAYFUNSDK", "GAInterstitialAd", "registerPlugin in GAInterstitialAd failed. plugin is not implement IInterstitialAd");
            return;
        }
        plugin = (IInterstitialAd) _plugin;
        plugin.setAdListener(adExListener);
        // The listener is set before init, so callbacks made during init are already relayed.
        plugin.init(context, pluginInfo.getParams());
    }

    /**
     * 设置广告监听
     *
     * @param listener
     */
    public void setAdListener(IInterstitialAdListener listener) {
        this.adListener = listener;
    }

    /**
     * 广告是否就绪
     *
     * @return
     */
    public boolean isReady() {
        // Passes false so a polling caller gets plain false and no onLoadFailed callback when the
        // plugin is missing.
        if (!isPluginValid(false)) {
            return false;
        }

        return plugin.isReady();
    }

    /**
     * 加载广告
     *
     * @param activity
     */
    public void load(Activity activity) {
        if (!isPluginValid(true)) {
            return;
        }

        // Exceptions thrown here are reported as onLoadFailed with code 1.
        try {
            plugin.load(activity, posId);
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "GAInterstitialAd", "load failed with exception:" + e.getMessage());
            if (adListener != null) {
                adListener.onLoadFailed(1, "GAInterstitialAd load failed with exception:" + e.getMessage());
            }
        }
    }

    /**
     * 显示广告
     *
     * @param activity
     */
    public void show(Activity activity) {
        if (!isPluginValid(true)) {
            return;
        }

        // Show exceptions use code 2, which separates them from the code 1 used for load
        // exceptions and a missing plugin, yet they arrive through the same onLoadFailed callback
        // and are not logged.
        try {
            plugin.show(activity);
        } catch (Exception e) {
            //如果显示广告出现运行时异常，则判定广告加载失败
            if (adListener != null) {
                adListener.onLoadFailed(2, "GAInterstitialAd show failed with exception:" + e.getMessage());
            }
        }
    }

    /**
     * 检查插件是否合法
     *
     * @param handleListener
     * @return
     */
    private boolean isPluginValid(boolean handleListener) {
        // With plugin null and handleListener true, a set listener receives onLoadFailed(1, ...)
        // even when the caller was show; the log line is written in every null case.
        if (plugin == null) {
            if (adListener != null && handleListener) {
                adListener.onLoadFailed(1, "GAInterstitialAd load failed. plugin is null");
            }
            Log.e("PLAYFUNSDK", "GAInterstitialAd", "load failed. plugin is null");
            return false;
        }

        return true;
    }

    /**
     * Relays every plugin event unchanged; events that arrive while no caller listener is set are
     * logged and dropped.
     */
    private final IInterstitialAdListener adExListener = new IInterstitialAdListener() {
        @Override
        public void onFailed(int errCode, String errMsg) {
            Log.d("PLAYFUNSDK", "GAInterstitialAd", "show failed. code:" + errCode + "\n" + "msg:" + errMsg);
            if (adListener != null) {
                adListener.onFailed(errCode, errMsg);
            }
        }

        @Override
        public void onLoadFailed(int errCode, String errMsg) {
            Log.d("PLAYFUNSDK", "GAInterstitialAd", "load failed. code:" + errCode + "\n" + "msg:" + errMsg);
            if (adListener != null) {
                adListener.onLoadFailed(errCode, errMsg);
            }
        }

        @Override
        public void onLoaded() {
            Log.d("PLAYFUNSDK", "GAInterstitialAd", "loaded");
            if (adListener != null) {
                adListener.onLoaded();
            }
        }

        @Override
        public void onShow() {
            Log.d("PLAYFUNSDK", "GAInterstitialAd", "show");
            if (adListener != null) {
                adListener.onShow();
            }
        }

        @Override
        public void onClicked() {
            Log.d("PLAYFUNSDK", "GAInterstitialAd", "clicked");
            if (adListener != null) {
                adListener.onClicked();
            }
        }

        @Override
        public void onClosed() {
            Log.d("PLAYFUNSDK", "GAInterstitialAd", "closed");
            if (adListener != null) {
                adListener.onClosed();
            }
        }

        @Override
        public void onSkip() {
            Log.d("PLAYFUNSDK", "GAInterstitialAd", "skip");
            if (adListener != null) {
                adListener.onSkip();
            }
        }
    };
}
