/*
 * Holds the single ad plugin registered from configuration and forwards consent dialogs and
 * privacy queries to it, doing nothing when none is registered. Registration wraps the plugin's
 * init callbacks so that results reach whatever listener is set on GAAd when they fire, then
 * starts the plugin's init. getChild finds a child configuration entry by type and merges the
 * parent's params into it before returning it.
 */
package com.ga.sdk.plugin.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.plugin.PluginInfo;

import java.util.List;

public class GAAd {

    /**
     * Null until a registration succeeds; a later successful registration replaces it.
     */
    private IAd adPlugin;

    private IAdInitializationListener initializationListener;

    private static GAAd instance;

    private GAAd() {
    }

    public static GAAd getInstance() {
        if (instance == null) {
            instance = new GAAd();
        }
        return instance;
    }

    /**
     * Can be set before or after registerPlugin, because the wrapper reads this field only when a
     * callback fires.
     */
    public void setInitializationListener(IAdInitializationListener listener) {
        this.initializationListener = listener;
    }

    /**
     * Kept so that getChild can search its children and supply the parent's params.
     */
    private PluginInfo pluginInfo;

    public void registerPlugin(Context context, PluginInfo pluginInfo) {
        if(pluginInfo == null || pluginInfo.getPlugin() == null) {
            Log.w("PLAYFUNSDK", "GAAd", "registerPlugin in GAAd failed. plugin is null");
            return;
        }
        // A plugin that does not implement IAd is rejected, and any earlier registration stays in
        // place.
        if (!(pluginInfo.getPlugin() instanceof IAd)) {
            Log.w("PLAYFUNSDK", "GAAd", "registerPlugin in GAAd failed. plugin is not implement IAd");
            return;
        }

        adPlugin = (IAd) pluginInfo.getPlugin();
        this.pluginInfo = pluginInfo;
        // The listener is set before init so that results the plugin reports during init reach the
        // wrapper.
        adPlugin.setInitializationListener(new IAdInitializationListener() {
            @Override
            public void onInitSuccess() {
                if(initializationListener != null) {
                    initializationListener.onInitSuccess();
                }
            }

            @Override
            public void onInitFailed(int errorCode, String message) {
                Log.e("PLAYFUNSDK", "GAAd" ,"plugin init failed. code:" + errorCode + "\nmsg:" + message);
                if(initializationListener != null) {
                    initializationListener.onInitFailed(errorCode, message);
                }
            }
        });
        // Params are null when the entry had no params object.
        adPlugin.init(context, pluginInfo.getParams());
    }

    public void showGDPRConsentDialog(Activity activity) {
        if(adPlugin != null) {
            adPlugin.showGDPRConsentDialog(activity);
        }
    }

    public void showGDPRConsentSecondDialog(Activity activity) {
        if(adPlugin != null) {
            adPlugin.showGDPRConsentSecondDialog(activity);
        }
    }

    public boolean isPluginConfigured(){
        return adPlugin != null;
    }

    public boolean isPrivacyOptionsRequired(){
        if(adPlugin != null){
            return adPlugin.isPrivacyOptionsRequired();
        }
        return false;
    }

    public PluginInfo getChild(String type) {
        if(pluginInfo != null && !TextUtils.isEmpty(type)) {
            List<PluginInfo> children = pluginInfo.getChildren();
            if(children != null && !children.isEmpty()) {
                for (PluginInfo child : children) {
                    // Types match without regard to case, and the first match wins; for example,
                    // "Banner" matches a child typed "banner".
                    if(type.equalsIgnoreCase(child.getType())) {
                        // Child inherits the parent plugin's params
                        if(child.getParams() == null){
                            child.setParams(pluginInfo.getParams());
                        }else{
                            child.getParams().addAll(pluginInfo.getParams());
                        }
                        // The merge changes the child object stored in the parent's list, so the
                        // merged params remain for later calls.
                        return child;
                    }
                }
                Log.e("PLAYFUNSDK", "GAAd", "getChild failed. no child found for type:" + type);
                return null;
            }
            Log.e("PLAYFUNSDK", "GAAd", "getChild failed. no children config");
            return null;
        }
        // Null is returned in three cases: no match, no children configured, or no registered
        // plugin or an empty type.
        Log.e("PLAYFUNSDK", "GAAd", "getChild failed. GAAd register failed or child type is invalid");
        return null;
    }

}
