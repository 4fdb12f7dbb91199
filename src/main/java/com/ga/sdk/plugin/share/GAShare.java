/*
 * Keeps every registered share plugin and sends each share request to all of them in registration
 * order. registerPlugin stores and initialises a plugin once per class name. Each of the three
 * share methods loops over the list and catches each plugin's exception, so one failing plugin
 * does not stop the rest.
 */
package com.ga.sdk.plugin.share;

import android.app.Activity;
import android.content.Context;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.plugin.PluginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GAShare {
    private static GAShare instance;
    /**
     * Keyed by the plugin's class name, so a second registration of the same class is ignored.
     */
    private final Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();
    /**
     * Kept in registration order. The share methods iterate this list, not the map.
     */
    private final List<IShare> sharePlugins = new ArrayList<IShare>();

    public static GAShare getInstance() {
        if (instance == null) {
            instance = new GAShare();
        }
        return instance;
    }

    private GAShare() {
    }

    public void registerPlugin(Context context, PluginInfo Plugin) {
        if (Plugin == null || Plugin.getPlugin() == null) {
            Log.w("PLAYFUNSDK", "GAShare", "registerPlugin in UGShare failed. plugin is null");
            return;
        }

        if (!(Plugin.getPlugin() instanceof IShare)) {
            Log.w("PLAYFUNSDK", "GAShare", "registerPlugin in UGShare failed. plugin is not implement IAnalytics");
            return;
        }

        // Only a first registration initialises the plugin. A duplicate class is dropped without a
        // log line.
        if (!plugins.containsKey(Plugin.getClazz())) {
            plugins.put(Plugin.getClazz(), Plugin);
            IShare analytics = (IShare) Plugin.getPlugin();
            sharePlugins.add(analytics);
            analytics.init(context, Plugin.getParams());
        }
    }


    public void onShareLink(Activity context, GAShareData data) {
        for (IShare plugin : sharePlugins) {
            try {
                plugin.onShareLink(context, data);
            } catch (Exception e) {
                // The exception is logged by the plugin's class name only, and the loop goes on to
                // the next plugin.
                Log.e("PLAYFUNSDK", "GAShare", "share plugin onShareLink failed. " + plugin.getClass().getName());
            }
        }
    }

    public void onSharePhoto(Activity context, GAShareData data) {
        for (IShare plugin : sharePlugins) {
            try {
                plugin.onSharePhoto(context, data);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAShare", "share plugin onSharePhoto failed. " + plugin.getClass().getName());
            }
        }
    }

    public void onShareVideo(Activity context, GAShareData data) {
        for (IShare plugin : sharePlugins) {
            try {
                plugin.onShareVideo(context, data);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAShare", "share plugin onShareVideo failed. " + plugin.getClass().getName());
            }
        }
    }
}
