package com.ga.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ga.sdk.ad.tapon.GATapOnAd;
import com.ga.sdk.ad.tapon.GATapOnRewardAd;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.plugin.appsflyer.GAAppsflyer;
import com.ga.sdk.plugin.firebase.GAFirebase;
import com.ga.sdk.plugin.login.facebook.GAFacebookLogin;
import com.ga.sdk.plugin.login.google.GAGoogleLogin;
import com.ga.sdk.plugin.share.GAShare;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.share.system.GANativeShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GAPluginsTest {

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static List<Class<?>> classes(List<?> plugins) {
        List<Class<?>> list = new ArrayList<>();
        for (Object p : plugins) list.add(p.getClass());
        return list;
    }

    @Test
    public void appStartRegistersEachShippedPluginWithItsHub() throws Exception {
        assertTrue(classes(field(GAAnalytics.getInstance(), "analyticPlugins")).containsAll(Arrays.asList(GAFirebase.class, GAAppsflyer.class)));
        Map<Integer, Object> logins = field(GALoginManager.getInstance(), "socialLoginComponents");
        assertEquals(GAGoogleLogin.class, logins.get(3).getClass());
        assertEquals(GAFacebookLogin.class, logins.get(4).getClass());
        assertEquals(GATapOnAd.class, field(GAAd.getInstance(), "adPlugin").getClass());
        PluginInfo reward = GAAd.getInstance().getChild("reward");
        assertEquals(GATapOnRewardAd.class.getName(), reward.getClazz());
        assertEquals("local-tapon-app-key", reward.getParams().getString("TapOnAppKey"));
        assertTrue(classes(field(GAShare.getInstance(), "sharePlugins")).contains(GANativeShare.class));
    }
}
