/*
 * Keeps a process-wide registry of support plugins and passes login, enter-game and network
 * diagnostic events to them. registerPlugin accepts a PluginInfo only when its wrapped plugin
 * implements ISupport, keys it by its class name so a repeat registration is ignored, and
 * initialises it with its params. Each on* method walks the registered plugins in registration
 * order and calls the matching hook on each one, catching and logging an Exception so one failing
 * plugin does not stop the rest.
 */
package com.ga.sdk.plugin.support;

import android.content.Context;
import android.text.TextUtils;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.service.login.GALoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GASupport {
    /**
     * Keyed by PluginInfo.getClazz(); used only to detect a repeat registration, while
     * supportPlugins holds the same plugins in insertion order for dispatch.
     */
    private final Map<String, PluginInfo> plugins = new HashMap<>();
    private final List<ISupport> supportPlugins = new ArrayList<>();

    private static GASupport instance;

    private GASupport() {}

    /**
     * Created on the first call and reused after that, so every caller shares one registry.
     */
    public static GASupport getInstance() {
        if (instance == null) {
            instance = new GASupport();
        }

        return instance;
    }

    public void registerPlugin(Context context, PluginInfo plugin) {
        if (plugin == null || plugin.getPlugin() == null) {
            Log.w("PLAYFUNSDK", "GASupport", "registerPlugin in GASupport failed. plugin is null");

            return;
        }

        if (!(plugin.getPlugin() instanceof ISupport)) {
            Log.w("PLAYFUNSDK", "GASupport", "registerPlugin in GASupport failed. plugin is not implement ISupport");

            return;
        }

        // A class key already present skips the whole block, so init runs at most once per key.
        // The plugin is recorded before init, so an exception from init leaves it registered and
        // propagates to the caller.
        if (!plugins.containsKey(plugin.getClazz())) {
            plugins.put(plugin.getClazz(), plugin);
            ISupport iSupport = (ISupport) plugin.getPlugin();
            supportPlugins.add(iSupport);

            iSupport.init(context, plugin.getParams());
        }
    }

    /**
     * Plugin exceptions are caught per plugin, so every later plugin still gets the call.
     */
    public void onLogin() {
        for (ISupport support : supportPlugins) {
            try {
                support.onLogin();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GASupport", "support plugin onLogin failed." + support.getClass().getName());
            }
        }
    }

    public void onEnterGame(GARoleData gaRoleData) {
        for (ISupport support : supportPlugins) {
            try {
                // Re-checked on each pass, but after the first plugin the uid is already filled.
                // Example: role uid "" and logged-in uid "u1" gives "u1" for every plugin. The
                // caller's object is changed in place. A null role is still passed to each plugin.
                if (gaRoleData != null && GALoginManager.getInstance().isUserAlreadyLogin()) {

                    Log.d("PLAYFUNSDK", "GASupport", "onEnterGame UserAlreadyLogin");
                    // getCurrLoginUser() is non-null here because isUserAlreadyLogin() just
                    // returned true. A non-empty role uid is never overwritten.
                    if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                        Log.d("PLAYFUNSDK", "GASupport", "onEnterGame do uid");
                        gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                    }
                }

                support.onEnterGame(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GASupport", "support plugin onEnterGame failed." + support.getClass().getName());
            }
        }
    }

    public void onStartHttp(String urlString) {
        for (ISupport support : supportPlugins) {
            try {
                support.onStartHttp(urlString);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GASupport", "support plugin onStartHttpPing failed." + support.getClass().getName());
            }
        }
    }

    public void onStartPing(String ip) {
        for (ISupport support : supportPlugins) {
            try {
                support.onStartPing(ip);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GASupport", "support plugin onStartPing failed." + support.getClass().getName());
            }
        }
    }

    /**
     * The port is forwarded unchanged; no range check is done here.
     */
    public void onStartTCP(String ip,int port) {
        for (ISupport support : supportPlugins) {
            try {
                support.onStartTCP(ip,port);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GASupport", "support plugin onStartTCP failed." + support.getClass().getName());
            }
        }
    }

    public void onStartMTR(String ip) {
        for (ISupport support : supportPlugins) {
            try {
                support.onStartMTR(ip);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GASupport", "support plugin onStartMTR failed." + support.getClass().getName());
            }
        }
    }

    public void onStartDNS(String ip) {
        for (ISupport support : supportPlugins) {
            try {
                support.onStartDNS(ip);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GASupport", "support plugin onStartDNS failed." + support.getClass().getName());
            }
        }
    }
}
