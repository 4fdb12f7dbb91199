/*
 * Integer error codes that tell a failed ad load (1) from a failed show (2).
 */
package com.ga.sdk.plugin.ad;

public final class GAAdCode {
    public static final int CODE_LOAD_FAILED = 1;
    public static final int CODE_SHOW_FAILED = 2;
}
