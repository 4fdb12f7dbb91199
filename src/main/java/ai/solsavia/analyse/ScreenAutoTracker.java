package ai.solsavia.analyse;

import org.json.JSONObject;

/**
 * Implemented by an Activity or Fragment to give its page URL and extra page-event properties.
 */
public interface ScreenAutoTracker {
    String getScreenUrl();

    JSONObject getTrackProperties();
}
