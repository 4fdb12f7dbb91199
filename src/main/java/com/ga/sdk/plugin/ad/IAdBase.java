/*
 * Contract for a single ad: load it by placement ID, check readiness, then show it.
 */
package com.ga.sdk.plugin.ad;

import android.app.Activity;

import com.ga.sdk.plugin.IPlugin;

public interface IAdBase extends IPlugin {

    boolean isReady();

    void load(Activity activity, String placementId);

    void show(Activity activity);
}
