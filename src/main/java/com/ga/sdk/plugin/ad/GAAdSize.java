package com.ga.sdk.plugin.ad;

/**
 * Size of a banner ad, handed to the banner plugin as is.
 */
public class GAAdSize {
}
