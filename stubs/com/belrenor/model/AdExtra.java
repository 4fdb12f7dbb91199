// Stand-in for the ad SDK's extra ad data: the extra-resource params.
package com.belrenor.model;

public class AdExtra {
    public String params;
}
