/*
 * Static switches for logging. The setters write the static fields LogConfig.logEnabled and
 * forceLogEnabled, while the getters read isLogEnabled and isDebugLogEnabled from the flags object
 * returned by LogConfig.INSTANCE.getFlags().
 */
package ai.solsavia.common.log;

import ai.solsavia.code.LogConfig;

public final class LogSettingsKt {

    public static final void setDebugEnabled(boolean data) {
        LogConfig.LogFlags flags = LogConfig.INSTANCE.getFlags();
        LogConfig.logEnabled = data;
    }

    public static final void setSuDebug(boolean data) {
        LogConfig.LogFlags flags = LogConfig.INSTANCE.getFlags();
        LogConfig.forceLogEnabled = data;
    }

    public static final boolean isDebugEnabled() {
        LogConfig.LogFlags flags = LogConfig.INSTANCE.getFlags();
        return flags.isLogEnabled();
    }

    public static final boolean isDevDebugEnabled() {
        LogConfig.LogFlags flags = LogConfig.INSTANCE.getFlags();
        return flags.isDebugLogEnabled();
    }
}
