// Stand-in for the ad SDK's logger: only its log tag is read.
package com.belrenor.common;

public final class SdkLog {
    public static String TAG = "AdSdk";
}
