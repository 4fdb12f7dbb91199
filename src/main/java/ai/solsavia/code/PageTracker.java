/*
 * Builds page view and page leave events for activities and fragments and sends them through
 * AnalyseManager. Both view paths go through sendPageView, which moves the ReferrerHolder fields
 * so the previous URL becomes the referrer. Both leave paths compute the time since
 * key_page_start_time and drop stays under 0.05 seconds before calling sendPageLeave.
 * trackFragmentStart records a fragment's start properties in pageStartParams under its hashCode.
 * An object that implements ScreenAutoTracker can add its own properties, but only when they pass
 * the "#" filter.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.ScreenAutoTracker;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.util.JsonUtils;
import ai.solsavia.analyse.util.PropertyUtils;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PageTracker
{
    public PageTracker() {
    }

    public static final String logPrefix = "\u02bb\u02c9: ";

    /**
     * Filled by trackFragmentStart: each entry holds a start time, URL, optional referrer and the
     * fragment's page info.
     */
    public static final Map<Integer, JSONObject> pageStartParams = new ConcurrentHashMap<>();

    public static void trackScreenView(final String url, Activity activity) throws JSONException {
        AnalyseManager em = AnalyseManager.getInstance();
        boolean filter =  em.isAutoTrackAppViewScreenIgnored(activity.getClass());
        JSONObject properties;
        // Sends only when the activity class is not ignored and screen view auto-tracking is
        // enabled; the referrer shift below runs either way.
        if (!filter && em.isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW)) {
            properties = new JSONObject();
            properties.put("#url", url);
            // getCanonicalName is null for anonymous or local classes, and JSONObject.put with a
            // null value removes the key, so such pages carry no #screen_name.
            properties.put("#screen_name", activity.getClass().getCanonicalName());

            ActivityPropertyInjector.injectActivityProperties(properties, activity);
            sendPageView(activity, url, properties);
        }
        ReferrerHolder.pageUrl = ReferrerHolder.referrer;
        ReferrerHolder.referrer = url;
    }

    public static void sendPageView(Object object, final String url, JSONObject pageInfoJson) throws JSONException {
        // Returning here also skips the referrer shift, so the referrer chain does not advance
        // while tracking is disabled.
        if (!AnalyseManager.getInstance().isEnabled()) {
            return;
        }
        JSONObject properties = new JSONObject();
        // For example, if referrer held "A" and url is "B", pageUrl becomes "A" and referrer "B",
        // so the event gets #referrer "A" and #url "B".
        ReferrerHolder.pageUrl = ReferrerHolder.referrer;
        ReferrerHolder.referrer = url;

        if (!TextUtils.isEmpty(ReferrerHolder.pageUrl)) {
            properties.put("#referrer", ReferrerHolder.pageUrl);
        }

        properties.put("#url", ReferrerHolder.referrer);


        // Page info is merged in after #referrer and #url are set.
        JsonUtils.mergeJSONObject(pageInfoJson, properties, null);

        if (object instanceof ScreenAutoTracker) {
            ScreenAutoTracker screenAutoTracker = (ScreenAutoTracker) object;
            JSONObject pageEventProperties = screenAutoTracker.getTrackProperties();
            if (pageEventProperties != null) {
                // Custom properties are merged only if the "#" filter accepts them; otherwise a
                // warning is logged and the event is still sent without them.
                if (PropertyUtils.filterProperties(pageEventProperties, "#")) {
                    JsonUtils.mergeJSONObject(pageEventProperties, properties, null);
                } else {
                    SLogKt.sLogW(logPrefix + "The properties contains invalid key or value: " + pageEventProperties);
                }
            }
        }

        AnalyseManager.getInstance().trackInternal("#app_page_view", properties);
    }

    public static void trackScreenLeave(JSONObject pageInfo, Activity activity) throws JSONException {
        AnalyseManager em = AnalyseManager.getInstance();
        boolean filter =  em.isAutoTrackAppViewScreenIgnored(activity.getClass());
        if (!filter && em.isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW)) {
            // optLong gives 0 when the key is missing. The key is removed so the internal start
            // time is not sent with the event.
            long startTime = pageInfo.optLong("key_page_start_time");
            pageInfo.remove("key_page_start_time");
            Float duration = TimeUtils.elapsedSeconds(startTime, SystemClock.elapsedRealtime());
            // Very short stays are dropped: a stay that elapsedSeconds reports as 0.03 sends no
            // leave event.
            if (duration < 0.05f) {
                return;
            }
            // The URL is recomputed from the activity at leave time, replacing the one stored on
            // resume.
            pageInfo.put("#url", PageInfoHelper.getScreenUrl(activity));
            pageInfo.put("#duration", duration);
            pageInfo.put("#screen_name", activity.getClass().getCanonicalName());

            ActivityPropertyInjector.injectActivityProperties(pageInfo, activity);

            sendPageLeave(activity, pageInfo);

        }

    }

    public static void sendPageLeave(Object object, JSONObject pageInfoJson) throws JSONException {
        if (!AnalyseManager.getInstance().isEnabled()) {
            return;
        }
        // This is the caller's own object, not a copy, so the merges below change the map entry
        // the caller removed.
        JSONObject properties = pageInfoJson;
        if (object instanceof ScreenAutoTracker) {
            ScreenAutoTracker screenAutoTracker = (ScreenAutoTracker) object;
            JSONObject pageEventProperties = screenAutoTracker.getTrackProperties();
            if (pageEventProperties != null) {
                if (PropertyUtils.filterProperties(pageEventProperties, "#")) {
                    JsonUtils.mergeJSONObject(pageEventProperties, properties, null);
                } else {
                    SLogKt.sLogW(logPrefix + "track page leave event invalid properties: " + pageEventProperties);
                }
            }
        }
        AnalyseManager.getInstance().trackInternal("#app_page_leave", properties);
    }

    public static void trackFragmentStart(Object fragment) {
        try {
            JSONObject appProperties = new JSONObject();
            // Start time on the monotonic clock, read back by trackPageLeave to compute the
            // duration.
            appProperties.put("key_page_start_time", SystemClock.elapsedRealtime());
            String url = PageInfoHelper.getScreenUrl(fragment);
            appProperties.put("#url", url);
            String referrer = PageReferrer.lastPageUrl;
            if (!TextUtils.isEmpty(referrer)) {
                appProperties.put("#referrer", referrer);
            }
            // Page info is built with a null activity, and the URL, start time and referrer are
            // merged into it.
            JSONObject properties = PageInfoHelper.getFragmentPageInfo(null, fragment);
            JsonUtils.mergeJSONObject(properties, appProperties);

            // Keyed by hashCode, so a later start of a fragment with the same hash replaces the
            // earlier entry.
            pageStartParams.put(fragment.hashCode(), appProperties);
            // Moves the shared referrer on, as ActivityPageTracker does for activities.
            PageReferrer.lastPageUrl = url;
        } catch (JSONException e) {
            DevLogKt.logW(logPrefix + "trackFragmentStart failed: " + e);
        }
    }

    public static void trackFragmentViewScreen(Object fragment) {
        try {
            AnalyseManager em = AnalyseManager.getInstance();
            // Ignored fragment classes are logged at debug level and produce no event.
            boolean filter =  em.isAutoTrackAppViewScreenIgnored(fragment.getClass());
            if (filter) {
                SLogKt.sLogD(logPrefix + "trackFragmentViewScreen fragment class ignored, return " + fragment);
                return;
            }
            JSONObject properties = PageInfoHelper.getFragmentPageInfo(null, fragment);
            final String screenUrl = PageInfoHelper.getScreenUrl(fragment);
            // The fragment itself is passed, so a fragment implementing ScreenAutoTracker can add
            // its own properties.
            sendPageView(fragment, screenUrl, properties);
        } catch (Throwable e) {
            ErrorLogger.logError(new StringBuilder(), logPrefix, "trackFragmentViewScreen failed: ", e);
        }
    }

    /**
     * Makes no ignore or event-type check of its own; only sendPageLeave's enabled check applies.
     * Any exception is caught and logged.
     */
    public static void trackPageLeave(Object fragment, JSONObject pageLeaveProperties) {
        try {
            long startTime = pageLeaveProperties.optLong("key_page_start_time");
            pageLeaveProperties.remove("key_page_start_time");
            Float duration = TimeUtils.elapsedSeconds(startTime, SystemClock.elapsedRealtime());
            if (duration < 0.05f) {
                return;
            }
            pageLeaveProperties.put("#duration", duration);

            sendPageLeave(fragment, pageLeaveProperties);

        } catch (Throwable e) {
            ErrorLogger.logError(new StringBuilder(), logPrefix, "trackPageLeaveEvent failed: ", e);
        }
    }
}
