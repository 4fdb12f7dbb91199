/*
 * Banner listener type; adds nothing to the events IAdListener declares.
 */
package com.ga.sdk.plugin.ad.banner;

import com.ga.sdk.plugin.ad.IAdListener;

public interface IBannerAdListener extends IAdListener {
}
