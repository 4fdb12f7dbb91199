/*
 * Records app start and app exit analytics events from session changes, once register() has added
 * the shared instance to SessionManager's listeners. A new session sends "#app_start" with the
 * time spent in the background, a 1/0 resume flag and the launch intent JSON. A session end sends
 * "#app_exit" with its duration in seconds and starts backgroundTimer. The next start reads that
 * timer, so the two branches share state across calls. Both branches do nothing when lifecycle
 * auto-tracking is turned off.
 */
package ai.solsavia.code;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppLifecycleTracker implements ai.solsavia.code.SessionManager.SessionListener {

    public static final String TAG = "\u02bb\u02bc\u02bd\u02be\u02c9: ";

    /**
     * Null until the first tracked session end. Each end replaces it, so the next start measures
     * from the most recent exit only.
     */
    public ai.solsavia.code.ElapsedTimer backgroundTimer;
    public boolean started = false;

    /**
     * INSTANCE is built when SingletonHolder is first initialised, which class loading defers to
     * the first call here. Every caller gets the same object.
     */
    public static AppLifecycleTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final class SingletonHolder {
        public static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();
    }

    /**
     * No lifecycle events are sent until this runs, because callbacks reach this object only
     * through SessionManager's listener collection.
     */
    public void register() {
        ai.solsavia.code.SessionManager.getInstance().listeners.add(this);
    }

    @Override
    public void onSessionChanged(String sessionId, boolean isNew,
                                 boolean fromBackground, long durationMs) {
        // isNew true marks a session start. false marks its end, and durationMs then carries the
        // session length.
        if (isNew) {
            // 新 session：采集 app_start
            if (!ai.solsavia.analyse.core.AnalyseManager.getInstance()
                    .isAutoTrackEventType(ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE)) {
                ai.solsavia.common.log.SLogKt.sLogD(TAG + "track AppStart ignored, return");
                // Returning here also leaves started and backgroundTimer unchanged.
                return;
            }
            this.started = true;
            JSONObject obj = new JSONObject();
            try {
                // backgroundTimer 不为空时，附带后台停留时长
                ai.solsavia.code.ElapsedTimer bt = this.backgroundTimer;
                if (bt != null) {
                    // Time since the last exit. For example, a timer started at 10,000 ms with now
                    // at 25,500 ms gives 15,500 ms before conversion to seconds.
                    long elapsedMs = SystemClock.elapsedRealtime() - bt.startTime;
                    float sec = ai.solsavia.code.TimeUtils.roundSeconds(elapsedMs);
                    if (sec > 0.0f) {
                        // The Object cast boxes a Float and selects put(String, Object) rather
                        // than the widening put(String, double). A zero or negative result leaves
                        // the key out.
                        obj.put("#background_duration", (Object) sec);
                    }
                }
                // 是否从后台恢复
                obj.put("#resume_from_background", (Object)(fromBackground ? 1 : 0));
                // 启动来源
                String reason = ai.solsavia.code.AppIntentUtils.getIntentJson();
                // A null or empty intent JSON leaves "#start_reason" out.
                if (!TextUtils.isEmpty(reason)) {
                    obj.put("#start_reason", reason);
                }
            } catch (Throwable ignored) {
            }
            // Runs even if the try block threw partway, so the event goes out with whichever keys
            // were already added.
            ai.solsavia.analyse.core.AnalyseManager.getInstance()
                    .trackInternal("#app_start", obj);
        } else {
            // session 结束：采集 app_exit
            if (!ai.solsavia.analyse.core.AnalyseManager.getInstance()
                    .isAutoTrackEventType(ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE)) {
                ai.solsavia.common.log.SLogKt.sLogD(TAG + "track AppEnd ignored, return");
                return;
            }
            // 记录后台开始时间，下次回来时可计算后台时长
            this.backgroundTimer = new ai.solsavia.code.ElapsedTimer(TimeUnit.MILLISECONDS);
            JSONObject obj = new JSONObject();
            try {
                // A duration that rounds to zero or below is left out, and "#app_exit" is sent
                // with an empty object.
                float sec = ai.solsavia.code.TimeUtils.roundSeconds(durationMs);
                if (sec > 0.0f) {
                    obj.put("#duration", (Object) sec);
                }
            } catch (Throwable ignored) {
            }
            ai.solsavia.analyse.core.AnalyseManager.getInstance()
                    .trackInternal("#app_exit", obj);
        }
    }
}
