/*
 * Each time a tracked fragment becomes visible, trackFragmentStart stores a start record in
 * pageStartInfo, keyed by the fragment's hashCode. The record holds the start time, the screen
 * URL, the previous page URL as referrer, and the fragment page info. It then advances the shared
 * PageReferrer.lastPageUrl, so each visible fragment becomes the next one's referrer. On hide,
 * loss of visibility or pause, trackPageLeave removes the record and hands its start time and
 * referrer, with fresh page info, to PageTracker.trackPageLeave. Callbacks may come from several
 * threads, which is why the map is concurrent.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.util.JsonUtils;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stores start info when a fragment becomes visible and sends a leave event when it becomes
 * invisible or is paused.
 */
public class FragmentPageTracker implements ai.solsavia.code.FragmentCallback {

    public static final String TAG = "\u02bb\u02bc\u02be: ";
    // pageStartInfo：记录每个 Fragment 页面的开始信息（key = Fragment.hashCode，value = 页面 JSON）
    public final Map<Integer, JSONObject> pageStartInfo = new ConcurrentHashMap<>();

    @Override
    public void onFragmentResumed(Object fragment) {
        // A start record is written only when the fragment passes the tracking filter and is
        // already visible at resume.
        if (ai.solsavia.code.FragmentTrackUtils.shouldTrackFragment(fragment)
                && ai.solsavia.code.FragmentTrackUtils.isFragmentVisible(fragment)) {
            // 若已可见则记录开始信息
            trackFragmentStart(fragment);
        }
    }

    @Override
    public void onFragmentViewCreated(Object fragment, View v, Bundle savedInstanceState) {
        // View 创建阶段无埋点动作
    }

    @Override
    public void onFragmentStopped(Object fragment) {
    }

    @Override
    public void onFragmentStarted(Object fragment) {
    }

    @Override
    public void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        // The filter applies before both branches, so a fragment that fails it never sends a leave
        // event from here, even with a stored record.
        if (!ai.solsavia.code.FragmentTrackUtils.shouldTrackFragment(fragment)) return;
        if (ai.solsavia.code.FragmentTrackUtils.isFragmentVisible(fragment)) {
            // 可见：记录开始信息
            trackFragmentStart(fragment);
        } else if (pageStartInfo.containsKey(fragment.hashCode())) {
            // 不可见：上报离开事件
            trackPageLeave(fragment);
        }
    }

    @Override
    public void onFragmentVisibilityChanged(Object fragment, boolean isVisibleToUser) {
        if (!ai.solsavia.code.FragmentTrackUtils.shouldTrackFragment(fragment)) return;
        if (ai.solsavia.code.FragmentTrackUtils.isFragmentVisible(fragment)) {
            // 可见：记录开始信息
            trackFragmentStart(fragment);
        } else if (pageStartInfo.containsKey(fragment.hashCode())) {
            // 不可见：移除开始记录 + 上报离开事件
            trackPageLeave(fragment);
        }
    }

    @Override
    public void onFragmentPaused(Object fragment) {
        // Unlike the hidden and visibility paths, there is no tracking filter here. A null
        // fragment throws from hashCode and is logged.
        try {
            // 若仍有开始记录则上报离开
            int fragmentHashCode = fragment.hashCode();
            // A record exists only between a start and its leave, so a pause after a hide sends
            // nothing.
            if (pageStartInfo.containsKey(fragmentHashCode)) {
                trackPageLeave(fragment);
            }
        } catch (Throwable th) {
            ai.solsavia.code.ErrorLogger.logError(
                    new StringBuilder(), TAG, "fragment onPause failed: ", th);
        }
    }

    /**
     * 记录 Fragment 可见时的开始信息并更新 lastPageUrl。
     * - 以 Fragment.hashCode 为 key 存储
     * - Referrer 链：lastPageUrl → 当前 Fragment URL
     */
    public final void trackFragmentStart(Object fragment) {
        // The referrer is read before lastPageUrl is overwritten, so a fragment never becomes its
        // own referrer. For example, with lastPageUrl "A" and this fragment's URL "B", the stored
        // referrer is "A" and lastPageUrl becomes "B".
        try {
            // 构造 Fragment 页面信息 JSON
            JSONObject pageInfo = new JSONObject();
            // 记录 Fragment 显示的开始时间
            pageInfo.put("key_page_start_time",
                    SystemClock.elapsedRealtime());
            // Fragment 页面 URL
            String screenUrl = PageInfoHelper.getScreenUrl(fragment);
            pageInfo.put("#url", screenUrl);
            // Referrer 链：读取上一个页面/Fragment 的 URL
            String lastPageUrl = PageReferrer.lastPageUrl;
            if (!TextUtils.isEmpty(lastPageUrl)) {
                // #referrer 声明当前页面的来源，用于构建访问链路
                pageInfo.put("#referrer", lastPageUrl);
            }
            // Fragment page info is merged into the record after the URL and referrer have been
            // set.
            JsonUtils.mergeJSONObject(
                    PageInfoHelper.getFragmentPageInfo(null, fragment),
                    pageInfo);

            // 存储到 pageStartInfo，以 hashCode 为 key
            pageStartInfo.put(fragment.hashCode(), pageInfo);
            // 更新 PageReferrer.lastPageUrl
            PageReferrer.lastPageUrl = screenUrl;
        } catch (Throwable th) {
            ai.solsavia.code.ErrorLogger.logError(
                    new StringBuilder(), TAG, "trackFragmentStart failed: ", th);
        }
    }

    /**
     * 采集 Fragment 离开事件：取出开始信息后上报离开事件。
     */
    public final void trackPageLeave(Object fragment) {
        try {
            int fragmentHashCode = fragment.hashCode();
            // 移除 storedInfo（取出即删）
            JSONObject storedInfo = this.pageStartInfo.remove(
                    Integer.valueOf(fragmentHashCode));
            // 采集屏蔽检查
            if (ai.solsavia.analyse.core.AnalyseManager.getInstance()
                    .isAutoTrackAppViewScreenIgnored(fragment.getClass())) {
                ai.solsavia.common.log.SLogKt.sLogD(
                        TAG + "trackPageLeave fragment class ignored,return " + fragment);
                return;
            }
            if (!ai.solsavia.analyse.core.AnalyseManager.getInstance()
                    .isAutoTrackEventType(
                            ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW)) {
                ai.solsavia.common.log.SLogKt.sLogD(
                        TAG + "AutoTrackEventType TRACK_SCREEN_VIEW ignored, return: " + fragment);
                return;
            }
            // With no stored record, the start time is 0 and the referrer is empty, so "#referrer"
            // is omitted.
            long startTime = storedInfo != null ? storedInfo.optLong("key_page_start_time") : 0L;
            String referrer = storedInfo != null ? storedInfo.optString("#referrer") : "";
            // Built fresh rather than taken from the record. Only the start time and the referrer
            // carry over, and the URL is read again at leave time.
            JSONObject pageInfo = PageInfoHelper.getFragmentPageInfo(null, fragment);
            pageInfo.put("key_page_start_time", startTime);
            String screenUrl = PageInfoHelper.getScreenUrl(fragment);
            pageInfo.put("#url", screenUrl);
            if (!TextUtils.isEmpty(referrer)) {
                pageInfo.put("#referrer", referrer);
            }
            // PageTracker sends the actual leave event.
            PageTracker.trackPageLeave(fragment, pageInfo);
        } catch (Throwable th) {
            ai.solsavia.code.ErrorLogger.logError(
                    new StringBuilder(), TAG, "trackAppPageLeave failed: ", th);
        }
    }
}
