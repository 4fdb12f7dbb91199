package ai.solsavia.analyse;

import org.json.JSONObject;

/**
 * Sees every event that is not a user event before it is stored; returning false drops it.
 */
public interface TrackEventListener {
    boolean onTrackEvent(EmAnalytics.AutoTrackEventType eventType, String eventName, JSONObject properties);
}
