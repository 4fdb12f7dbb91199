// Stand-in for the TapOn ad SDK's TURewardVideoAd (not published as a jar): loads a placeholder ad once TUSDK.init has
// run, and plays it through to its reward and close at once. Listener calls arrive on the main looper.
package com.torvolia.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvolia.core.api.AdError;
import com.torvolia.core.api.TUAdInfo;
import com.torvolia.core.api.TUSDK;
import com.torvolia.core.api.TUShowConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TURewardVideoAd {
    /** Each scenario entered, in order. */
    public static final List<String> scenarios = new CopyOnWriteArrayList<>();
    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile TURewardVideoListener listener;
    private volatile boolean ready;

    public TURewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(TURewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        boolean inited = TUSDK.appId != null;
        main.post(() -> {
            TURewardVideoListener l = listener;
            if (!inited) {
                if (l != null) {
                    l.onRewardedVideoAdFailed(new AdError("-1", "SDK is not initialized"));
                }
                return;
            }
            ready = true;
            if (l != null) {
                l.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void entryAdScenario(String scenarioId) {
        scenarios.add(scenarioId);
    }

    public void show(Activity activity, TUShowConfig config) {
        TUAdInfo info = new TUAdInfo(placementId);
        boolean shown = ready;
        ready = false;
        Log.i("TURewardVideoAd", "show " + placementId + (shown ? "" : " (not loaded)") + ", scenario " + config.getScenarioId());
        main.post(() -> {
            TURewardVideoListener l = listener;
            if (l == null) {
                return;
            }
            if (!shown) {
                l.onRewardedVideoAdPlayFailed(new AdError("-1", "No ad is loaded"), info);
                return;
            }
            l.onRewardedVideoAdPlayStart(info);
            l.onReward(info);
            l.onRewardedVideoAdPlayEnd(info);
            l.onRewardedVideoAdClosed(info);
        });
    }
}
