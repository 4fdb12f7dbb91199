/*
 * Receives event batches from web pages through a WebView JavaScript bridge and forwards them to
 * the event tracker. track is the method exposed to page scripts: it drops empty input and moves
 * parsing onto SingleThreadUtils. There trackFromH5 reads the payload as a JSON array and passes
 * each object to EventTracker.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.code.EventTracker;
import ai.solsavia.code.ThrowableLogger;
import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * H5数据接口上报
 */
@SuppressWarnings("unused")
public class JsInterface {
    private static final String TAG = "JsInterface: ";

    /**
     * Only methods carrying this annotation can be called from page scripts, and those calls
     * arrive on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void track(final String eventJson) {
        if (TextUtils.isEmpty(eventJson)) {
            return;
        }

        DevLogKt.logD(TAG + "track event: " + eventJson);

        SingleThreadUtils.execute(() -> trackFromH5(eventJson));
    }

    private static void trackFromH5(String eventJson) {

        try {
            // Input must be a JSON array of objects; a non-array string or a non-object element
            // throws, and any elements before the failing one have already been tracked.
            JSONArray jsonArray = new JSONArray(eventJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                EventTracker.SingletonHolder.INSTANCE.trackHtmlEvent(jsonObject);
            }
        } catch (Throwable e) {
            ThrowableLogger.logWarning(e, new StringBuilder().append(TAG).append("Exception occurred when track data from H5: "));
        }
    }
}
