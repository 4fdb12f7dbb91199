package com.ga.sdk.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, string to string, standard alphabet without line breaks.
 */
public class Base64 {
    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Throws IllegalArgumentException when the input is not Base64.
     */
    public static String decode(String encoded) {
        return new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
