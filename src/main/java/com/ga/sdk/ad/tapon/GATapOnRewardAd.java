package com.ga.sdk.ad.tapon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ga.sdk.data.GAParams;
import com.ga.sdk.plugin.ad.reward.IRewardAd;
import com.ga.sdk.plugin.ad.reward.IRewardAdListener;
import com.torvolia.core.api.AdError;
import com.torvolia.core.api.TUAdInfo;
import com.torvolia.core.api.TUShowConfig;
import com.torvolia.rewardvideo.api.TURewardVideoAd;
import com.torvolia.rewardvideo.api.TURewardVideoListener;

import java.util.concurrent.TimeUnit;

/**
 * Loads and shows TUSDK rewarded videos and translates their callbacks into IRewardAdListener
 * calls on whichever listener is currently set. The load, show and isReady methods first check
 * GATapOnAd.isSdkInitialized, so nothing reaches TUSDK until consent has been handled. load builds
 * a single TURewardVideoAd with a callback object on first use. That callback retries failed loads
 * with a backoff and reloads after each close or failed playback. show enters the scenario set
 * through setScenarioId before showing.
 */
public class GATapOnRewardAd implements IRewardAd {
    private TURewardVideoAd mRewardVideoAd;
    private IRewardAdListener mAdListener;
    private String posId;
    private String scenarioId;
    /**
     * Counts consecutive load failures. It is reset to 0 only when a load succeeds, and it limits
     * automatic retries to three.
     */
    private int retryAttempt = 0;
    /**
     * Does nothing; the ad object is built lazily in load.
     */
    @Override
    public void init(Context context, GAParams adConfig) {
    }


    @Override
    public void setAdListener(final IRewardAdListener rewardAdListener) {
        mAdListener = rewardAdListener;
    }

    @Override
    public void clearAdListener() {
        mAdListener = null;
    }

    @Override
    public boolean isReady() {
        return GATapOnAd.isSdkInitialized() && mRewardVideoAd!=null && mRewardVideoAd.isAdReady();
    }

    @Override
    public void load(Activity activity, String posId) {
        // Before consent, the load fails at once through onLoadFailed, not onFailed, and no retry
        // is scheduled. Call load again once the flag is true.
        if(!GATapOnAd.isSdkInitialized()){
            if(mAdListener!=null){
                mAdListener.onLoadFailed(-1, "TapOn SDK not initialized, waiting for GDPR consent");
            }
            return;
        }

        this.posId = posId;
        // The ad object and its callback are created only once, with the first posId. Later loads
        // store the new posId but reuse the existing object.
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new TURewardVideoAd(activity, posId);
            mRewardVideoAd.setAdListener(new TURewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // 广告加载成功 将重试计数器重置为零
                    retryAttempt = 0;
                    if (mAdListener!=null) {
                        mAdListener.onLoaded();
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    // 广告加载失败。使用指数后退重试
                    if (retryAttempt >= 3) {
                        if (mAdListener!=null) {
                            mAdListener.onFailed(Integer.parseInt(adError.getCode()), adError.getDesc());
                        }
                        return;
                    }
                    retryAttempt++;
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(3, retryAttempt)));

                    // Posts to the main looper, so the delayed reload runs on the UI thread
                    // whatever thread delivered the failure.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mRewardVideoAd.load();
                        }
                    }, delayMillis);
                }

                @Override
                public void onRewardedVideoAdPlayStart(TUAdInfo tuAdInfo) {
                    if (mAdListener != null) {
                        mAdListener.onShow();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd(TUAdInfo tuAdInfo) {
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, TUAdInfo tuAdInfo) {
                    // A failed playback reloads and reports the failure to the listener.
                    mRewardVideoAd.load();
                    if (mAdListener != null) {
                        mAdListener.onFailed(Integer.parseInt(adError.getCode()), adError.getDesc());
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(TUAdInfo tuAdInfo) {
                    // Starts the next load right away so an ad can be ready for the following
                    // show, then reports onClosed.
                    mRewardVideoAd.load();
                    if (mAdListener != null) {
                        mAdListener.onClosed();
                    }
                }

                @Override
                public void onReward(TUAdInfo tuAdInfo) {
                    if (mAdListener != null) {
                        // Reports the network placement id from TUAdInfo, not posId, with the
                        // reward amount fixed at 1.
                        mAdListener.onRewarded(tuAdInfo.getNetworkPlacementId(),1);
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked(TUAdInfo tuAdInfo) {
                    if (mAdListener != null) {
                        mAdListener.onClicked();
                    }
                }
            });
        }

        mRewardVideoAd.load();
    }

    @Override
    public void setScenarioId(String scenarioId) {
        this.scenarioId = scenarioId;
    }

    @Override
    public void show(Activity activity) {
        // Both guards report through onFailed with code -1 and return without touching TUSDK.
        if(!GATapOnAd.isSdkInitialized()){
            if (mAdListener != null) {
                mAdListener.onFailed(-1,"TapOn SDK not initialized");
            }
            return;
        }
        if (mRewardVideoAd == null) {
            if (mAdListener != null) {
                mAdListener.onFailed(-1,"reward video ad not loaded");
            }
            return;
        }

        // entry scenario before show video ad
        mRewardVideoAd.entryAdScenario(scenarioId);
        if (mRewardVideoAd.isAdReady()) {
            TUShowConfig tuShowConfig = new TUShowConfig.Builder()
                    .scenarioId(scenarioId) // entry scenario id
                    .build();
            mRewardVideoAd.show(activity,tuShowConfig);
        } else {
            // When no ad is ready, this only starts a load and tells the listener nothing; the
            // caller must wait for onLoaded and call show again.
            mRewardVideoAd.load();
        }
    }
}
