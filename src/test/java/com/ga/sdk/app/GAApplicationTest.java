/*
 * The state that application start-up leaves behind under Robolectric is checked here. The global
 * config is filled from local params, every class listed in the playfun_plugins.json asset is
 * either listed or skipped, and each plugin sits in the hub for its type. The hubs' private plugin
 * fields are read through GATestSupport's reflective field helper, so renaming those fields breaks
 * this test.
 */
package com.ga.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ga.sdk.GATestSupport;
import com.ga.sdk.ad.tapon.GATapOnAd;
import com.ga.sdk.ad.tapon.GATapOnRewardAd;
import com.ga.sdk.common.utils.ApkHelper;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.plugin.appsflyer.GAAppsflyer;
import com.ga.sdk.plugin.firebase.GAFirebase;
import com.ga.sdk.plugin.login.facebook.GAFacebookLogin;
import com.ga.sdk.plugin.login.google.GAGoogleLogin;
import com.ga.sdk.plugin.share.GAShare;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.share.system.GANativeShare;
import com.ga.sdk.ui.activities.fragments.ParameterVisualizationFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The app's start (run again on fresh singletons by reset): local params, then each shipped plugin built and registered with its hub. */
@RunWith(RobolectricTestRunner.class)
public class GAApplicationTest extends GATestSupport {

    /**
     * Maps plugin instances to their runtime classes, so membership is checked by type rather than
     * by instance identity.
     */
    private static List<Class<?>> classes(List<?> plugins) {
        List<Class<?>> list = new ArrayList<>();
        for (Object p : plugins) list.add(p.getClass());
        return list;
    }

    @Test
    public void startUpLoadsLocalParamsAndRegistersThePluginsThatExist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The holder keeps the same Application object that Robolectric created.
        assertSame(app, GAApplicationHolder.getCurrApplication());
        GAGlobalConfig config = GAGlobalConfig.getInstance();
        assertEquals("1001", config.getAppID());
        assertEquals("local-app-key", config.getAppKey());
        // These values come from the local params of the test build, not from a server.
        assertEquals("http://127.0.0.1:18080", config.getBaseUrl());
        assertEquals("1.0.0", config.getLocalSDKVersionName());

        // each class of playfun_plugins.json is built and listed if it exists; one that does not is skipped
        List<String> listed = new ArrayList<>();
        for (PluginInfo info : ParameterVisualizationFragment.pluginList) {
            listed.add(info.getClazz());
        }
        // Reads the same asset that start-up reads, so the test follows the shipped plugin list
        // without copying it.
        JSONArray plugins = new JSONArray(ApkHelper.loadAssetFile(app, "playfun_plugins.json"));
        for (int i = 0; i < plugins.length(); i++) {
            String clazz = plugins.getJSONObject(i).getString("class");
            boolean exists;
            try {
                // Whether the class loads here decides whether it must appear in the list;
                // Class.forName also runs the class's static initialiser.
                Class.forName(clazz);
                exists = true;
            } catch (ClassNotFoundException e) {
                exists = false;
            }
            // The class name is the assertion message, so a failure names the plugin that is out
            // of step.
            assertEquals(clazz, exists, listed.contains(clazz));
        }

        // and each one is registered with the hub of its type
        assertTrue(classes(field(GAAnalytics.getInstance(), "analyticPlugins")).containsAll(Arrays.asList(GAFirebase.class, GAAppsflyer.class)));
        // Social login components are keyed by an integer type: 3 holds the Google login and 4 the
        // Facebook login.
        Map<Integer, Object> logins = field(GALoginManager.getInstance(), "socialLoginComponents");
        assertEquals(GAGoogleLogin.class, logins.get(3).getClass());
        assertEquals(GAFacebookLogin.class, logins.get(4).getClass());
        assertEquals(GATapOnAd.class, field(GAAd.getInstance(), "adPlugin").getClass());
        // The reward child keeps its class name and the params taken from the config, including
        // the ad app key from local params.
        PluginInfo reward = GAAd.getInstance().getChild("reward");
        assertEquals(GATapOnRewardAd.class.getName(), reward.getClazz());
        assertEquals("local-tapon-app-key", reward.getParams().getString("TapOnAppKey"));
        assertTrue(classes(field(GAShare.getInstance(), "sharePlugins")).contains(GANativeShare.class));
    }
}
