package com.ga.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.ga.sdk.common.utils.ApkHelper;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.ui.activities.fragments.ParameterVisualizationFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GAApplicationTest {

    @Test
    public void startUpLoadsLocalParamsAndBuildsThePluginsThatExist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, GAApplicationHolder.getCurrApplication());
        GAGlobalConfig config = GAGlobalConfig.getInstance();
        assertEquals("1001", config.getAppID());
        assertEquals("local-app-key", config.getAppKey());
        assertEquals("http://127.0.0.1:18080", config.getBaseUrl());
        assertEquals("1.0.0", config.getLocalSDKVersionName());

        // each class of playfun_plugins.json is built and listed if it exists; one that does not is skipped
        List<String> listed = new ArrayList<>();
        for (PluginInfo info : ParameterVisualizationFragment.pluginList) {
            listed.add(info.getClazz());
        }
        JSONArray plugins = new JSONArray(ApkHelper.loadAssetFile(app, "playfun_plugins.json"));
        for (int i = 0; i < plugins.length(); i++) {
            String clazz = plugins.getJSONObject(i).getString("class");
            boolean exists;
            try {
                Class.forName(clazz);
                exists = true;
            } catch (ClassNotFoundException e) {
                exists = false;
            }
            assertEquals(clazz, exists, listed.contains(clazz));
        }
    }
}
