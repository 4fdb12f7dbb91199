package ai.solsavia.code;

import ai.solsavia.analyse.util.JsonUtils;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Adds an activity's page properties (title, ScreenAutoTracker properties) to a page event.
 */
public final class ActivityPropertyInjector {
    public static void injectActivityProperties(JSONObject properties, Activity activity) {
        JsonUtils.mergeJSONObject(PageInfoHelper.getActivityPageInfo(activity), properties);
    }
}
