/*
 * Reports when each activity is shown and hidden as page view and page leave events. When an
 * activity resumes, a property object is built with the referrer, the URL and a start time. It is
 * stored under the activity's LifecycleManager hash, the shared PageReferrer.lastPageUrl moves on,
 * and PageTracker sends the view. When the activity pauses, that entry is removed and passed to
 * PageTracker.trackScreenLeave, which works out the stay's duration. The single instance comes
 * from the holder, and it only receives callbacks after register() adds it to LifecycleManager.
 */
package ai.solsavia.code;

import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.OnActivityLifecycleCallback;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ActivityPageTracker implements OnActivityLifecycleCallback {
    /**
     * Open pages keyed by LifecycleManager.hash of their activity; each value waits here between
     * resume and pause.
     */
    public final Map<String, JSONObject> pageEntries = new ConcurrentHashMap<>();
    public static ActivityPageTracker getInstance(){
        return ActivityPageTrackerHolder.INSTANCE;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            String referrer = PageReferrer.lastPageUrl;
            String pageUrl = PageInfoHelper.getScreenUrl(activity);

            JSONObject userProps = new JSONObject();

            if (!TextUtils.isEmpty(referrer)) {
                //来源页面
                userProps.put("#referrer", referrer);
            }

            //当前页面
            userProps.put("#url", pageUrl);
            // Monotonic clock, so a wall-clock change cannot distort the duration computed on
            // pause.
            userProps.put("key_page_start_time", SystemClock.elapsedRealtime());
            pageEntries.put(LifecycleManager.hash(activity), userProps);

            PageReferrer.lastPageUrl = pageUrl;

            PageTracker.trackScreenView(pageUrl, activity);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            String key = LifecycleManager.hash(activity);
            // Removing rather than reading means a second pause, or one with no prior resume,
            // finds null and sends nothing.
            JSONObject pageProps = pageEntries.remove(key);
            if (pageProps == null) {
                return;
            }
            PageTracker.trackScreenLeave(pageProps, activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    /**
     * Until this is called, no resume or pause reaches this tracker.
     */
    public void register() {
        LifecycleManager.addOnActivityLifecycleCallback(this);
    }

    /**
     * The nested holder class creates the instance the first time getInstance reads it.
     */
    public static final class ActivityPageTrackerHolder {
        public static final ActivityPageTracker INSTANCE = new ActivityPageTracker();
    }
}
