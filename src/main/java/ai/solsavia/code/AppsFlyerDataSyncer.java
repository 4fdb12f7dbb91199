/*
 * Maps attribution conversion data onto user properties through AnalyseManager.userSet. Input that
 * is not a Map is ignored without a log. A missing or empty af_status, or the value Organic in any
 * letter case, ends the call after a debug log. Otherwise four utm fields and "#mmp"="af" are
 * written, and any exception is logged rather than thrown.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerDataSyncer implements ConversionSender {
   public static final String LOG_PREFIX = "ʼʿˈ: ";

   @Override
   public void send(Object attributionConversionData) {
      try {
         // Non-Map input falls through both returns and the catch, so nothing is logged for it.
         if (attributionConversionData instanceof Map) {
            Map<?, ?> map = (Map)attributionConversionData;
            Object status = map.get("af_status");
            if (status != null && !TextUtils.isEmpty(status.toString())) {
               String s = status.toString();
               // Case-insensitive, so "organic" or "ORGANIC" also stops the sync, while
               // "Non-organic" passes.
               if ("Organic".equalsIgnoreCase(s)) {
                  DevLogKt.logD("ʼʿˈ:  appsflyer conversion data sync return, Organic install");
                  return;
               }

               JSONObject jsonObject = new JSONObject();
               // Each source key is read with map.get, so a missing key gives null, which
               // putUtmField stores as "NONE".
               this.putUtmField(jsonObject, "#utm_source", map.get("media_source"));
               this.putUtmField(jsonObject, "#utm_campaign", map.get("campaign"));
               this.putUtmField(jsonObject, "#utm_adset", map.get("af_adset"));
               this.putUtmField(jsonObject, "#utm_ad", map.get("af_ad"));
               jsonObject.put("#mmp", "af");
               // The whole JSONObject is handed over in one call, after all five fields are set.
               AnalyseManager.getInstance().userSet(jsonObject);
               DevLogKt.logD("ʼʿˈ:  appsflyer data syncConversionData success");
               return;
            }

            DevLogKt.logD("ʼʿˈ:  appsflyer conversion data sync return, af_status is empty");
            return;
         }
      } catch (Throwable e) {
         ThrowableLogger.logWarning(e, new StringBuilder().append(LOG_PREFIX).append(" appsflyer data syncConversionData error: "));
      }

   }

   /**
    * Writes sourceValue's text under targetKey, using "NONE" when it is null or its toString() is
    * empty. For example, media_source=null gives "#utm_source":"NONE", and campaign=42 gives
    * "#utm_campaign":"42". Failures are logged here, so one bad field does not stop the others.
    */
   public final void putUtmField(JSONObject jsonObject, String targetKey, Object sourceValue) {
      try {
         String sourceValueStr = (sourceValue != null && !TextUtils.isEmpty(sourceValue.toString())) ? sourceValue.toString() : "NONE";
         jsonObject.put(targetKey, sourceValueStr);
      } catch (Throwable e) {
         ThrowableLogger.logWarning(e, new StringBuilder().append(LOG_PREFIX).append(" appsflyer data syncConversionData error: "));
      }

   }
}
