/*
 * Returns a new StringBuilder preloaded with the given string; of delegates to newBuilder.
 */
package ai.solsavia.code;

public final class StringBuilderUtils {

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder of(String s) {
        return newBuilder(s);
    }
}
