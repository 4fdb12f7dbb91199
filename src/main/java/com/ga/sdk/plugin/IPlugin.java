/*
 * Base contract for configured plugins, initialised with a context and their params.
 */
package com.ga.sdk.plugin;

import android.content.Context;

import com.ga.sdk.data.GAParams;

public interface IPlugin {
    void init(Context applicationContext, GAParams params);
}
