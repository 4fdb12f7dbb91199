// Stand-in for the Adjust SDK's OnAttributionReadListener (an AAR only): receives the attribution.
package com.adjust.sdk;

public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
