package ai.solsavia.sdk;

import ai.solsavia.analyse.ABTestListener;
import ai.solsavia.analyse.EmAdRevenue;
import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.EmUser;
import ai.solsavia.analyse.InitListener;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.push.EmPush;
import ai.solsavia.push.PushMessageListener;
import ai.solsavia.push.iam.InAppMessageListener;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 对外API 列表
 */
public class EmSdk {

    /**
     * This is a static facade only. Every method forwards to EmAnalytics or EmPush.
     */
    private EmSdk() {

    }

    /**
     * debug 模式可以通过此接口开启关闭
     *
     * @param enable 是否开启
     */
    public static void setLogEnable(boolean enable) {
        EmAnalytics.setLogEnable(enable);
    }

    public static void setTrackEventListener(TrackEventListener trackEventListener) {
        EmAnalytics.setTrackEventListener(trackEventListener);
    }

    /**
     * 初始化接口——调用初始化接口
     *
     * @param appKey app key
     */
    public static void init(String appKey) {
        EmAnalytics.init(appKey);
    }

    public static void init(String appKey, InitListener initListener) {
        EmAnalytics.init(appKey, initListener);
    }

    /**
     * 设置页面对象
     *
     * @param webView 浏览器组件
     */
    public static void setJsBridge(WebView webView) {
        EmAnalytics.setJsBridge(webView);
    }

    /**
     * 自动采集事件接口——设置自动采集事件类型
     *
     * @param autoTrackEventTypeList 自动采集的事件列表
     */
    public static void enableAutoTrack(List<EmAnalytics.AutoTrackEventType> autoTrackEventTypeList) {
        EmAnalytics.enableAutoTrack(autoTrackEventTypeList);
    }

    /**
     * 开启或关闭方向事件自动采集接口
     *
     * @param enable true:开启采集；false，关闭采集。
     */
    public static void enableTrackScreenOrientation(boolean enable) {
        EmAnalytics.enableTrackScreenOrientation(enable);
    }

    /**
     * 开启第三方数据同步
     *
     * @param type 第三方类型
     */
    public static void enableThirdPartyDataSync(int type) {
        // This is the same as passing a null config.
        enableThirdPartyDataSync(type, null);
    }

    /**
     * 开启第三方数据同步
     *
     * @param type   第三方类型
     * @param config 第三方配置
     */
    public static void enableThirdPartyDataSync(int type, Map<String, Object> config) {
        EmAnalytics.enableThirdPartyDataSync(type, config);
    }

    /**
     * 开启转化数据同步
     *
     * @param type 类型
     * @param data 转化数据
     */
    public static void enableConversionDataSync(int type, Object data) {
        EmAnalytics.enableConversionDataSync(type, data);
    }


    /**
     * Flush缓存数据
     */
    public static void flush() {
        EmAnalytics.flush();
    }

    /**
     * 激活事件
     *
     * @param eventName 事件名
     */
    public static void track(String eventName) {
        // This is the same as passing null properties.
        track(eventName, null);
    }

    /**
     * 激活事件
     *
     * @param eventName 事件名
     */
    public static void track(String eventName, JSONObject properties) {
        EmAnalytics.track(eventName, properties);
    }

    /**
     * 计算事件时长
     *
     * @param eventName 事件名。
     */
    public static void timeEvent(String eventName) {
        EmAnalytics.timeEvent(eventName);
    }

    /**
     * 设置超级属性。
     *
     * @param superProperties 超级属性
     */
    public static void setSuperProperties(JSONObject superProperties) {
        EmAnalytics.setSuperProperties(superProperties);
    }

    /**
     * 获取超级属性。
     *
     * @return 超级属性
     */
    public static JSONObject getSuperProperties() {
        return EmAnalytics.getSuperProperties();
    }

    /**
     * 删除某个超级属性
     *
     * @param superPropertyName 待删除的超级属性名
     */
    public static void unsetSuperProperty(String... superPropertyName) {
        // Several names can be removed in one call. Passing none gives an empty array.
        EmAnalytics.unsetSuperProperty(superPropertyName);
    }

    /**
     * 清空超级属性
     */
    public static void clearSuperProperties() {
        EmAnalytics.clearSuperProperties();
    }

    /**
     * 注销用户信息
     */
    public static void logout() {
        EmAnalytics.logout();
    }

    /**
     * 直接调用事件
     *
     * @param eventType          事件类型
     * @param eventTitle         事件标题
     * @param activityOrFragment 当前 activity/fragment
     * @param properties         属性集合，以 JSONObject 的形式
     */
    public static void autoTrack(int eventType, int eventTitle, String activityOrFragment, JSONObject properties) {
        EmAnalytics.autoTrack(eventType, eventTitle, activityOrFragment, properties);
    }

    /**
     * 设置用户登录ID
     *
     * @param loginId 登录ID
     */
    public static void login(String loginId) {
        EmAnalytics.login(loginId);
    }

    /**
     * 匿名用户关联为真实用户
     *
     * @param loginId 登录ID
     */
    public static void signup(String loginId) {
        EmAnalytics.signup(loginId);
    }

    /**
     * 将目标view标记为无效view
     * <p>
     * 1.视图被标记为无效后，该视图上触发的事件将不再触发采集。
     * </P>
     *
     * @param view 标记为忽略的view
     */
    public static void ignoreView(View view) {
        EmAnalytics.ignoreView(view);
    }


    /**
     * 将目标view通过类型忽略
     * <p>
     * 1.视图被忽略后，该视图上触发的事件将不再触发采集。
     * <p>
     * </P>
     *
     * @param viewTypeList 标记为忽略的view类型列表
     */
    public static void ignoreViewTypes(List<Class<?>> viewTypeList) {
        EmAnalytics.ignoreViewTypes(viewTypeList);
    }

    /**
     * 忽略指定Activity的自动页面浏览事件
     */
    public static void ignoreAutoTrackScreens(List<Class<?>> activityList) {
        EmAnalytics.ignoreAutoTrackScreens(activityList);
    }

    /**
     * 获取 SDK 版本号
     *
     * @return SDK 版本号
     */
    public static String getSDKVersion() {
        return EmAnalytics.getSDKVersion();
    }

    /**
     * track页面浏览事件
     *
     * @param page Activity 或 Fragment
     */
    public static void trackPageView(Object page) {
        EmAnalytics.trackPageView(page);
    }

    /**
     * track 页面浏览停留时长
     *
     * @param page Activity 或 Fragment
     */
    public static void trackPageLeave(Object page) {
        EmAnalytics.trackPageLeave(page);
    }

    /**
     * 处理远程推送消息
     */
    public static void handleRemoteMessage(Object message) {
        EmPush.handleRemoteMessage(message);
    }

    /**
     * 用户属性设置方法：用户属性设置，如果之前已设置过该属性，本次调用会覆盖原来的值
     *
     * @param propertiesObject 属性
     */
    public static void userSet(JSONObject propertiesObject) {
        EmAnalytics.userSet(propertiesObject);
    }

    /**
     * 用户属性设置方法：首次设置用户的属性。
     * 注意：首次调用后，只有在该属性不存在的时候，才会被设置，之后的调用都会被忽略
     *
     * @param propertiesObject 首次用户属性设置
     */
    public static void userSetOnce(JSONObject propertiesObject) {
        EmAnalytics.userSetOnce(propertiesObject);
    }

    /**
     * 用户属性设置方法：可对一个数值类型的属性进行累加操作
     *
     * @param properties 数值属性
     */
    public static void userAdd(Map<String, ? extends Number> properties) {
        // The values must be Number subtypes; this is enforced at compile time.
        EmAnalytics.userAdd(properties);
    }

    /**
     * 属性类型为 List 和 Set 的用户属性设置方法：给一个列表类型的用户属性，追加一个元素
     *
     * @param properties 要追加的属性(value值必须为List集合)
     */
    public static void userAppend(Map<String, List<Object>> properties) {
        // Each value is the list of elements to append to that property.
        EmAnalytics.userAppend(properties);
    }

    /**
     * 属性类型为 List 和 Set 的用户属性设置方法：给一个列表类型的用户属性，追加一个元素，并且去重
     *
     * @param properties 要追加的属性
     */
    public static void userUniqAppend(Map<String, List<Object>> properties) {
        EmAnalytics.userUniqAppend(properties);
    }

    /**
     * 属性类型为 List 和 Set 的用户属性设置方法：重置一个用户的属性，请谨慎使用
     *
     * @param properties 要重置的属性名(多个)
     */
    public static void userUnset(String... properties) {
        // This takes property names only, not values. Passing none gives an empty array.
        EmAnalytics.userUnset(properties);
    }


    /**
     * 删除用户的属性
     */
    public static void userDelete() {
        EmAnalytics.userDelete();
    }

    /**
     * <p>register message listener to process message</p>
     *
     * @param listener message listener
     */
    public static void registerMessageListener(PushMessageListener listener) {
        EmPush.registerMessageListener(listener);
    }

    /**
     * <p>
     * un-register message listener
     * </p>
     *
     * @param listener message listener {@link PushMessageListener}
     */
    public static void unregisterMessageListener(PushMessageListener listener) {
        EmPush.unregisterMessageListener(listener);
    }

    /**
     * register push token
     *
     * @param token push token
     * @param type  push type, see {@link EmPush.PushType}
     */
    public static void registerPushToken(String token, EmPush.PushType type) {
        EmPush.registerPushToken(token, type);
    }

    /**
     * The message is untyped here; this check can run before handleRemoteMessage.
     */
    public static boolean isEmPushMessage(Object message) {
        return EmPush.isEmPushMessage(message);
    }

    /**
     * Request Android notification permission
     */
    public static void requestNotificationPermission() {
        // This is the same as requesting without tips and without a listener.
        EmPush.requestNotificationPermission(false, null);
    }

    /**
     * Request Android notification permission
     *
     * @param needShowTips       whether to show permission tips
     * @param permissionListener {@link EmPush.NotificationPermissionListener}
     */
    public static void requestNotificationPermission(boolean needShowTips, EmPush.NotificationPermissionListener permissionListener) {
        EmPush.requestNotificationPermission(needShowTips, permissionListener);
    }

    /**
     * Check if notification permission granted
     *
     * @return true if notification permission granted, otherwise false
     */
    public static boolean isNotificationPermissionGranted() {
        return EmPush.isNotificationPermissionGranted();
    }

    /**
     * Show rationales for notification permission
     *
     * @param activity activity context
     * @return true if rationales can be shown
     */
    public static boolean showNotificationPermissionRationale(Activity activity) {
        return EmPush.showNotificationPermissionRationale(activity);
    }

    public static void navigateNotificationSettings() {
        EmPush.navigateNotificationSettings();
    }

    public static void registerInAppMessageListener(InAppMessageListener listener) {
        EmPush.registerInAppMessageListener(listener);
    }

    public static void unregisterInAppMessageListener(InAppMessageListener listener) {
        EmPush.unregisterInAppMessageListener(listener);
    }

    public static boolean isInAppMessageEnabled() {
        return EmPush.isInAppMessageEnabled();
    }

    public static void setInAppMessageEnabled(boolean enabled) {
        EmPush.setInAppMessageEnabled(enabled);
    }

    public static void registerABTestListener(ABTestListener listener) {
        EmAnalytics.registerABTestListener(listener);
    }

    public static void unregisterABTestListener(ABTestListener listener) {
        EmAnalytics.unregisterABTestListener(listener);
    }

    /**
     * With erasure, T comes only from the call site. A null default gives no runtime type
     * information.
     */
    public static <T> T getABTestValue(String key, T defaultValue) {
        return EmAnalytics.getABTestValue(key, defaultValue);
    }

    /**
     * The Class argument names the expected type explicitly, which helps when defaultValue is
     * null.
     */
    public static <T> T getABTestValue(String key, T defaultValue, Class<T> clazz) {
        return EmAnalytics.getABTestValue(key,defaultValue,clazz);
    }

    /**
     * 收入类型事件的便捷录入方法
     *
     * @param product    product ID/SKU
     * @param quantity   购买数量
     * @param currency   币种
     * @param properties 事件的其他属性
     */
    public static void trackRevenue(String product, double quantity, String currency, JSONObject properties) {
        // The quantity is a double, so fractional amounts are allowed by the type.
        EmAnalytics.trackRevenue(product, quantity, currency, properties);
    }

    /**
     * 收入类型事件的便捷录入方法
     *
     * @param product  product ID/SKU
     * @param quantity 购买数量
     * @param currency 币种
     */
    public static void trackRevenue(String product, double quantity, String currency) {
        // This is the same as passing null properties.
        trackRevenue(product, quantity, currency, null);
    }

    /**
     * 内购事件的便捷录入
     *
     * @param price IAP的价格
     * @param iapId IAP的id
     */
    public static void trackIAP(double price, String iapId, JSONObject properties) {
        // properties may be null; the two-argument overload passes null.
        EmAnalytics.trackIAP(price, iapId, properties);
    }

    /**
     * 内购事件的便捷录入
     *
     * @param price IAP的价格
     * @param iapId IAP的id
     */
    public static void trackIAP(double price, String iapId) {
        trackIAP(price, iapId, null);
    }

    /**
     * 广告变现数据录入
     *
     * @param adRevenue AdRevenue 对象
     */
    public static void trackAdRevenue(EmAdRevenue adRevenue) {
        EmAnalytics.trackAdRevenue(adRevenue);
    }

    /**
     * 用户设置便捷方法：传入单个用户对象
     *
     * @param user 用户
     */
    public static void trackUser(EmUser user) {
        EmAnalytics.trackUser(user);
    }

    /**
     * 采集view被点击事件。
     *
     * @param view view
     */
    public static void trackViewClick(View view) {
        EmAnalytics.trackViewClick(view);
    }
}
