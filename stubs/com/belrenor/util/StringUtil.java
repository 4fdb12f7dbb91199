// Stand-in for the ad SDK's string helpers.
package com.belrenor.util;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
