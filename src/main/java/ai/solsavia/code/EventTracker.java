/*
 * Builds analytics events, enriches them and queues them for storage and upload. trackEvent takes
 * a name and properties, and trackHtmlEvent takes a JSON object with eid and props; both follow
 * the same steps. They add #duration, let the track-event listener veto events outside
 * PresetEvents.userEvents, and add campaign and A/B ids unless the event is a user-property event.
 * They then format the JSON, enqueue the event in AnalyseDbManager, and pass it to the in-app
 * modules. The Async variants hand the work to SingleThreadUtils. reportEvents builds the upload
 * request, waiting up to one second for device ids.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.analyse.core.RequestBuilder;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.analyse.core.db.AnalyseDbManager;
import ai.solsavia.analyse.core.db.CampaignManager;
import ai.solsavia.analyse.core.iam.InAppManager;
import ai.solsavia.analyse.core.iam.InAppTriggerHelper;
import ai.solsavia.analyse.model.InitConfig;
import ai.solsavia.analyse.util.JsonUtils;
import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.ContextUtils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
   public static final String LOG_PREFIX = "ʼˈˉ: ";

   /**
    * Holder-class singleton: INSTANCE is created when SingletonHolder is first loaded, which the
    * JVM performs once.
    */
   public static final class SingletonHolder {
      public static final EventTracker INSTANCE = new EventTracker();
   }

   /**
    * Runs trackEvent later on SingleThreadUtils' executor; propertiesJson is captured by
    * reference, so changes the caller makes before it runs are seen.
    */
   public void trackEventAsync(String eventName, JSONObject propertiesJson) {
      SingleThreadUtils.execute(() -> {
         trackEvent(propertiesJson, eventName);
      });
   }

   /**
    * Mutates propertiesJson in place (or a new object when null) and swallows every failure after
    * logging, so callers never see an exception.
    */
   public final void trackEvent(JSONObject propertiesJson, String eventName) {
      try {
         if (propertiesJson == null) {
            propertiesJson = new JSONObject();
         }

         addEventDuration(eventName, propertiesJson);
         TrackingEvent event = new TrackingEvent(eventName);
         boolean shouldTrack = true;
         // Preset user events skip the listener, so they cannot be vetoed; props assigned here is
         // replaced again before enqueueing.
         if (((CopyOnWriteArraySet) PresetEvents.userEvents).contains(eventName)) {
            event.props = propertiesJson;
         } else {
            // The listener may return false to drop the event; notifyTrackEventListener answers
            // true whenever it cannot ask.
            shouldTrack = notifyTrackEventListener(eventName, propertiesJson);
         }

         if (!shouldTrack) {
            SLogKt.sLogW("ʼˈˉ: save event`" + eventName + "` failed, onTrackEvent return false");
            return;
         }

         try {
            String elementContent = propertiesJson.optString("#element_content");
            // Caps #element_content at 127 characters: a 200-character value is cut to its first
            // 127, and a 127-character value is kept as is.
            if (!TextUtils.isEmpty(elementContent) && elementContent.length() > 127) {
               propertiesJson.putOpt("#element_content", elementContent.substring(0, 127));
            }
         } catch (Throwable ignored) {
         }

         // Enrichment runs before formatJSONObject, so the added ids are formatted with the rest.
         addCampaignAndAbTestIds(eventName, propertiesJson);
         JsonUtils.formatJSONObject(propertiesJson);
         event.props = propertiesJson;
         // The event is stored before other modules hear of it, so a failure in enqueue also skips
         // notifyOtherModules.
         AnalyseDbManager.Companion.getInstance().enqueue(event);
         notifyOtherModules(event);
      } catch (Throwable saveError) {
         saveError.printStackTrace();
         ThrowableLogger.logWarning(saveError, new StringBuilder().append(LOG_PREFIX).append("save event `").append(eventName).append("` failed: "));
      }
   }

   /**
    * Returns true (keep the event) when there is no listener, when the name maps to no
    * AutoTrackEventType, or when the listener throws. Only a listener's explicit false drops the
    * event. The listener receives propertiesJson wrapped in FilteredJsonObject.
    */
   public final boolean notifyTrackEventListener(String eventName, JSONObject propertiesJson) {
      try {
         TrackEventListener trackEventListener = AnalyseManager.getInstance().getTrackEventListener();
         if (trackEventListener != null) {
            EmAnalytics.AutoTrackEventType trackEventType = EmAnalytics.AutoTrackEventType.autoTrackEventTypeFromEventName(eventName);
            if (trackEventType != null) {
               FilteredJsonObject filteredPropertiesJson = new FilteredJsonObject(propertiesJson);
               return trackEventListener.onTrackEvent(trackEventType, eventName, filteredPropertiesJson);
            }
         }
      } catch (Throwable listenerError) {
         SLogKt.sLogW("ʼˈˉ: obtainTrackEventProperties get trackEvent property failed, eventName: " + eventName + ", " + listenerError.getMessage());
      }

      return true;
   }

   public final void addCampaignAndAbTestIds(String eventName, JSONObject propertiesJson) {
      // Events in userPropertyEvents get no campaign or A/B fields at all.
      if (!((CopyOnWriteArraySet) PresetEvents.userPropertyEvents).contains(eventName)) {
         try {
            // Each of the three blocks has its own try, so a failure reading campaigns still lets
            // the A/B ids be added.
            List<Long> validCampaigns = CampaignManager.getValidCampaigns();
            if (validCampaigns != null && !validCampaigns.isEmpty()) {
               try {
                  JSONArray campaignsJson = new JSONArray();

                  // Ids are stored as strings, so campaigns [12, 34] become
                  // "#push_cids":["12","34"]; an empty or null list adds no key.
                  for (Long campaign : validCampaigns) {
                     campaignsJson.put(String.valueOf(campaign));
                  }

                  propertiesJson.put("#push_cids", campaignsJson);
               } catch (JSONException addCampaignError) {
                  DevLogKt.logW("ʼˈˉ:  track event: " + eventName + " add campaign id failed: " + addCampaignError.getMessage());
               }
            }
         } catch (Throwable campaignError) {
            ThrowableLogger.logWarning(campaignError, new StringBuilder().append(LOG_PREFIX).append(" track event: ").append(eventName).append(" add campaign id failed: "));
         }

         try {
            String versions = ABTestManager.getInstance().getExposedVersions();
            if (!TextUtils.isEmpty(versions)) {
               // The exposed versions are a comma-separated string; empty pieces are dropped, so
               // "v1,,v2" gives ["v1","v2"], and split also drops trailing empties.
               String[] versionsArray = versions.split(",");
               if (versionsArray.length > 0) {
                  JSONArray abTestVersions = new JSONArray();

                  for (String version : versionsArray) {
                     if (!TextUtils.isEmpty(version)) {
                        abTestVersions.put(version);
                     }
                  }

                  // Written even if every piece was empty, for example for ",", giving an empty
                  // array.
                  propertiesJson.put("#ab_vids", abTestVersions);
               }
            }
         } catch (Throwable abVersionsError) {
            ThrowableLogger.logWarning(abVersionsError, new StringBuilder().append(LOG_PREFIX).append(" track event: ").append(eventName).append(" add abtest ids failed: "));
         }

         try {
            String exposedIds = ABTestManager.getInstance().getExposedIds();
            if (!TextUtils.isEmpty(exposedIds)) {
               // Same parsing as the versions block: "7,,9" becomes "#ab_ids":["7","9"].
               String[] idsArray = exposedIds.split(",");
               if (idsArray.length > 0) {
                  JSONArray abTestIds = new JSONArray();
                  String[] ids = idsArray;
                  int count = idsArray.length;

                  for (int index = 0; index < count; index++) {
                     String id = ids[index];
                     if (!TextUtils.isEmpty(id)) {
                        abTestIds.put(id);
                     }
                  }

                  propertiesJson.put("#ab_ids", abTestIds);
               }
            }
         } catch (Throwable abIdsError) {
            ThrowableLogger.logWarning(abIdsError, new StringBuilder().append(LOG_PREFIX).append(" track event: ").append(eventName).append(" add abtest ids failed: "));
         }
      }
   }

   /**
    * Asks the event buffer to send what it holds; flushEventsAsync runs this on the single worker
    * thread.
    */
   public static void flushEvents() {
      AnalyseDbManager.Companion.getInstance().eventBuffer.requestSend();
   }

   public static void notifyOtherModules(TrackingEvent event) {
      // Events with an empty eventId reach no other module.
      if (!TextUtils.isEmpty(event.eventId)) {
         // Before init the event is kept by InAppTriggerHelper; after init an in-app message may
         // be shown for it right away.
         if (!InitManager.getInstance().isInit()) {
            DevLogKt.logI("ʼˈˉ: notify other modules return, not init");
            InAppTriggerHelper.addEvent(event.eventId, event);
         } else {
            InAppManager.getInstance().showInAppIfPossible(event.eventId, event.props, event.toJson());
         }
      }
   }

   /**
    * A null or empty eventJson is ignored without logging.
    */
   public void trackHtmlEvent(JSONObject eventJson) {
      if (eventJson != null && eventJson.length() != 0) {
         // eid starts as "" so the catch log still has a value if optString fails.
         String eid = "";

         try {
            eid = eventJson.optString("eid");
            JSONObject props = eventJson.optJSONObject("props");
            if (props == null) {
               props = new JSONObject();
            }

            addEventDuration(eid, props);
            boolean shouldTrack = true;
            // As in trackEvent, preset user events bypass the listener and cannot be vetoed.
            if (!((CopyOnWriteArraySet) PresetEvents.userEvents).contains(eid)) {
               shouldTrack = notifyTrackEventListener(eid, props);
            }

            if (!shouldTrack) {
               SLogKt.sLogW("ʼˈˉ: save event `" + eid + "` failed: onTrackEvent return false");
               return;
            }

            addCampaignAndAbTestIds(eid, props);
            JsonUtils.formatJSONObject(props);
            // The enriched props are written back into eventJson, so the stored event JSON carries
            // #duration and the ids.
            eventJson.put("props", props);
            TrackingEvent event = new TrackingEvent(eventJson, eid, props);
            AnalyseDbManager.Companion.getInstance().enqueue(event);
            notifyOtherModules(event);
         } catch (Throwable htmlSaveError) {
            ThrowableLogger.logWarning(htmlSaveError, new StringBuilder().append(LOG_PREFIX).append("save html event `").append(eid).append("`  failed: "));
         }
      }
   }

   /**
    * Returns false when no InitConfig exists yet, so auto-tracking stays off before init; a
    * disabled type is only logged.
    */
   public static boolean isAutoTrackEnabled(EmAnalytics.AutoTrackEventType type) {
      InitConfig config = InitManager.getInstance().getInitConfig();
      boolean result = false;
      if (config != null) {
         result = config.isAutoTrack(type);
         if (!result) {
            SLogKt.sLogD("ʼˈˉ: AutoTrackEventType ignored: " + type.name());
         }
      }

      return result;
   }

   public void flushEventsAsync() {
      SingleThreadUtils.execute(EventTracker::flushEvents);
   }

   /**
    * Adds #duration only when a positive elapsed time is on record and its rounded value is above
    * zero; otherwise propertiesJson is left unchanged.
    */
   public final void addEventDuration(String eventId, JSONObject propertiesJson) throws JSONException {
      long durationMs = AnalyseManager.getInstance().obtainEventDur(eventId);
      if (durationMs > 0L) {
         Float duration = TimeUtils.roundSeconds(durationMs);
         if (duration > 0.0F) {
            propertiesJson.put("#duration", duration);
         }

      }
   }

   /**
    * Returns false without a request for an empty array or an empty SDK key; otherwise returns
    * RequestBuilder.track's result.
    */
   public boolean reportEvents(JSONArray eventsArray) throws PackageManager.NameNotFoundException, JSONException {
      if (eventsArray.length() == 0) {
         DevLogKt.logD("ʼˈˉ: report events return: events is empty");
         return false;
      } else if (TextUtils.isEmpty(SDKConfiguration.getSdkKey())) {
         SLogKt.sLogD("ʼˈˉ: report events blocked: AppKey is empty");
         return false;
      } else {
         Application app = ContextUtils.getApplication();
         if (!DeviceIdsManager.isReady()) {
            // Waits at most one second for device ids, then proceeds anyway; a timeout or
            // interruption is ignored, so base fields may lack ids.
            CountDownLatch latch = new CountDownLatch(1);
            DeviceIdsManager.prepareIds(app, () -> {
               latch.countDown();
               return null;
            });

            try {
               latch.await(1L, TimeUnit.SECONDS);
            } catch (Throwable ignored) {
            }
         }

         // The base fields come first, and the events array is added to that same object as
         // "events".
         JSONObject basicParams = RequestBuilder.buildBaseRequestFields();
         DevLogKt.logI("ʼˈˉ: reportEvents basic params: " + basicParams.toString(4));
         basicParams.put("events", eventsArray);
         SLogKt.sLogI("ʼˈˉ: reportEvents: " + eventsArray.toString(4));
         return RequestBuilder.track(basicParams);
      }
   }
}
