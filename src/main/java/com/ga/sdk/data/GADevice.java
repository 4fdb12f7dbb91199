/*
 * Carries the device description as plain mutable fields with one getter and setter each; nothing
 * is checked or converted, so every value reads back exactly as it was last set.
 */
package com.ga.sdk.data;

/**
 * The device the SDK runs on, as sent to /user/init.
 */
public class GADevice {
    /**
     * channelID and deviceOS are primitive ints, so an unset one reads 0, whereas the String
     * fields read null until they are set.
     */
    private int channelID;
    private int deviceOS;
    /**
     * deviceDpi is kept as text, not a number, so no parsing or rounding happens here.
     */
    private String deviceDpi;
    private String deviceID;
    private String deviceType;
    private String mac;
    private String packageName;

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getDeviceOS() {
        return deviceOS;
    }

    public void setDeviceOS(int deviceOS) {
        this.deviceOS = deviceOS;
    }

    public String getDeviceDpi() {
        return deviceDpi;
    }

    public void setDeviceDpi(String deviceDpi) {
        this.deviceDpi = deviceDpi;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
