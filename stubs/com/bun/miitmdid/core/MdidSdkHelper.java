// Stand-in for the MSA OAID SDK's MdidSdkHelper (an AAR only): no supported device here, so init reports
// "device not supported" (1008612) and no id.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int SDK_VERSION_CODE = 20220815;

    public static boolean InitCert(Context context, String pem) {
        return pem != null && pem.contains("BEGIN CERTIFICATE");
    }

    public static int InitSdk(Context context, boolean isSupportLog, IIdentifierListener listener) {
        return InfoCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
