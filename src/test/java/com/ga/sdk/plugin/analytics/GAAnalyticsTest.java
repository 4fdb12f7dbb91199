package com.ga.sdk.plugin.analytics;

import static org.junit.Assert.assertEquals;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.plugin.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GAAnalyticsTest {

    @Test
    public void customEventTutorialAndExtraInfoReachTheAnalyticsPlugins() {
        List<String> seen = new ArrayList<>();
        PluginInfo info = new PluginInfo();
        info.setType("analytics");
        info.setClazz("recorder-" + System.nanoTime());
        info.setPlugin((IAnalytics) Proxy.newProxyInstance(IAnalytics.class.getClassLoader(), new Class<?>[]{IAnalytics.class},
                (proxy, method, args) -> {
                    seen.add(method.getName() + " " + (args == null ? "[]" : Arrays.toString(args)));
                    return null;
                }));
        GAAnalytics.getInstance().registerPlugin(RuntimeEnvironment.getApplication(), info);

        Map<String, Object> values = Collections.singletonMap("level", 3);
        GAPlatform.getInstance().submitCustomEvent("af_level", values);
        GAPlatform.getInstance().onCompleteTutorial(2, "tutorial_2");
        GAPlatform.getInstance().setUserExtraInfo(values);
        assertEquals(Arrays.asList("init [" + RuntimeEnvironment.getApplication() + ", null]", "onCustomEvent [af_level, {level=3}]",
                "onCompleteTutorial [2, tutorial_2]", "onSetUserExtraInfo [{level=3}]"), seen);
    }
}
