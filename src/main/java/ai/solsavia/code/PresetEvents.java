/*
 * Fixed name sets of preset events and properties, each filled once in a static initializer.
 * CopyOnWriteArraySet makes reads safe across threads, and any later add copies the whole set.
 */
package ai.solsavia.code;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PresetEvents {
    /**
     * The seven user property operations plus #sdk_init.
     */
    public static final Set<String> userEvents = new CopyOnWriteArraySet<>();


    static {
        userEvents.add("#user_add");
        userEvents.add("#user_set");
        userEvents.add("#user_set_once");
        userEvents.add("#user_unset");
        userEvents.add("#user_append");
        userEvents.add("#user_uniq_append");
        userEvents.add("#user_del");
        userEvents.add("#sdk_init");
    }

    // 用户属性相关的预置事件
    public static final Set<String> userPropertyEvents = new CopyOnWriteArraySet<>();

    static {
        userPropertyEvents.add("#user_add");
        userPropertyEvents.add("#user_set");
        userPropertyEvents.add("#user_set_once");
        userPropertyEvents.add("#user_unset");
        userPropertyEvents.add("#user_append");
        userPropertyEvents.add("#user_uniq_append");
        userPropertyEvents.add("#user_del");
    }

    /**
     * Campaign attribution property names, together with #mmp.
     */
    public static final Set<String> utmParams = new CopyOnWriteArraySet<>();

    static {
        utmParams.add("#utm_source");
        utmParams.add("#utm_campaign");
        utmParams.add("#utm_adset");
        utmParams.add("#utm_ad");
        utmParams.add("#mmp");
    }

    // 生命周期事件 以井号开头
    public static final Set<String> lifecycleEvents = new CopyOnWriteArraySet<>();

    static {
        // Login, logout, app exit and notification events.
        lifecycleEvents.add("#user_login");
        lifecycleEvents.add("#user_logout");
        lifecycleEvents.add("#app_exit");
        lifecycleEvents.add("#notification_received");
        lifecycleEvents.add("#notification_clicked");
    }
}
