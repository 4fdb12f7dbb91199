/*
 * Holds device identity data for the SDK. It keeps a device ID that is generated once and
 * persisted through StoreUtils, and it reads build and screen details. Advertising and push
 * identifiers live in in-memory holders that callers fill through setters. The holders start empty
 * and are not persisted, so they must be set again in each process before their getters return
 * anything. getIP scans network interfaces for a usable address.
 */
package com.ga.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ga.sdk.common.log.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceUtils {

    /**
     * oaid and gaid are public, so code can also assign them directly without going through their
     * setters.
     */
    public static String oaid 	= "";
    public static String gaid 	= "";

    private static String fcmToken 	= "";

    private static String adid 	= "";

    private static String afid 	= "";

    protected static String uuid;
    /**
     * Lookup goes first to the in-memory cache, then to the stored value, and only then to a new
     * random UUID with its dashes removed (32 hex characters), which is stored for later runs.
     * After the first call the cache is always filled, so storage is not read again in that
     * process.
     */
    public static String getDeviceID(Context context){
        if (TextUtils.isEmpty(uuid)) {
            uuid = StoreUtils.getString(context, "playfun_device_id");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                StoreUtils.putString(context, "playfun_device_id", uuid);
            }
        }

        return uuid;
    }

    public static String getDeviceType() {
        return Build.DEVICE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Always returns the fixed marker "un_support"; no hardware address is read.
     */
    public static String getMacAddress() {
        String curMac = "un_support";
        return curMac;
    }

    /**
     * Returns the display size in pixels as width×height, for example "1080×2400", not a density
     * value.
     */
    public static String getScreenDpi(Activity activity) {
        DisplayMetrics m = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(m);
        return m.widthPixels + "×" + m.heightPixels;
    }

    public static void setFcmToken(Context context, String token) {
        fcmToken = token;
    }

    public static String getFcmToken() {
        return fcmToken;
    }

    public static void setGaid(String id){gaid=id;}

    public static String getGaid(){return gaid;}

    public static void setAdid(String id) {
        adid = id;
    }

    public static String getAdid() {
        return adid;
    }

    public static void setAfid(String id) {
        afid = id;
    }

    public static String getAfid() {
        return afid;
    }
    public static void setOaid(String id) {
        oaid = id;
    }

    public static String getOaid() {
        return oaid;
    }
    /**
     * Returns the first non-loopback IPv4 address, or the first non-loopback, non-link-local IPv6
     * address, in interface order. Returns null when none is found or enumeration fails.
     */
    public static String getIP() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                // Addresses are tested in interface order and the first one that qualifies in
                // either family is returned, so an IPv6 address met before any IPv4 one wins.
                for (InetAddress addr : addrs) {
                    if (addr instanceof Inet4Address) {
                        Inet4Address ipv4Addr = (Inet4Address) addr;
                        if (!addr.isLoopbackAddress()) {
                            return ipv4Addr.getHostAddress();
                        }
                    } else if (addr instanceof Inet6Address) {
                        // Loopback (::1) and link-local IPv6 addresses are skipped.
                        if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("PLAYFUNSDK", "GADevice","Socket Exception:", ex);
        }
        return null;
    }
}
