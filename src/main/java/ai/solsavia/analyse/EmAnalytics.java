package ai.solsavia.analyse;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.code.ABTestManager;
import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A analytics service composed by a series of interfaces to track and report events and user properties.
 */
public class EmAnalytics {

    /**
     * Bit values for auto-tracked event groups. Each is a single distinct bit, so several can be
     * combined with bitwise OR, e.g. TRACK_INSTALL | TRACK_CLICK = 0x0009.
     */
    public static class AutoTrackEventTypeValue {
        public static final int TRACK_NONE = 0x0000;
        /**
         * AppInstall Event: #app_install
         */
        public static final int TRACK_INSTALL = 0x0001;
        /**
         * AppStart Event: #app_start
         * AppExit Event: #app_exit
         */
        public static final int TRACK_LIFECYCLE = 0x0002;
        /**
         * AppPageOpen Event: #app_page_view
         * AppPageClose Event: #app_page_leave
         */
        public static final int TRACK_SCREEN_VIEW = 0x0004;
        /**
         * AppClick Event: #app_click
         */
        public static final int TRACK_CLICK = 0x0008;
        /**
         * AppCrash Event: #app_crash
         */
        public static final int TRACK_CRASH = 0x0020;

        /**
         * Holds constants only, so it cannot be instantiated.
         */
        private AutoTrackEventTypeValue() {
        }
    }

    /**
     * Enum form of the same bits; value() returns the matching AutoTrackEventTypeValue constant.
     */
    public enum AutoTrackEventType {
        /**
         * No auto track event sent.
         */
        TRACK_NONE(AutoTrackEventTypeValue.TRACK_NONE),
        /**
         * AppInstall Event: #app_install
         */
        TRACK_INSTALL(AutoTrackEventTypeValue.TRACK_INSTALL),
        /**
         * AppStart Event: #app_start
         * AppExit Event: #app_exit
         */
        TRACK_LIFECYCLE(AutoTrackEventTypeValue.TRACK_LIFECYCLE),
        /**
         * AppPageShow Event: #app_page_view
         * AppPageClose Event: #app_page_leave
         */
        TRACK_SCREEN_VIEW(AutoTrackEventTypeValue.TRACK_SCREEN_VIEW),
        /**
         * AppClick Event: #app_click
         */
        TRACK_CLICK(AutoTrackEventTypeValue.TRACK_CLICK),
        /**
         * AppCrash Event: #app_crash
         */
        TRACK_CRASH(AutoTrackEventTypeValue.TRACK_CRASH);

        private final int value;

        AutoTrackEventType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Maps an event name to the group that produces it. Null, empty and unlisted names all
         * give TRACK_NONE.
         */
        public static AutoTrackEventType autoTrackEventTypeFromEventName(String eventName) {
            if (TextUtils.isEmpty(eventName)) {
                return TRACK_NONE;
            }
            switch (eventName) {
                case "#app_install":
                // "#app_update" counts as part of TRACK_INSTALL, alongside "#app_install".
                case "#app_update":
                    return TRACK_INSTALL;
                case "#app_start":
                case "#app_exit":
                    return TRACK_LIFECYCLE;
                case "#app_page_view":
                case "#app_page_leave":
                    return TRACK_SCREEN_VIEW;
                case "#app_click":
                    return TRACK_CLICK;
                case "#app_crash":
                    return TRACK_CRASH;
                default:
                    return TRACK_NONE;
            }
        }
    }

    /**
     * Initializes Analytics with your source key.
     * Use this method to initialize the SDK in the onCreate method of your Application class.
     * e.g:
     * <p>
     * <pre class="prettyprint">
     * public class App extends Application {
     *     &#064;Override
     *     public void onCreate() {
     *         super.onCreate();
     *         EmAnalytics.init("your source key");
     *     }
     * }
     * </pre>
     * </p>
     *
     * @param appKey The application key for analytics
     */
    public static void init(String appKey) {
        AnalyseManager.getInstance().init(appKey);
    }

    /**
     * Initializes Analytics with your source key and initialization listener callbacks.
     * Use this method to initialize the SDK in the onCreate method of your Application class.
     * e.g:
     * <p>
     * <pre class="prettyprint">
     * public class App extends Application {
     *     &#064;Override
     *     public void onCreate() {
     *         super.onCreate();
     *         EmAnalytics.init("your source key", new InitListener() {
     *            &#064;Override
     *            public void onInitSuccess() {
     *            }
     *
     *            &#064;Override
     *            public void onInitFailed(EmError error) {
     *            }
     *        });
     *     }
     * }
     * </pre>
     * </p>
     *
     * @param appKey The application key for analytics
     * @param listener The initialization listener callbacks
     */
    public static void init(String appKey, InitListener listener) {
        AnalyseManager.getInstance().init(appKey, listener);
    }

    /**
     * Call only when you need to send log messages to the console
     */
    public static void setLogEnable(boolean enable) {
        AnalyseManager.getInstance().setLogEnable(enable);
    }

    /**
     * Returns current SDK version name.
     *
     * @return The String type of SDK version name, e.g "1.0.0"
     */
    public static String getSDKVersion() {
        return AnalyseManager.getInstance().getSDKVersion();
    }

    /**
     * Track a custom event.
     *
     * @param eventName The name of the event
     * @see EmAnalytics#track(String, JSONObject)
     */
    public static void track(String eventName) {
        // Same as the two-argument track with null properties.
        track(eventName, null);
    }

    /**
     * Track a custom event.
     *
     * @param eventName The name of the event
     * @param properties The properties of event. you can fill in the default predefined properties
     *                   and custom properties you want in this parameter
     */
    public static void track(String eventName, JSONObject properties) {
        AnalyseManager.getInstance().track(eventName, properties);
    }

    /**
     * Sets properties for the static nature of a user.
     * <p>
     * e.g:
     * <pre class="prettyprint">
     *     try {
     *          JSONObject properties = new JSONObject();
     *          properties.put("#first_name", "first");
     *          properties.put("#last_name", "last");
     *          EmAnalytics.userSet(properties);
     *     } catch (JSONException e) {
     *          e.printStackTrace();
     *     }
     * </pre>
     * </p>
     * <p>
     * You can also use {@link EmUser#track()}.
     * e.g:
     * <pre class="prettyprint">
     *     new EmUser()
     *          .setFirstName("first")
     *          .setLastName("last")
     *          .track();
     * </pre>
     *
     * @param protoProperties The object properties, passed in via JSONObject.
     */
    public static void userSet(JSONObject protoProperties) {
        AnalyseManager.getInstance().userSet(protoProperties);
    }

    /**
     * Sets single profile which not already set.
     * <p>
     * e.g:
     * <pre class="prettyprint">
     *     try {
     *          JSONObject properties = new JSONObject();
     *          properties.put("#first_name", "first");
     *          properties.put("#last_name", "last");
     *          EmAnalytics.userSetOnce(properties);
     *     } catch (JSONException e) {
     *          e.printStackTrace();
     *     }
     * </pre>
     * </p>
     *
     * @param protoProperties The object properties, passed in via JSONObject.
     */
    public static void userSetOnce(JSONObject protoProperties) {
        AnalyseManager.getInstance().userSetOnce(protoProperties);
    }

    /**
     * Adds an array of values to a property that is a collection of unique values.
     * <p>
     * e.g:
     * <pre class="prettyprint">
     *     String[] cartItems = {"shoes", "shirts"};
     *     Map<String, List<Object>> properties = new HashMap<>();
     *     properties.put("cart", Arrays.asList(cartItems));
     *     EmAnalytics.userUniqAppend(properties);
     * </pre>
     * </p>
     *
     * @param protoProperties The properties, passed in via Map.
     * @see EmAnalytics#userAppend(Map)
     */
    public static void userUniqAppend(Map<String, List<Object>> protoProperties) {
        AnalyseManager.getInstance().userUniqAppend(protoProperties);
    }

    /**
     * Adds an array of values to a property that is a collection similar to a list.
     * <p>
     * e.g:
     * <pre class="prettyprint">
     *     String[] cartItems = {"shoes", "shirts"};
     *     Map<String, List<Object>> properties = new HashMap<>();
     *     properties.put("cart", Arrays.asList(cartItems));
     *     EmAnalytics.userAppend(properties);
     * </pre>
     * </p>
     *
     * @param protoProperties The properties, passed in via Map.
     * @see EmAnalytics#userUniqAppend(Map)
     */
    public static void userAppend(Map<String, List<Object>> protoProperties) {
        AnalyseManager.getInstance().userAppend(protoProperties);
    }

    /**
     * Removes keys which already exist in the profile.
     *
     * @param propertyKeys The property keys you want to removes, passed in via String array.
     */
    public static void userUnset(String... propertyKeys) {
        AnalyseManager.getInstance().userUnset(propertyKeys);
    }

    /**
     * Numerical data in the user table can be accumulated.
     * <p>
     * Example: The user's gold coin accumulation is 10
     *
     * @param protoProperties The properties, passed in via Map.
     */
    public static void userAdd(Map<String, ? extends Number> protoProperties) {
        AnalyseManager.getInstance().userAdd(protoProperties);
    }

    /**
     * Removes a user.
     */
    public static void userDelete() {
        AnalyseManager.getInstance().userDelete();
    }

    /**
     * Identifying users
     * You should generally do this as soon as you learn the user's unique identifier.
     *
     * @param newId The new user id, custom defined by consuming party to ensure the uniqueness
     */
    public static void login(String newId) {
        AnalyseManager.getInstance().login(newId);
    }

    /**
     * Registers a new id.
     *
     * @param newId The new user id, custom defined by consuming party to ensure the uniqueness
     */
    public static void signup(String newId) {
        AnalyseManager.getInstance().signup(newId);
    }

    /**
     * Logs out the current user.
     * <p>
     * e.g:
     * <pre class="prettyprint">
     *     try {
     *         EmAnalytics.logout();
     *         EmAnalytics.track("Logout");
     *     } catch(Throwable t) {
     *         t.printStackTrace();
     *     }
     * </pre>
     * </p>
     */
    public static void logout() {
        AnalyseManager.getInstance().logout();
    }

    public static void trackUser(EmUser user) {
        AnalyseManager.getInstance().trackUser(user);
    }

    /**
     * Time a specified event, measured until the {@link #track(String, JSONObject)} of that event is invoked.
     *
     * @param eventName The event name you wanna timer of
     */
    public static void timeEvent(String eventName) {
        AnalyseManager.getInstance().timeEvent(eventName);
    }

    /**
     * This method expects to pass in an Activity or Fragment.
     * Looking back at the onResume lifecycle method, call {@link EmAnalytics#trackPageView(Object)}.
     * <p>
     * e.g:
     * <pre class="prettyprint">
     *     public class MainActivity extends AppCompatActivity {
     *
     *     	&#064;Override
     *     	protected void onResume() {
     *     		super.onResume();
     *     		EmAnalytics.trackPageView(this);
     *     	}
     *     }
     * </pre>
     * </p>
     */
    public static void trackPageView(Object object) {
        AnalyseManager.getInstance().trackPageView(object);
    }

    /**
     * This method expects to pass in an Activity or Fragment.
     * Looking back at the onPause lifecycle method, call {@link EmAnalytics#trackPageLeave(Object)}.
     * <p>
     * e.g:
     * <pre class="prettyprint">
     *     public class MainActivity extends AppCompatActivity {
     *
     *     	&#064;Override
     *     	protected void onPause() {
     *     		super.onPause();
     *     		EmAnalytics.trackPageLeave(this);
     *     	}
     *     }
     * </pre>
     * </p>
     */
    public static void trackPageLeave(Object object) {
        AnalyseManager.getInstance().trackPageLeave(object);
    }

    /**
     * This method can be used to track clicked views.
     * e.g:
     * <pre class="prettyprint">
     *     public class MainActivity extends AppCompatActivity {
     *     	&#064;Override
     *     	protected void onCreate(@Nullable Bundle savedInstanceState) {
     *     		super.onCreate(savedInstanceState);
     *     		View v = findViewById(R.id.button);
     *     		v.setOnClickListener(new View.OnClickListener() {
     *     			&#064;Override
     *     			public void onClick(View v) {
     *     				EmAnalytics.trackViewClick(v);
     *     			}
     *     		});
     *     	}
     *     }
     * </pre>
     * </p>
     *
     * @param view The clicked view
     */
    public static void trackViewClick(View view) {
        AnalyseManager.getInstance().trackViewClick(view);
    }

    /**
     * Appends key-value properties application-wide.
     *
     * @param properties The object properties, passed in via JSONObject
     */
    public static void setSuperProperties(JSONObject properties) {
        AnalyseManager.getInstance().setSuperProperties(properties);
    }

    /**
     * Deletes previously registered super properties.
     *
     * @param propertyName The property names
     */
    public static void unsetSuperProperty(String... propertyName) {
        AnalyseManager.getInstance().unsetSuperProperty(propertyName);
    }

    /**
     * Clear all super properties
     */
    public static void clearSuperProperties() {
        AnalyseManager.getInstance().clearSuperProperties();
    }

    /**
     * Gets the object value of the registered super property
     *
     * @return The object value of the registered super property
     */
    public static JSONObject getSuperProperties() {
        return AnalyseManager.getInstance().getSuperProperties();
    }

    /**
     * Set track event listener
     *
     * @param listener track event callback listener
     */
    public static void setTrackEventListener(TrackEventListener listener) {
        AnalyseManager.getInstance().setTrackEventListener(listener);
    }

    /**
     * Flush local data to server
     */
    public static void flush() {
        AnalyseManager.getInstance().flush();
    }

    /**
     * Enable conversion data sync service
     *
     * @param vendors The conversion data vendors to use
     * @param options The options for the vendors
     */
    public static void enableConversionDataSync(int vendors, Object options) {
        AnalyseManager.getInstance().enableConversionDataSync(vendors, options);
    }

    /**
     * Send in-app purchase events
     *
     * @param amount The amount of goods purchased
     * @param currency The currency code
     * @param properties Customize the event properties
     */
    public static void trackIAP(double amount, String currency, JSONObject properties) {
        AnalyseManager.getInstance().trackIAP(amount, currency, properties);
    }

    /**
     * Send revenue track events
     *
     * @param eventName The event name
     * @param amount The revenue amount
     * @param currency The currency code
     * @param properties Customize the event properties
     */
    public static void trackRevenue(String eventName,
                                    double amount,
                                    String currency,
                                    JSONObject properties) {
        AnalyseManager.getInstance().trackRevenue(eventName, amount, currency, properties);
    }

    /**
     * Enable third party data sync service.
     *
     * @param thirdPartyVendors The third party data sync vendor you want to use
     */
    public static void enableThirdPartyDataSync(int thirdPartyVendors, Map<String, Object> params) {
        AnalyseManager.getInstance().enableThirdPartyDataSync(thirdPartyVendors, params);
    }

    /**
     * Same as the two-argument form with null params.
     */
    public static void enableThirdPartyDataSync(int thirdPartyVendors) {
        EmAnalytics.enableThirdPartyDataSync(thirdPartyVendors, null);
    }

    /**
     * Enable auto track service
     * e.g:
     * <pre class="prettyprint">
     *     List&lt;AutoTrackEventType&gt; eventTypeList = new ArrayList&lt;&gt;();
     *     eventTypeList.add(AutoTrackEventType.TRACK_INSTALL);
     *     eventTypeList.add(AutoTrackEventType.TRACK_LIFECYCLE);
     *     eventTypeList.add(AutoTrackEventType.TRACK_SCREEN_VIEW);
     *     eventTypeList.add(AutoTrackEventType.TRACK_CLICK);
     *     eventTypeList.add(AutoTrackEventType.TRACK_CRASH);
     *     EmAnalytics.enableAutoTrack(eventTypeList);
     * </pre>
     */
    public static void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        AnalyseManager.getInstance().enableAutoTrack(eventTypeList);
    }

    /**
     * Ignores the specified page class from being auto tracked.
     *
     * @param pageClassList page class list to be ignored
     */
    public static void ignoreAutoTrackScreens(List<Class<?>> pageClassList) {
        AnalyseManager.getInstance().ignoreAutoTrackScreens(pageClassList);
    }

    /**
     * Ignores the specified view class from being auto tracked.
     * e.g: ignoreViewTypes(Arrays.asList(android.widget.Button.class))
     *
     * @param viewClassList view class list to be ignored
     */
    public static void ignoreViewTypes(List<Class<?>> viewClassList) {
        AnalyseManager.getInstance().ignoreViewTypes(viewClassList);
    }

    /**
     * Ignores the specified view from being auto tracked.
     *
     * @param view The view to be ignored
     */
    public static void ignoreView(View view) {
        AnalyseManager.getInstance().ignoreView(view);
    }

    /**
     * Enable or disable screen orientation property tracking.
     *
     * @param enabled Enable or disable screen orientation tracking
     */
    public static void enableTrackScreenOrientation(boolean enabled) {
        AnalyseManager.getInstance().enableTrackScreenOrientation(enabled);
    }

    /**
     * Register ABTest listener to listen ABTest events. A listener is only registered once.
     */
    public static void registerABTestListener(ABTestListener listener) {
        ABTestManager abTestManager = ABTestManager.getInstance();
        DevLogKt.logD("ABTest registerABTestListener: " + listener);
        // A null listener is ignored. A listener already in the list (by equals) is not added
        // again, so registering the same listener twice leaves a single entry.
        if (listener != null && !abTestManager.listeners.contains(listener)) {
            abTestManager.listeners.add(listener);
        }
    }

    /**
     * Unregister ABTest listener to listen ABTest events.
     */
    public static void unregisterABTestListener(ABTestListener listener) {
        ABTestManager abTestManager = ABTestManager.getInstance();
        DevLogKt.logD("ABTest unregisterABTestListener: " + listener);
        // A null listener is ignored here as well.
        if (listener != null) {
            abTestManager.listeners.remove(listener);
        }
    }

    /**
     * Gets ABTest parameter by parameter name, automatically inferring the kind of parameter
     *
     * @param parameterName parameter name
     * @param defaultValue default value
     * @param <T> parameter type
     * @return parameter value
     */
    public static <T> T getABTestValue(String parameterName, T defaultValue) {
        // Passes null for the class, so the manager has to infer the type; use the overload below
        // to state the type explicitly.
        return ABTestManager.getInstance().getValue(parameterName, defaultValue, null);
    }

    /**
     * Gets ABTest parameter by parameter name and explicitly specified parameter type
     *
     * @param parameterName parameter name
     * @param defaultValue default value
     * @param clazz parameter class
     * @param <T> parameter type
     * @return parameter value
     */
    public static <T> T getABTestValue(String parameterName, T defaultValue, Class<T> clazz) {
        return ABTestManager.getInstance().getValue(parameterName, defaultValue, clazz);
    }

    /**
     * An automatic event tracker.
     *
     * @param type Event type
     * @param action Event action
     * @param eventName Event name
     * @param properties Event properties
     */
    public static void autoTrack(int type, int action, String eventName, JSONObject properties) {
        AnalyseManager.getInstance().autoTrack(type, action, eventName, properties);
    }

    public static void setJsBridge(WebView webView) {
        AnalyseManager.getInstance().setJsBridge(webView);
    }

    public static void trackAdRevenue(EmAdRevenue adRevenue) {
        AnalyseManager.getInstance().trackAdRevenue(adRevenue);
    }
}
