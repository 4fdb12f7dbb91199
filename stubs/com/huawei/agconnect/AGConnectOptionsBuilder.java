// Stand-in for Huawei AppGallery Connect's AGConnectOptionsBuilder (an AAR only): reads the app's
// agconnect-services.json asset, if any.
package com.huawei.agconnect;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;

public class AGConnectOptionsBuilder {
    public AGConnectOptions build(Context context) {
        JSONObject json = new JSONObject();
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            // no config file: every value is null
        }
        return new AGConnectOptions(json);
    }
}
