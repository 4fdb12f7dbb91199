/*
 * Pushes the inherited params map into the AppsFlyer SDK as additional data, reaching it only by
 * reflection. It first tries the setAdditionalData(Map) signature. Only when a method lookup
 * throws NoSuchMethodException does it retry with setAdditionalData(HashMap). Every other failure,
 * including a missing SDK class, is logged as a warning and not rethrown.
 */
package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer 数据对接
 */
public class AppsFlyerDataSync extends TrackingTask {

    public AppsFlyerDataSync(Map<String, Object> properties) {
        super(properties);
    }

    @Override
    public void run() {
        try {
            final Class<?> afAdapterClass = Class.forName("com.appsflyer.AppsFlyerLib");
            final Object appsFlyerInstance = afAdapterClass.getMethod("getInstance").invoke(null);
            afAdapterClass.getMethod("setAdditionalData", Map.class).invoke(appsFlyerInstance, params);
            DevLogKt.logD(tag + "appsflyer v6 data synchronization success");
        } catch (NoSuchMethodException ex) {
            DevLogKt.logW(tag + "appsflyer v6 data synchronization NoSuchMethodException: " + ex.getMessage());

            final Map<String, Object> params = this.params;
            try {
                final Class<?> afAdapterClass = Class.forName("com.appsflyer.AppsFlyerLib");
                final Object appsFlyerInstance = afAdapterClass.getMethod("getInstance").invoke(null);
                // Invoking the HashMap signature fails with IllegalArgumentException unless params
                // is a HashMap at runtime; the inner catch logs that.
                afAdapterClass.getMethod("setAdditionalData", HashMap.class).invoke(appsFlyerInstance, params);
                DevLogKt.logD(tag + "appsflyer v5 data synchronization success");
            } catch (Throwable e) {
                ThrowableLogger.logWarning(e, new StringBuilder().append(tag).append("appsflyer v5 data synchronization error: "));
            }
        } catch (Throwable e) {
            ThrowableLogger.logWarning(e, new StringBuilder().append(tag).append("appsflyer v6 data synchronization error: "));
        }
    }
}
