/*
 * Marker type for login plugins, tagged with the type name "login".
 */
package com.ga.sdk.plugin.login;

import com.ga.sdk.plugin.IPlugin;

public interface ILogin extends IPlugin {
    String TYPE = "login";
}
