/*
 * Maps an integer type to a handler and runs it on the caller's thread. Type 1 selects
 * AppsFlyerDataSync or AppsFlyerDataSyncer, type 2 selects AdjustDataSyncer or
 * AdjustConversionSync, and any other value does nothing.
 */
package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;

import java.util.Map;

public class ConversionDataSyncer {
    public static final String LOG_PREFIX = "\u02bb\u02be\u02bf\u02c9: ";

    public static void syncAppsFlyer(int type, Map<String, Object> properties) {
        TrackingTask conversion;
        switch (type) {
            case 1:
                conversion = new AppsFlyerDataSync(properties);
                break;
            case 2:
                conversion = new AdjustDataSyncer(properties);
                break;
            default:
                conversion = null;
        }

        if (null != conversion) {
            // run() is called directly, so the reflective work happens synchronously on the
            // calling thread.
            conversion.run();
        }
    }

    public static void syncConversionData(int type, Object data) {
        // Logged before dispatch, so unknown types still appear in the debug log.
        DevLogKt.logD(LOG_PREFIX + "syncConversionData: " + type + "\ndata: " + data);

        ConversionSender conversionSender = null;
        switch (type) {
            case 1:
                conversionSender = new AppsFlyerDataSyncer();
                break;
            case 2:
                conversionSender = new AdjustConversionSync();
                break;
        }

        if (null != conversionSender) {
            conversionSender.send(data);
        }
    }
}
