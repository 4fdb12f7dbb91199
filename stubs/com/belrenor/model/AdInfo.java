// Stand-in for the ad SDK's ad model: the fields the creative cache reads (readyRate -1 = unset).
package com.belrenor.model;

import java.util.ArrayList;

public class AdInfo {
    public String adId;
    public String unitId;
    public String resourceUrl;
    public String endcardUrl;
    public String cacheTag;
    public int adType = 1;
    public int resourceType;
    public int renderType;
    public int cacheStrategy;
    public int readyRate = -1;
    public boolean forceReady;
    public boolean skipEndcardCheck;
    public boolean headerBidding;
    public ArrayList readyFlags;
    public AdExtra extra;

    public String getUnitId() {
        return unitId;
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }
}
