/*
 * Wraps a splash-ad plugin chosen at construction. The constructor asks GAAd for the "splash"
 * child entry, creates its class with no arguments and, only if it implements ISplashAd, installs
 * an internal forwarding listener and initialises it with the context and the entry's params.
 * Callers then set their own listener and call load with the position id, then show; each of these
 * first checks that a plugin exists. Every plugin callback passes through adExListener, which logs
 * it and forwards it to the caller's listener if one is set. Exceptions from load or show are
 * caught and reported as failure callbacks instead of being thrown.
 */
package com.ga.sdk.plugin.ad.splash;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ClassUtils;
import com.ga.sdk.plugin.IPlugin;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.plugin.ad.GAAd;

@SuppressWarnings({"unused"})
public class GASplashAd {
    private static final String TYPE = "splash";
    private final Context context;
    private final String posId;
    private ISplashAd plugin;
    private ISplashAdListener adListener;
    // The plugin is given this listener once, at registration. It reads adListener on each event,
    // so a caller listener set or replaced later takes effect for the next callback without
    // registering again.
    private final ISplashAdListener adExListener = new ISplashAdListener() {
        @Override
        public void onFailed(int code, String message) {
            Log.d("PLAYFUNSDK", "GASplashAd", "show failed. code:" + code + "\nmsg:" + message);
            if (adListener != null) {
                adListener.onFailed(code, message);
            }
        }

        @Override
        public void onLoadFailed(int code, String message) {
            Log.d("PLAYFUNSDK", "GASplashAd", "load failed. code:" + code + "\nmsg:" + message);
            if(adListener != null) {
                adListener.onLoadFailed(code, message);
            }
        }

        @Override
        public void onLoaded() {
            Log.d("PLAYFUNSDK", "GASplashAd", "loaded");
            if(adListener != null) {
                adListener.onLoaded();
            }
        }

        @Override
        public void onShow() {
            Log.d("PLAYFUNSDK", "GASplashAd", "show");
            if(adListener != null) {
                adListener.onShow();
            }
        }

        @Override
        public void onClicked() {
            Log.d("PLAYFUNSDK", "GASplashAd", "clicked");
            if(adListener != null) {
                adListener.onClicked();
            }
        }

        @Override
        public void onClosed() {
            Log.d("PLAYFUNSDK", "GASplashAd", "closed");
            if(adListener != null) {
                adListener.onClosed();
            }
        }

        @Override
        public void onSkip() {
            Log.d("PLAYFUNSDK", "GASplashAd", "skip");
            if(adListener != null) {
                adListener.onSkip();
            }
        }
    };

    public GASplashAd(Context context, String posId) {
        this.posId = posId;
        this.context = context;
        registerPlugin(GAAd.getInstance().getChild(TYPE));
    }
    // Leaves plugin null when there is no splash entry or the created object is not an ISplashAd,
    // so every public method then returns early through isPluginValid. The listener is set before
    // init, so any callback the plugin raises during init already reaches adExListener.
    private void registerPlugin(PluginInfo pluginInfo) {
        if(pluginInfo == null) {
            Log.w("PLAYFUNSDK", "GASplashAd", "registerPlugin in GASplashAd failed. pluginInfo is null");
            return;
        }
        IPlugin plugin = (IPlugin) ClassUtils.doNoArgsInstance(pluginInfo.getClazz());
        if(!(plugin instanceof ISplashAd)) {
            Log.w("PLAYFUNSDK", "GASplashAd", "registerPlugin in GASplashAd failed. plugin is not implement ISplashAd:" + pluginInfo.getClazz());
            return;
        }

        this.plugin = (ISplashAd) plugin;
        this.plugin.setAdListener(adExListener);
        this.plugin.init(context, pluginInfo.getParams());
    }
    public void setAdListener(ISplashAdListener adListener) {
        this.adListener = adListener;
    }
    public boolean isReady() {
        // Passes false, so polling readiness with no plugin only logs and returns false without
        // calling the caller's listener.
        if(!isPluginValid(false)) return false;
        return plugin.isReady();
    }

    public void load(Activity activity) {
        if(!isPluginValid(true)) return;
        try {
            this.plugin.load(activity, this.posId);
        } catch(Exception e) {
            Log.e("PLAYFUNSDK", "GASplashAd", "load failed with exception:" + e.getMessage());
            if(adListener != null) {
                adListener.onLoadFailed(1, "GASplashAd load failed with exception:" + e.getMessage());
            }
        }
    }
    public void show(Activity activity) {
        if(!isPluginValid(true)) return;
        try {
            this.plugin.show(activity);
        } catch(Exception e) {
            if(adListener != null) {
                adListener.onLoadFailed(2, "GASplashAd show failed with exception:" + e.getMessage());
            }
        }
    }
    // With warn true and a listener set, a missing plugin is reported through onLoadFailed with
    // code 1, the same code load uses for a caught exception.
    private boolean isPluginValid(boolean warn) {
        if(this.plugin == null) {
            if(adListener != null && warn) {
                adListener.onLoadFailed(1, "GASplashAd load failed. plugin is null");
            }
            Log.e("PLAYFUNSDK", "GASplashAd", "load failed. plugin is null");
            return false;
        }
        return true;
    }
}
