/*
 * Builds the automatic page-view properties (#screen_name, #title and any extras a page supplies)
 * for an activity or a fragment-like object, and resolves a screen URL for either. Pages
 * implementing ScreenAutoTracker contribute extra properties, which are kept only when
 * PropertyUtils.filterProperties accepts them, and can supply their own screen URL. Each method
 * catches failures inside its main block and returns what it had built so far.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.AutoTrackAppViewScreenUrl;
import ai.solsavia.analyse.FragmentTitle;
import ai.solsavia.analyse.ScreenAutoTracker;
import ai.solsavia.analyse.util.JsonUtils;
import ai.solsavia.analyse.util.PropertyUtils;
import ai.solsavia.common.log.DevLogKt;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 页面信息辅助类
 *   Activity/ Fragment : 自动页面采集的属性信息 （#screen_name, #title）
 */
public class PageInfoHelper {
    public static final String LOG_PREFIX = "\u02bb\u02bc\u02be\u02c8: ";

    /**
     * Activity：#screen_name = activity.getClass().getCanonicalName()  #title = Activity 标题
     * Fragment：#screen_name = activity.getClass().getCanonicalName()|fragment.getClass().getCanonicalName()
     *          #title = FragmentTitle 注解的 title 或 Activity 标题
     */
    public static JSONObject getActivityPageInfo(Activity activity) {
        JSONObject properties = new JSONObject();

        try {
            // getCanonicalName is null for anonymous or local classes, so the screen name can be
            // missing.
            properties.put("#screen_name", activity.getClass().getCanonicalName());
            String activityTitle = ViewLabelUtils.getActivityTitle(activity);
            if (!TextUtils.isEmpty(activityTitle)) {
                properties.put("#title", activityTitle);
            }

            // Extras are handed to JsonUtils.mergeJSONObject together with the result after
            // #screen_name and #title are set. If filterProperties rejects them, all of them are
            // dropped with one warning.
            if (activity instanceof ScreenAutoTracker) {
                final ScreenAutoTracker screenAutoTracker = (ScreenAutoTracker) activity;
                final JSONObject trackProperties = screenAutoTracker.getTrackProperties();
                if (null != trackProperties) {
                    if (PropertyUtils.filterProperties(trackProperties, "#")) {
                        JsonUtils.mergeJSONObject(trackProperties, properties);
                    } else {
                        DevLogKt.logW(LOG_PREFIX + "getActivityPageInfo ScreenAutoTracker properties failed: properties is not allowed.");
                    }
                }
            }
        } catch (Throwable t) {
            // ignored
        }

        // After a failure the partly filled object is returned; a null activity fails at getClass
        // and yields an empty object.
        return properties;
    }

    /**
     * The title comes from a non-empty FragmentTitle annotation, or else from the activity title.
     * The screen name is "ActivityName|FragmentName" when an activity is known, and otherwise the
     * fragment's canonical name alone.
     */
    public static JSONObject getFragmentPageInfo(Activity activity, Object object) {
        JSONObject properties = new JSONObject();

        try {
            // Extras go in first, so the #title and #screen_name puts below are the last to set
            // those keys.
            if (object instanceof ScreenAutoTracker) {
                final ScreenAutoTracker screenAutoTracker = (ScreenAutoTracker) object;
                final JSONObject trackProperties = screenAutoTracker.getTrackProperties();
                if (null != trackProperties) {
                    if (PropertyUtils.filterProperties(trackProperties, "#")) {
                        JsonUtils.mergeJSONObject(trackProperties, properties);
                    } else {
                        DevLogKt.logW(LOG_PREFIX + "getFragmentPageInfo ScreenAutoTracker properties failed: properties is not allowed.");
                    }
                }
            }

            FragmentTitle fragmentTitle = null;
            if (object.getClass().isAnnotationPresent(FragmentTitle.class)) {
                fragmentTitle = object.getClass().getAnnotation(FragmentTitle.class);
            }

            String screenName = null;
            String title =  fragmentTitle != null ? fragmentTitle.title() : null;
            // If no activity was passed, one is looked up from the fragment object; if none is
            // found, both the title fallback and the combined name are skipped.
            if (null == activity) {
                activity = FragmentTrackUtils.getActivityFromFragment(object);
            }
            if (null != activity) {
                if (TextUtils.isEmpty(title)) {
                    title = ViewLabelUtils.getActivityTitle(activity);
                }

                Locale locale = TimeUtils.chinaLocale;
                // For example, MainActivity hosting HomeFragment gives
                // "com.x.MainActivity|com.x.HomeFragment"; %s output does not depend on the
                // locale.
                screenName = String.format(locale, "%s|%s",
                        activity.getClass().getCanonicalName(), object.getClass().getCanonicalName());
            }

            if (!TextUtils.isEmpty(title)) {
                properties.put("#title", title);
            }

            properties.put("#screen_name", TextUtils.isEmpty(screenName) ? object.getClass().getCanonicalName() : screenName);
        } catch (Throwable t) {
            // A null object fails at its first getClass call, so an empty object is returned.
            ErrorLogger.logError(new StringBuilder(), LOG_PREFIX, "getFragmentPageInfo failed: ", t);
        }

        return properties;
    }

    /**
     * ScreenAutoTracker takes precedence, and the AutoTrackAppViewScreenUrl annotation is read
     * only for other classes. A null from either source, or a failure, falls back to the canonical
     * class name, which is itself null for anonymous classes.
     */
    public static String getScreenUrl(Object object) {
        if (null == object) {
            return null;
        }

        String screenUrl = null;
        try {
            if (object instanceof ScreenAutoTracker) {
                final ScreenAutoTracker screenAutoTracker = (ScreenAutoTracker) object;
                screenUrl = screenAutoTracker.getScreenUrl();
            } else {
                AutoTrackAppViewScreenUrl autoTrackAppViewScreenUrl = object.getClass().getAnnotation(AutoTrackAppViewScreenUrl.class);
                if (null != autoTrackAppViewScreenUrl) {
                    screenUrl = autoTrackAppViewScreenUrl.url();
                }
            }
        } catch (Throwable ignored) {
        }

        if (null == screenUrl) {
            screenUrl = object.getClass().getCanonicalName();
        }

        return screenUrl;
    }
}
