package com.ga.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ga.sdk.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the app's assets and its own package information.
 */
public class ApkHelper {

    /**
     * A properties file of the assets as a map; empty when the file is missing or unreadable.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "ApkHelper", "load asset properties failed:" + assetName, e);
        }
        return map;
    }

    /**
     * The whole text of an asset (UTF-8), or null when it is missing or unreadable.
     */
    public static String loadAssetFile(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "ApkHelper", "load asset file failed:" + assetName, e);
            return null;
        }
    }

    /**
     * The version code of an installed package, or 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static long getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "ApkHelper", "get version code failed:" + packageName, e);
            return 0;
        }
    }
}
