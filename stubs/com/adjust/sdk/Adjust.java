// Stand-in for the Adjust SDK's Adjust facade (an AAR only, v5 API): keeps the global callback parameters it is
// given; the attribution is whatever a test set (none by default).
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class Adjust {
    public static final Map<String, String> globalCallbackParameters = new LinkedHashMap<>();
    private static AdjustAttribution attribution;

    /** The attribution Adjust's server would have given (a test's call). */
    public static void setAttribution(AdjustAttribution value) {
        attribution = value;
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        listener.onAttributionRead(attribution);
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        globalCallbackParameters.put(key, value);
    }
}
