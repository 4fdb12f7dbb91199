// Stand-in for the Adjust SDK's AdjustAttribution (an AAR only): the attribution fields.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String fbInstallReferrer;
}
