/*
 * Copies this task's parameter map into Adjust SDK callback parameters, finding the SDK class and
 * its methods by name at run time through reflection. run first calls syncV4Data, which uses the
 * v4 static method addSessionCallbackParameter. Only when that method is absent does run try the
 * v5 static method addGlobalCallbackParameter with the same loop. Entries with empty keys are
 * skipped, and each value is turned into a string with String.valueOf. Every failure is logged and
 * swallowed, so run never throws.
 */
package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class AdjustDataSyncer extends TrackingTask {

   public AdjustDataSyncer(Map<String, Object> params) {
      super(params);
   }

   @Override
   public void run() {
      try {
         syncV4Data(this.params);
      } catch (NoSuchMethodException adjustV4SyncError) {
         DevLogKt.logW(LOG_PREFIX + "adjust data synchronization NoSuchMethodException: " + adjustV4SyncError.getMessage());
         // Only a missing v4 method leads here; a missing Adjust class throws
         // ClassNotFoundException, which skips v5 and goes to the outer catch to be logged.
         Map<String, Object> params = this.params;
         try {
            DevLogKt.logW(LOG_PREFIX + "adjust v5 data synchronization");
            Class<?> adjustV5Class = Class.forName("com.adjust.sdk.Adjust");
            Method addGlobalCallbackParameterMethod = adjustV5Class.getMethod("addGlobalCallbackParameter", String.class, String.class);

            for (Map.Entry<String, Object> entry : params.entrySet()) {
               if (entry != null) {
                  String paramKey = (String) entry.getKey();
                  Object paramValue = entry.getValue();
                  if (!TextUtils.isEmpty(paramKey)) {
                     // The receiver is null because the reflected method is static; String.valueOf
                     // turns a null value into the text "null" rather than skipping the entry.
                     addGlobalCallbackParameterMethod.invoke(null, paramKey, String.valueOf(paramValue));
                  }
               }
            }

            DevLogKt.logD(LOG_PREFIX + "adjust v5 data synchronization success");
         } catch (Throwable v5SyncError) {
            // A failure partway through the loop leaves the earlier entries already added in the
            // SDK.
            ThrowableLogger.logWarning(v5SyncError, new StringBuilder().append(LOG_PREFIX).append("adjust v5 data synchronization error: "));
         }
      } catch (Throwable generalSyncError) {
         ThrowableLogger.logWarning(generalSyncError, new StringBuilder().append(LOG_PREFIX).append("adjust data synchronization error: "));
      }
   }

   /**
    * Checked reflection exceptions propagate to run, which relies on NoSuchMethodException to
    * choose the v5 fallback; entries added before an invoke failure stay set.
    */
   public final void syncV4Data(Map<String, Object> params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
      DevLogKt.logW(LOG_PREFIX + "adjust v4 data synchronization syncThirdPartyData");
      Class<?> adjustClass = Class.forName("com.adjust.sdk.Adjust");
      Method addSessionCallbackParameterMethod = adjustClass.getMethod("addSessionCallbackParameter", String.class, String.class);

      for (Map.Entry<String, Object> entry : params.entrySet()) {
         if (entry != null) {
            String paramKey = (String) entry.getKey();
            Object paramValue = entry.getValue();
            // An empty or null key is skipped silently, so a map of {"":1, "uid":7} adds only
            // uid="7".
            if (!TextUtils.isEmpty(paramKey)) {
               addSessionCallbackParameterMethod.invoke(null, paramKey, String.valueOf(paramValue));
            }
         }
      }

      DevLogKt.logD(LOG_PREFIX + "adjust v4 data synchronization success");
   }
}
