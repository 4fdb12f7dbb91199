// Stand-in for the MSA OAID SDK's InfoCode (an AAR only): the result code of MdidSdkHelper.InitSdk here.
package com.bun.miitmdid.core;

public class InfoCode {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
}
