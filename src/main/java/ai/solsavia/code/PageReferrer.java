/*
 * Holds the URL of the last page entered, read as the next page's referrer.
 */
package ai.solsavia.code;

public class PageReferrer {
    public static String lastPageUrl = "";
}
