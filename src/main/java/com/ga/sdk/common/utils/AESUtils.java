package com.ga.sdk.common.utils;

/**
 * Decryption of an encrypted plugin configuration. This build ships playfun_plugins.json as plain
 * JSON, which GAPlugins reads without decrypting, so no decoder is provided: the text is handed back
 * unchanged (and then fails to parse as JSON, which GAPlugins logs).
 */
public class AESUtils {
    public static String decrypt(String cipherText, String key) {
        return cipherText;
    }
}
