/*
 * Declares the hooks GASupport calls on each support plugin: login, entering the game with role
 * data, and network diagnostics.
 */
package com.ga.sdk.plugin.support;

import com.ga.sdk.data.GARoleData;
import com.ga.sdk.plugin.IPlugin;

public interface ISupport extends IPlugin{
    String TYPE = "support";

    void onLogin();

    void onEnterGame(GARoleData gaRoleData);

    void onStartHttp(String urlString);

    void onStartPing(String ip);

    void onStartTCP(String ip,int port);

    void onStartMTR(String ip);

    void onStartDNS(String ip);
}
