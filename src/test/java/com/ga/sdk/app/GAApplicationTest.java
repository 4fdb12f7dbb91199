package com.ga.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.ui.activities.fragments.ParameterVisualizationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GAApplicationTest {

    @Test
    public void startUpLoadsLocalParamsAndBuildsPlugins() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GAApplication);
        assertEquals(RuntimeEnvironment.getApplication(), GAApplicationHolder.getCurrApplication());
        GAGlobalConfig config = GAGlobalConfig.getInstance();
        assertEquals("1001", config.getAppID());
        assertEquals("http://127.0.0.1:18080", config.getBaseUrl());
        assertEquals("1.0.0", config.getLocalSDKVersionName());
        for (PluginInfo info : ParameterVisualizationFragment.pluginList) {
            System.out.println("plugin " + info.getType() + " " + info.getClazz() + " " + info.getPlugin());
        }
    }
}
