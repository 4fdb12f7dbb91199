/*
 * Callbacks reporting whether an ad plugin finished initialising, with a code and message on
 * failure.
 */
package com.ga.sdk.plugin.ad;

public interface IAdInitializationListener {

    void onInitSuccess();

    void onInitFailed(int errorCode, String message);
}
