/*
 * The process-wide analytics singleton: it holds the server id, super properties, event timers,
 * auto-track switches and ignore lists, and turns public calls into events that go to
 * EventTracker. preInit must run first (EmProvider calls it at app start), because it stores the
 * application and loads the saved ssid; InitManager then supplies the server's answer, which
 * isEnabled and enableInitAutoTrack read. Every event, including user operations, passes through
 * trackInternal, so a disabled app drops all of them in one place. Auto-track decisions come from
 * serverAutoTrack when the server claims them, otherwise from the client's autoTrackTypes.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.EmAdRevenue;
import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.EmUser;
import ai.solsavia.analyse.IgnoreTrackAppViewScreenAndAppClick;
import ai.solsavia.analyse.InitListener;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.analyse.model.InitConfig;
import ai.solsavia.analyse.util.JsonUtils;
import ai.solsavia.analyse.util.PropertyUtils;
import ai.solsavia.code.ActivityPageTracker;
import ai.solsavia.code.AppHolder;
import ai.solsavia.code.AppInstallTracker;
import ai.solsavia.code.AppLifecycleTracker;
import ai.solsavia.code.ClickTracker;
import ai.solsavia.code.ConversionDataSyncer;
import ai.solsavia.code.EventTracker;
import ai.solsavia.code.FragmentTrackRegistrar;
import ai.solsavia.code.OrientationTracker;
import ai.solsavia.code.PageInfoHelper;
import ai.solsavia.code.PageTracker;
import ai.solsavia.code.PresetEvents;
import ai.solsavia.code.SessionManager;
import ai.solsavia.code.TrackUtils;
import ai.solsavia.code.WeakHashSet;
import ai.solsavia.common.BaseConstants;
import ai.solsavia.common.OnIdChangeListener;
import ai.solsavia.common.log.LogSettingsKt;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.SPUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * The core of the analytics SDK: ids, super properties, event timers, auto-track switches and
 * ignore lists; builds events and user operations and hands them to EventTracker. Init is done by
 * InitManager.
 */
public class AnalyseManager {
    /**
     * Prefix for every log line written from this class.
     */
    private static final String TAG = "AnalyseManager: ";
    /**
     * Preferences key under which the super properties are saved as JSON text; getSuperProperties
     * reads it back on first use.
     */
    private static final String SP_KEY_SUPER_PROPERTIES = "em_super_properties";
    /** Name under which setJsBridge exposes JsInterface to a page's script. */
    public static final String JS_BRIDGE_NAME = "EmAnalytics";

    /**
     * Created on the first enableTrackScreenOrientation(true) with an application, then reused by
     * later calls.
     */
    public OrientationTracker orientationDetector;

    /**
     * The client's auto-track list; it decides only while serverAutoTrack is null.
     */
    private final Set<EmAnalytics.AutoTrackEventType> autoTrackTypes = new CopyOnWriteArraySet<>();
    private final Set<Class<?>> ignoredScreens = new CopyOnWriteArraySet<>();
    private final Set<Class<?>> ignoredViewTypes = new CopyOnWriteArraySet<>();
    /**
     * Weakly held so ignoring a view does not keep it alive; the set is not concurrent, so every
     * access locks on it.
     */
    private final Set<View> ignoredViews = new WeakHashSet<>();
    /**
     * Event name to SystemClock.elapsedRealtime() at timeEvent; a later timeEvent of the same name
     * restarts the timer.
     */
    private final Map<String, Long> eventTimers = new ConcurrentHashMap<>();
    private final List<OnIdChangeListener> idChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null only when the server's init config takes over the auto-track decisions.
     */
    private volatile InitConfig serverAutoTrack;
    private volatile TrackEventListener trackEventListener;
    /**
     * Lazily loaded cache of the saved super properties; null until getSuperProperties first runs.
     */
    private volatile JSONObject superProperties;
    private volatile String ssid;
    private volatile boolean logEnabled;
    /**
     * Guarded by the synchronized preInit so the trackers are registered at most once.
     */
    private boolean preInitDone;
    /**
     * Guarded by the synchronized trackInstallIfEnabled; this object reports the install at most
     * once.
     */
    private boolean installTracked;

    /**
     * Holder idiom: the instance is built when Holder is first loaded, which the JVM makes
     * thread-safe without locking.
     */
    public static AnalyseManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final AnalyseManager INSTANCE = new AnalyseManager();
    }

    /**
     * Called by EmProvider at app start: keeps the application and starts the trackers that
     * nothing else starts.
     */
    public synchronized void preInit(Context context) {
        // A null context returns before the flag is set, so a later call with a real context still
        // runs.
        if (preInitDone || context == null) return;
        preInitDone = true;
        Application app = (Application) context.getApplicationContext();
        AppHolder.applicationRef = new SoftReference<>(app);
        // Restores the server id saved by updateId; an empty string when none was saved yet.
        ssid = SPUtils.getString(BaseConstants.SP_KEY_SSID, "");
        // Called only for its side effect; the returned instance is not kept.
        SessionManager.getInstance();
        AppLifecycleTracker.getInstance().register();
        ActivityPageTracker.getInstance().register();
        new FragmentTrackRegistrar().registerCallbacks();
    }

    public void init(String appKey) {
        init(appKey, null);
    }

    public void init(String appKey, InitListener listener) {
        // Init work lives in InitManager; these overloads only forward, with a null listener for
        // the one-argument form.
        InitManager.getInstance().init(appKey, listener);
    }

    public void setLogEnable(boolean enable) {
        logEnabled = enable;
        LogSettingsKt.setDebugEnabled(enable);
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public String getSDKVersion() {
        return BaseConstants.SDK_VERSION;
    }

    /** False once the server answered init with 403 (app disabled). */
    public boolean isEnabled() {
        // Before the server has answered, initError is null, so the SDK counts as enabled.
        ai.solsavia.analyse.EmError error = InitManager.getInstance().initError;
        return error == null || !error.isAppDisabled();
    }

    // ---- events

    public void track(String eventName, JSONObject properties) {
        // A null or empty name is logged and dropped; nothing is queued.
        if (TextUtils.isEmpty(eventName)) {
            SLogKt.sLogW(TAG + "track return, event name is empty");
            return;
        }
        JSONObject props = JsonUtils.cloneJson(properties);
        // Removes keys with the SDK's "#" prefix from caller data so only trackInternal's own
        // callers can set them.
        PropertyUtils.filterProperties(props, "#");
        trackInternal(eventName, props);
    }

    /** Events built by the SDK itself; their "#" properties are kept. */
    public void trackInternal(String eventName, JSONObject properties) {
        // The single gate for disabled apps: all events and user operations reach EventTracker
        // only through here.
        if (!isEnabled()) return;
        EventTracker.SingletonHolder.INSTANCE.trackEventAsync(eventName, properties);
    }

    public void timeEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) return;
        // Example: timeEvent at elapsed 10000 ms, then obtainEventDur at 12500 ms returns 2500.
        eventTimers.put(eventName, SystemClock.elapsedRealtime());
    }

    /** Milliseconds since timeEvent(eventId), once; 0 when the event was not timed. */
    public long obtainEventDur(String eventId) {
        if (eventId == null) return 0L;
        // remove makes the duration one-shot: a second call for the same id finds no start and
        // returns 0.
        Long start = eventTimers.remove(eventId);
        return start == null ? 0L : SystemClock.elapsedRealtime() - start;
    }

    public void flush() {
        EventTracker.SingletonHolder.INSTANCE.flushEventsAsync();
    }

    public void setTrackEventListener(TrackEventListener listener) {
        trackEventListener = listener;
    }

    public TrackEventListener getTrackEventListener() {
        return trackEventListener;
    }

    public void trackRevenue(String eventName, double amount, String currency, JSONObject properties) {
        JSONObject props = JsonUtils.cloneJson(properties);
        PropertyUtils.filterProperties(props, "#");
        // The revenue keys are added after filtering, so they survive even though they carry the
        // reserved prefix.
        try {
            props.put("#em_revenue", amount);
            props.put("#currency", currency);
        } catch (Exception e) {
            SLogKt.sLogW(TAG + "trackRevenue failed: " + e.getMessage());
            return;
        }
        // Checked after the properties are built, so a failed put returns first without this
        // warning.
        if (TextUtils.isEmpty(eventName)) {
            SLogKt.sLogW(TAG + "trackRevenue return, event name is empty");
            return;
        }
        trackInternal(eventName, props);
    }

    public void trackIAP(double amount, String currency, JSONObject properties) {
        trackRevenue("#iap", amount, currency, properties);
    }

    public void trackAdRevenue(EmAdRevenue adRevenue) {
        if (adRevenue != null) adRevenue.track();
    }

    public void autoTrack(int type, int action, String eventName, JSONObject properties) {
        // Maps the integer type to its enum by value(); an unknown type, or one not switched on,
        // tracks nothing.
        for (EmAnalytics.AutoTrackEventType t : EmAnalytics.AutoTrackEventType.values()) {
            if (t.value() == type && isAutoTrackEventType(t)) {
                trackInternal(eventName, JsonUtils.cloneJson(properties));
                return;
            }
        }
    }

    public void trackPageView(Object page) {
        if (page == null) return;
        try {
            // Keeps the start time and URL for trackPageLeave.
            PageTracker.trackFragmentStart(page);
            if (page instanceof Activity) {
                // Activities send their page view here with their URL and page info; other objects
                // are treated as Fragments.
                PageTracker.sendPageView(page, PageInfoHelper.getScreenUrl(page),
                        PageInfoHelper.getActivityPageInfo((Activity) page));
            } else {
                PageTracker.trackFragmentViewScreen(page);
            }
        } catch (Throwable e) {
            SLogKt.sLogW(TAG + "trackPageView failed: " + e.getMessage());
        }
    }

    public void trackPageLeave(Object page) {
        if (page == null) return;
        // Keyed by hashCode; remove means a second leave without a new view finds nothing and
        // sends no event.
        JSONObject start = PageTracker.pageStartParams.remove(page.hashCode());
        if (start != null) PageTracker.trackPageLeave(page, start);
    }

    public void trackViewClick(View view) {
        // Passes false as the second argument of the shared handler's click tracking.
        ClickTracker.handler.trackViewOnClick(view, false);
    }

    // ---- super properties and ids

    public synchronized void setSuperProperties(JSONObject properties) {
        JSONObject props = JsonUtils.cloneJson(properties);
        // Reserved "#" keys are stripped before merging, so super properties can never override
        // SDK keys.
        PropertyUtils.filterProperties(props, "#");
        JSONObject merged = getSuperProperties();
        // The filtered input is merged into a copy of the current set, and that merged object is
        // what gets saved.
        JsonUtils.mergeJSONObject(props, merged);
        saveSuperProperties(merged);
    }

    public synchronized void unsetSuperProperty(String... names) {
        JSONObject current = getSuperProperties();
        if (names != null) {
            // Names not present are simply skipped; a null array still re-saves the current set
            // unchanged.
            for (String name : names) current.remove(name);
        }
        saveSuperProperties(current);
    }

    public synchronized void clearSuperProperties() {
        saveSuperProperties(new JSONObject());
    }

    /** A copy of the super properties (an empty object when none are set). */
    public synchronized JSONObject getSuperProperties() {
        if (superProperties == null) {
            // Loaded once; unreadable saved text falls back to an empty object instead of failing.
            try {
                superProperties = new JSONObject(SPUtils.getString(SP_KEY_SUPER_PROPERTIES, "{}"));
            } catch (Exception e) {
                superProperties = new JSONObject();
            }
        }
        return JsonUtils.cloneJson(superProperties);
    }

    private void saveSuperProperties(JSONObject properties) {
        // Updates the in-memory cache and the saved copy together so later reads agree.
        superProperties = properties;
        SPUtils.putString(SP_KEY_SUPER_PROPERTIES, properties.toString());
    }

    public String getSsid() {
        return ssid;
    }

    /** The server id; a new non-empty value is kept and told to the id listeners. */
    public void updateId(String newSsid) {
        // Null, empty or unchanged ids return early, so listeners hear only real changes; e.g.
        // "abc" then "abc" notifies once.
        if (TextUtils.isEmpty(newSsid) || newSsid.equals(ssid)) return;
        ssid = newSsid;
        // Saved under the key preInit reads, so the id survives a restart.
        SPUtils.putString(BaseConstants.SP_KEY_SSID, newSsid);
        notifyIdChange(newSsid);
    }

    public void addOnIdChangeListener(OnIdChangeListener listener) {
        // A listener already in the list is not added twice.
        if (listener != null && !idChangeListeners.contains(listener)) idChangeListeners.add(listener);
    }

    private void notifyIdChange(String id) {
        for (OnIdChangeListener listener : idChangeListeners) {
            // Each listener is isolated: one that throws is logged and the rest still run.
            try {
                listener.onIdChange(id);
            } catch (Throwable e) {
                SLogKt.sLogW(TAG + "onIdChange failed: " + e.getMessage());
            }
        }
    }

    public void login(String newId) {
        if (TextUtils.isEmpty(newId)) {
            SLogKt.sLogW(TAG + "login return, id is empty");
            return;
        }
        // Logging in again with the current user id is a no-op: no event and no notification.
        if (newId.equals(SDKConfiguration.getUserId())) return;
        // The id is stored before #user_login is queued and before the listeners are told.
        SDKConfiguration.setUserId(newId);
        trackInternal("#user_login", null);
        notifyIdChange(newId);
    }

    public void signup(String newId) {
        login(newId);
    }

    public void logout() {
        // Without a logged-in user, logout sends no #user_logout event.
        if (TextUtils.isEmpty(SDKConfiguration.getUserId())) return;
        SDKConfiguration.setUserId("");
        trackInternal("#user_logout", null);
        // Listeners receive an empty string, not null, on logout.
        notifyIdChange("");
    }

    // ---- user operations

    /** A user event (#user_set etc.); user events pass no track listener. */
    public void userOperation(String operation, JSONObject properties) {
        trackInternal(operation, properties);
    }

    public void userSet(JSONObject properties) {
        userProperties("#user_set", properties);
    }

    public void userSetOnce(JSONObject properties) {
        userProperties("#user_set_once", properties);
    }

    /** Custom keys only, except the attribution keys (PresetEvents.utmParams) the SDK sets. */
    private void userProperties(String operation, JSONObject properties) {
        JSONObject props = JsonUtils.cloneJson(properties);
        // Reserved "#" keys are removed, but the keys listed in PresetEvents.utmParams are passed
        // as allowed.
        PropertyUtils.filterProperties(props, "#", PresetEvents.utmParams);
        // A call whose properties are all filtered away sends no user event.
        if (props == null || props.length() == 0) {
            SLogKt.sLogW(TAG + operation + " return, the properties is empty");
            return;
        }
        userOperation(operation, props);
    }

    public void userAppend(Map<String, List<Object>> properties) {
        TrackUtils.trackProperties("#user_append", properties);
    }

    public void userUniqAppend(Map<String, List<Object>> properties) {
        TrackUtils.trackProperties("#user_uniq_append", properties);
    }

    public void userUnset(String... keys) {
        JSONObject props = new JSONObject();
        try {
            if (keys != null) {
                for (String key : keys) {
                    // Each key gets the placeholder value 0; null or empty keys are skipped.
                    if (!TextUtils.isEmpty(key)) props.put(key, 0);
                }
            }
        } catch (Exception ignored) {
        }
        PropertyUtils.filterProperties(props, "#");
        // Nothing is sent when no usable key remains.
        if (props.length() > 0) userOperation("#user_unset", props);
    }

    public void userAdd(Map<String, ? extends Number> properties) {
        if (properties == null || properties.isEmpty()) return;
        JSONObject props = new JSONObject();
        try {
            for (Map.Entry<String, ? extends Number> entry : properties.entrySet()) {
                // Entries with an empty key or a null number are skipped; e.g. {"coins":5,
                // "gems":null} sends only coins.
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    props.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception ignored) {
        }
        PropertyUtils.filterProperties(props, "#");
        if (props.length() > 0) userOperation("#user_add", props);
    }

    public void userDelete() {
        // Sends an empty property object; no input is needed to delete the user.
        userOperation("#user_del", new JSONObject());
    }

    public void trackUser(EmUser user) {
        if (user != null) user.track();
    }

    // ---- auto-track switches and ignore lists

    /** The client's list; it decides unless the server's init config says it decides (atkf 1). */
    public void enableAutoTrack(List<EmAnalytics.AutoTrackEventType> types) {
        // Replaces the whole list rather than adding to it; a null list switches everything off.
        autoTrackTypes.clear();
        if (types != null) autoTrackTypes.addAll(types);
        // Turning on TRACK_INSTALL here, or later through the server, fires the install event
        // once.
        trackInstallIfEnabled();
    }

    public void enableInitAutoTrack(InitConfig initConfig) {
        // A config that does not claim the decision clears serverAutoTrack and hands control back
        // to the client's list.
        serverAutoTrack = initConfig != null && initConfig.isAutoTrackByServer() ? initConfig : null;
        trackInstallIfEnabled();
    }

    public boolean isAutoTrackEventType(EmAnalytics.AutoTrackEventType type) {
        if (type == null) return false;
        InitConfig server = serverAutoTrack;
        // Example: with a server config present, TRACK_INSTALL follows the server even if the
        // client enabled it.
        return server != null ? server.isAutoTrack(type) : autoTrackTypes.contains(type);
    }

    private synchronized void trackInstallIfEnabled() {
        if (!installTracked && isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_INSTALL)) {
            installTracked = true;
            AppInstallTracker.Holder.INSTANCE.trackInstall();
        }
    }

    public void ignoreAutoTrackScreens(List<Class<?>> pageClasses) {
        if (pageClasses != null) ignoredScreens.addAll(pageClasses);
    }

    public boolean isAutoTrackAppViewScreenIgnored(Class<?> pageClass) {
        return isIgnoredPage(pageClass);
    }

    public boolean isAutoTrackAppClickIgnored(Class<?> pageClass) {
        return isIgnoredPage(pageClass);
    }

    private boolean isIgnoredPage(Class<?> pageClass) {
        // A page is ignored if listed via ignoreAutoTrackScreens or annotated; both page views and
        // clicks use this test.
        return pageClass != null && (ignoredScreens.contains(pageClass)
                || pageClass.isAnnotationPresent(IgnoreTrackAppViewScreenAndAppClick.class));
    }

    public void ignoreViewTypes(List<Class<?>> viewClasses) {
        if (viewClasses != null) ignoredViewTypes.addAll(viewClasses);
    }

    public boolean isViewTypeIgnored(Class<?> viewClass) {
        for (Class<?> ignored : ignoredViewTypes) {
            // isAssignableFrom makes ignoring a class also ignore its subclasses, e.g. ignoring
            // View covers Button.
            if (viewClass != null && ignored.isAssignableFrom(viewClass)) return true;
        }
        return false;
    }

    public void ignoreView(View view) {
        if (view != null) {
            synchronized (ignoredViews) {
                ignoredViews.add(view);
            }
        }
    }

    public boolean isViewIgnored(View view) {
        synchronized (ignoredViews) {
            return view != null && ignoredViews.contains(view);
        }
    }

    public void enableTrackScreenOrientation(boolean enabled) {
        // Without an application the detector cannot be built, so an enable request falls through
        // to the disable branch.
        Application app = ContextUtils.getApplication();
        if (enabled && app != null) {
            if (orientationDetector == null) {
                orientationDetector = new OrientationTracker(app, SensorManager.SENSOR_DELAY_NORMAL);
            }
            // On a device that cannot detect orientation, the detector is built but left off and
            // not ready.
            if (orientationDetector.canDetectOrientation()) {
                orientationDetector.enable();
                orientationDetector.orientationReady = true;
            }
        } else if (orientationDetector != null) {
            orientationDetector.disable();
            orientationDetector.orientationReady = false;
        }
    }

    // ---- outside SDKs and web pages

    public void enableThirdPartyDataSync(int vendor, Map<String, Object> params) {
        // A null params map is replaced with an empty HashMap.
        ConversionDataSyncer.syncAppsFlyer(vendor, params == null ? new java.util.HashMap<>() : params);
    }

    public void enableConversionDataSync(int vendor, Object data) {
        ConversionDataSyncer.syncConversionData(vendor, data);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setJsBridge(WebView webView) {
        if (webView == null) return;
        // JavaScript is switched on first so the page's script can reach the interface added next.
        webView.getSettings().setJavaScriptEnabled(true);
        // Each call attaches a new JsInterface under the same script-visible name.
        webView.addJavascriptInterface(new JsInterface(), JS_BRIDGE_NAME);
    }
}
