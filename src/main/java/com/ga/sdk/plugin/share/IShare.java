/*
 * Contract for a share plugin. GAShare calls each method on every registered plugin with the same
 * activity and data.
 */
package com.ga.sdk.plugin.share;

import android.app.Activity;

import com.ga.sdk.data.GAShareData;
import com.ga.sdk.plugin.IPlugin;

public interface IShare extends IPlugin {
    String TYPE = "share";

    void onShareLink(Activity context, GAShareData gaShareData);

    void onSharePhoto(Activity context, GAShareData gaShareData);

    void onShareVideo(Activity context, GAShareData gaShareData);
}
