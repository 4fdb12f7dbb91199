/*
 * Holds one lazily created instance that hands a plugin descriptor to its login plugin: the
 * descriptor's plugin object is checked and, when it implements ILogin, initialized with the
 * context and the descriptor's parameters.
 */
package com.ga.sdk.plugin.login;

import android.content.Context;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.plugin.PluginInfo;

public class GALogin {
    private static volatile GALogin singleton = null;

    private GALogin() {
    }

    public static GALogin getInstance() {
        if (singleton == null) {
            synchronized (GALogin.class) {
                if (singleton == null) {
                    singleton = new GALogin();
                }
            }
        }
        return singleton;
    }

    public void registerPlugin(Context context, PluginInfo pluginInfo) {
        if (pluginInfo == null || pluginInfo.getPlugin() == null) {
            Log.w("ACMEKIT", "GALogin", "registerPlugin in GALogin failed. plugin is null");
            return;
        }

        // A plugin of another type is only logged, so registering a non-login plugin here leaves
        // it uninitialized.
        if (!(pluginInfo.getPlugin() instanceof ILogin)) {
            Log.w("ACMEKIT", "GALogin", "registerPlugin in GALogin failed. plugin is not implement ILogin");
            return;
        }

        ((ILogin) pluginInfo.getPlugin()).init(context, pluginInfo.getParams());
    }
}
