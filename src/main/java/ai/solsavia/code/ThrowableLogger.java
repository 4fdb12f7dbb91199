package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;

/**
 * 错误日志辅助类，委托至 DevLogKt 输出。
 */
public final class ThrowableLogger {
    /** 输出警告级别日志，将异常信息拼接到传入的 StringBuilder 中。 */
    public static void logWarning(Throwable th, StringBuilder msg) {
        // A null message appends the text "null"; the caller's msg is modified.
        DevLogKt.logW(msg.append(th.getMessage()).toString());
    }
}
