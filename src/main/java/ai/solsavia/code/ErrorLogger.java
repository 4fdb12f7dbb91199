/*
 * Appends the prefix, message and throwable to the caller's builder, which is changed in place,
 * then logs the joined text as a warning.
 */
package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;

public final class ErrorLogger {
    public static void logError(StringBuilder builder, String prefix, String message, Throwable err) {
        String output = builder.append(prefix).append(message).append(err).toString();
        DevLogKt.logW(output);
    }
}
