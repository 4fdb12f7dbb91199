/*
 * Loads plugin entries from the asset file playfun_plugins.json, parses each into a PluginInfo and
 * hands every instantiated plugin to the manager for its type. Only top-level entries get a plugin
 * instance; their children are parsed as configuration only. initPlugins does this whole pass and
 * then initialises the login manager. The singleton also creates and holds one shared
 * ActivityListeners object on first use.
 */
package com.ga.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.AESUtils;
import com.ga.sdk.common.utils.ApkHelper;
import com.ga.sdk.common.utils.ClassUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GAParams;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.plugin.channel.GAChannel;
import com.ga.sdk.plugin.login.GALogin;
import com.ga.sdk.plugin.pay.GAPay;
import com.ga.sdk.plugin.share.GAShare;
import com.ga.sdk.plugin.support.GASupport;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.ui.activities.fragments.ParameterVisualizationFragment;
import com.ga.sdk.ui.base.ActivityListeners;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GAPlugins {
    private ActivityListeners activityListeners;
    private static GAPlugins instance;

    private GAPlugins() {
    }

    public static GAPlugins getInstance() {
        if (instance == null) {
            instance = new GAPlugins();
        }
        return instance;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public ActivityListeners getActivityListeners(){
        if (activityListeners == null){
           activityListeners = new ActivityListeners();
        }
        return activityListeners;
    }

    public void initPlugins(Context context) {
        List<PluginInfo> pluginInfoList = loadFromFile(context);
        for (PluginInfo pluginInfo : pluginInfoList) {
            // An entry with an empty class name reaches here without a plugin; it is logged and is
            // neither listed nor registered.
            if (pluginInfo.getPlugin() == null) {
                Log.e("PLAYFUNSDK", "GAPlugins", "plugin instance failed." + pluginInfo.getClazz());
                continue;
            }
            Log.d("PLAYFUNSDK", "GAPlugins", "begin to register a new plugin type:" + pluginInfo.getType()+ "\nclass:" + pluginInfo.getClazz());
            // Every entry that has a plugin is listed here, including one whose type matches no
            // manager below.
            ParameterVisualizationFragment.pluginList.add(pluginInfo);
            {
                // The type string picks exactly one manager; for example, "ad" goes to GAAd, which
                // stores the plugin and starts its init. Unknown types are only logged.
                if ("pay".equals(pluginInfo.getType())) {
                    GAPay.getInstance().registerPlugin(context, pluginInfo);
                } else if("analytics".equals(pluginInfo.getType())){
                    GAAnalytics.getInstance().registerPlugin(context, pluginInfo);
                } else if("ad".equals(pluginInfo.getType())){
                    GAAd.getInstance().registerPlugin(context, pluginInfo);
                } else if("login".equals(pluginInfo.getType())){
                    GALogin.getInstance().registerPlugin(context, pluginInfo);
                } else if("channel".equals(pluginInfo.getType())){
                    GAChannel.getInstance().registerPlugin(context, pluginInfo);
                } else if("support".equals(pluginInfo.getType())){
                    GASupport.getInstance().registerPlugin(context, pluginInfo);
                } else if("share".equals(pluginInfo.getType())){
                    GAShare.getInstance().registerPlugin(context, pluginInfo);
                } else {
                    Log.d("PLAYFUNSDK", "GAPlugins", "there is no plugin");
                }
            }
        }

        // Runs after all registrations, even when the file yielded no plugins.
        GALoginManager.getInstance().init(context);
    }

    private List<PluginInfo> loadFromFile(Context context) {
        String pluginsStr = ApkHelper.loadAssetFile(context, "playfun_plugins.json");
        // A missing or empty asset file gives an empty list rather than an error.
        if (TextUtils.isEmpty(pluginsStr)) {
            Log.w("PLAYFUNSDK", "GAPlugins", "there is no plugin in playfun_plugins.json");
            return new ArrayList<>();
        }

        List<PluginInfo> pluginInfoList = new ArrayList<>();
        try {
            // Configuration that is not plain JSON is AES-encrypted
            if(!pluginsStr.trim().startsWith("{")
                    && !pluginsStr.trim().startsWith("[")) {
                String key = ResourceUtils.getString(context, "R.string.playfun_decode_cfg_key");
                pluginsStr = AESUtils.decrypt(pluginsStr, key);
            }
            // The text must be a JSON array. A JSONException here gives an empty list, while one
            // inside the loop keeps the entries already parsed.
            JSONArray jsonArray = new JSONArray(pluginsStr);
            for (int index = 0; index < jsonArray.length(); index++) {
                PluginInfo pluginInfo = parsePlugin(jsonArray.getJSONObject(index), true);
                // Entries that failed to parse come back as null and are dropped.
                if (pluginInfo != null) {
                    pluginInfoList.add(pluginInfo);
                }
            }
        }
        catch (JSONException e) {
            Log.e("PLAYFUNSDK", "GAPlugins", e.toString());
        }

        return pluginInfoList;
    }

    private PluginInfo parsePlugin(JSONObject jsonObj, boolean instantiate) {
        try {
            PluginInfo pluginInfo = new PluginInfo();
            // optString returns an empty string for a missing key, so a missing type, class or
            // name is stored as "" and not as null.
            pluginInfo.setType(jsonObj.optString("type"));
            pluginInfo.setClazz(jsonObj.optString("class"));
            pluginInfo.setName(jsonObj.optString("name"));

            JSONObject paramsObj = jsonObj.optJSONObject("params");
            if (paramsObj != null) {
                GAParams params = new GAParams();
                for (Iterator<String> iterator = paramsObj.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    params.put(key, paramsObj.optString(key, null));
                }
                pluginInfo.setParams(params);
            }

            JSONArray childArray = jsonObj.optJSONArray("children");
            if (childArray != null) {
                List<PluginInfo> children = new ArrayList<>();
                for (int index = 0; index < childArray.length(); index++) {
                    // Children are parsed recursively with instantiate false, so nested entries
                    // never get a plugin instance, and a child that fails to parse is skipped.
                    PluginInfo child = parsePlugin(childArray.getJSONObject(index), false);
                    if (child != null) {
                        children.add(child);
                    }
                }

                pluginInfo.setChildren(children);
            }

            if (instantiate && !TextUtils.isEmpty(pluginInfo.getClazz())) {
                // The class is built through its no-argument constructor, and the cast requires it
                // to implement IPlugin.
                IPlugin plugin = (IPlugin) ClassUtils.doNoArgsInstance(pluginInfo.getClazz());
                pluginInfo.setPlugin(plugin);
            }
            return pluginInfo;
        }
        catch (Exception jsonE) {
            Log.e("PLAYFUNSDK", "GAPlugins", "parse plugin with exception:" + jsonObj.toString());
            Log.e("PLAYFUNSDK", "GAPlugins", jsonE.toString());
        }

        return null;
    }
}
