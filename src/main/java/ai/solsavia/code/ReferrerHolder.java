/*
 * Holds two mutable static strings, referrer and pageUrl, shared process-wide and null by default.
 */
package ai.solsavia.code;

public class ReferrerHolder {
    public static String referrer;

    public static String pageUrl;
}
