/*
 * Base for tracking work driven by a parameter map; subclasses implement run and prefix their logs
 * with their own runtime class name.
 */
package ai.solsavia.code;

import java.util.Map;

public abstract class TrackingTask {

    public final Map<String, Object> params;
    public final String tag = getClass().getSimpleName() + ": ";
    public final String LOG_PREFIX = tag;

    public TrackingTask(Map<String, Object> params) {
        this.params = params;
    }

    public abstract void run();
}
