// Stand-in for the TapOn ad SDK's TUAdInfo (not published as a jar).
package com.torvolia.core.api;

public class TUAdInfo {
    private final String networkPlacementId;

    public TUAdInfo(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }
}
