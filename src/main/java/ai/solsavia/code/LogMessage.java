/*
 * Starts a new StringBuilder with the given text, ready for further appends.
 */
package ai.solsavia.code;

public final class LogMessage {
    public static StringBuilder of(String text) {
        return new StringBuilder().append(text);
    }
}
