/*
 * Wraps a rewarded ad plugin built from the registered "reward" plugin info and adds a deferred
 * show. Calling show while the ad is not ready records the activity, shows a loading indicator and
 * waits. The private adExListener receives every plugin event: onLoaded completes a pending show
 * by calling show again, while onLoadFailed and onFailed clear the pending state and hide the
 * indicator. pendingShow and pendingShowContext are shared by show, load and these callbacks, and
 * are always set and cleared together.
 */
package com.ga.sdk.plugin.ad.reward;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ClassUtils;
import com.ga.sdk.plugin.IPlugin;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.ui.utils.GALoadingUtils;

public class GARewardAd {
    private static final String TYPE = "reward";

    private IRewardAd plugin;
    private final String posId;
    private final Context context;
    private IRewardAdListener adListener;
    /**
     * True from a show that found the ad not ready until the next onLoaded, onLoadFailed or
     * onFailed, or until load throws.
     */
    private boolean pendingShow = false;
    /**
     * The activity passed to that deferred show, reused when onLoaded replays it; null whenever
     * pendingShow is false.
     */
    private Activity pendingShowContext = null;


    public GARewardAd(Context context, String posId) {
        this.posId = posId;
        this.context = context;
        registerPlugin(GAAd.getInstance().getChild(TYPE));
    }

    /**
     * 注册插件
     *
     * @param pluginInfo
     */
    private void registerPlugin(PluginInfo pluginInfo) {
        if (pluginInfo == null) {
            Log.w("PLAYFUNSDK", "GARewardAd", "registerPlugin in GARewardAd failed. pluginInfo is null");
            return;
        }
        IPlugin _plugin = (IPlugin) ClassUtils.doNoArgsInstance(pluginInfo.getClazz());
        if (!(_plugin instanceof IRewardAd)) {
            Log.w("PLAYFUNSDK", "GARewardAd", "registerPlugin in GARewardAd failed. plugin is not implement IRewardAd");
            return;
        }
        plugin = (IRewardAd) _plugin;
        // adExListener is assigned by its field initialiser before the constructor body calls
        // this, so the plugin never receives null here.
        plugin.setAdListener(adExListener);
        plugin.init(context, pluginInfo.getParams());
    }

    /**
     * 设置广告监听
     *
     * @param listener
     */
    public void setAdListener(IRewardAdListener listener) {
        this.adListener = listener;
    }

    /**
     * 广告是否就绪
     *
     * @return
     */
    public boolean isReady() {
        if (!isPluginValid(false)) {
            return false;
        }

        return plugin.isReady();
    }

    /**
     * 加载奖励广告
     *
     * @param activity
     */
    public void load(Activity activity) {
        // A missing plugin is only logged here; the caller listener is not told.
        if (plugin == null) {
            Log.w("PLAYFUNSDK", "GARewardAd", "load failed. plugin is null");
            return;
        }

        try {
            plugin.load(activity, posId);
        } catch (Exception e) {
            // Load exceptions end a pending show and are reported to the caller as onLoadFailed.
            Log.e("PLAYFUNSDK", "GARewardAd", "load failed with exception:" + e.getMessage());
            // Clears the pending show so the loading indicator is hidden when the load throws.
            if (pendingShow) {
                pendingShow = false;
                pendingShowContext = null;
                GALoadingUtils.hideLoading();
            }
            if (adListener != null) {
                adListener.onLoadFailed(2, "GARewardAd load failed with exception:" + e.getMessage());
            }
        }
    }

    /**
     * 设置 ScenarioId
     *
     * @param scenarioId
     */
    public void setScenarioId(String scenarioId) {
        // When no plugin exists this only logs; the scenario id is discarded.
        if (!isPluginValid(false)) {
            return;
        }

        plugin.setScenarioId(scenarioId);
    }

    /**
     * 显示奖励广告
     *
     * @param activity
     */
    public void show(Activity activity) {
        // A missing plugin is reported through onFailed with code 2, not through onLoadFailed.
        if (plugin == null) {
            Log.w("PLAYFUNSDK", "GARewardAd", "show failed. plugin is null");
            if (adListener != null) {
                adListener.onFailed(2, "GARewardAd show failed. plugin is null");
            }
            return;
        }

        //广告未就绪时，则使用等待假象
        if (!plugin.isReady()) {
            Log.d("PLAYFUNSDK", "GARewardAd", "ad not ready, set pendingShow with loading");
            // show does not start a load itself; the wait ends only when the plugin later reports
            // onLoaded, onLoadFailed or onFailed. A second show while waiting just replaces the
            // stored activity.
            pendingShow = true;
            pendingShowContext = activity;
            GALoadingUtils.showLoading(activity);
            return;
        }

        // Exceptions from a ready ad are reported with code 2 and, unlike load exceptions, are not
        // logged.
        try {
            plugin.show(activity);
        } catch (Exception e) {
            //如果显示广告出现运行时异常，则判定广告加载失败
            if (adListener != null) {
                adListener.onLoadFailed(2, "GARewardAd show failed with exception:" + e.getMessage());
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
        // Used only by isReady and setScenarioId, both passing false, so in this class it never
        // calls the listener.
        if (plugin == null) {
            if (adListener != null && handleListener) {
                adListener.onLoadFailed(2, "GARewardAd plugin is null");
            }
            Log.e("PLAYFUNSDK", "GARewardAd", "GARewardAd plugin is null");
            return false;
        }

        return true;
    }

    /**
     * onLoaded and onLoadFailed are always logged, but they change state or reach the caller
     * listener only while a show is pending.
     */
    private final IRewardAdListener adExListener = new IRewardAdListener() {
        @Override
        public void onRewarded(String scenarioId, int status) {
            if (adListener != null) {
                adListener.onRewarded(scenarioId, status);
            }
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            Log.d("PLAYFUNSDK", "GARewardAd", "show failed. code:" + errCode + "\n" + "msg:" + errMsg);
            // Any show failure ends a pending show, and hideLoading is called even if nothing was
            // pending.
            pendingShow = false;
            pendingShowContext = null;
            if (adListener != null) {
                adListener.onFailed(errCode, errMsg);
            }
            GALoadingUtils.hideLoading();
        }

        @Override
        public void onLoadFailed(int errCode, String errMsg) {
            Log.d("PLAYFUNSDK", "GARewardAd", "load failed. code:" + errCode + "\n" + "msg:" + errMsg);
            // Outside a deferred show, a load failure is only logged and the caller listener is
            // not told.
            if (pendingShow) {
                pendingShow = false;
                pendingShowContext = null;
                GALoadingUtils.hideLoading();
                if (adListener != null) {
                    adListener.onLoadFailed(errCode, errMsg);
                }
            }
        }

        @Override
        public void onLoaded() {
            Log.d("PLAYFUNSDK", "GARewardAd", "loaded");
            // Example: show(a) finds the ad not ready, so pendingShow=true and
            // pendingShowContext=a. When the plugin then reports onLoaded, the state is cleared,
            // loading is hidden and show(a) runs again. If isReady is still false at that point,
            // show re-enters the pending state.
            if (pendingShow) {
                pendingShow = false;
                // Copied and cleared before calling show, because show may set pendingShowContext
                // again and must not have that value wiped afterwards.
                Activity context = pendingShowContext;
                pendingShowContext = null;
                GALoadingUtils.hideLoading();
                show(context);
            }
        }

        @Override
        public void onShow() {
            Log.d("PLAYFUNSDK", "GARewardAd", "show");
            if (adListener != null) {
                adListener.onShow();
            }
        }

        @Override
        public void onClicked() {
            Log.d("PLAYFUNSDK", "GARewardAd", "clicked");
            if (adListener != null) {
                adListener.onClicked();
            }
        }

        @Override
        public void onClosed() {
            Log.d("PLAYFUNSDK", "GARewardAd", "closed");
            if (adListener != null) {
                adListener.onClosed();
            }
        }

        @Override
        public void onSkip() {
            Log.d("PLAYFUNSDK", "GARewardAd", "skip");
            if (adListener != null) {
                adListener.onSkip();
            }
        }
    };
}
