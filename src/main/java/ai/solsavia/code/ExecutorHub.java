/*
 * Holds shared threading objects for the process: a Handler on the main looper and one scheduled
 * thread pool, which the static block configures once when the class loads. A task the pool
 * rejects goes to handleRejected, which logs it and then passes it to rejectionPolicy.
 */
package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public final class ExecutorHub {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ErrorLogHolder errorLogger = new ErrorLogHolder();
    public static ScheduledThreadPoolExecutor scheduledExecutor;
    public static ThreadPoolExecutor.DiscardPolicy rejectionPolicy = new ThreadPoolExecutor.DiscardPolicy();

    static {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(5);
        executor.setKeepAliveTime(30, TimeUnit.SECONDS);
        executor.setMaximumPoolSize(100);
        executor.setRejectedExecutionHandler(ExecutorHub::handleRejected);

        scheduledExecutor = executor;
    }

    /**
     * DiscardPolicy drops the task without an error. rejectionPolicy is public and mutable; if it
     * is null, the task is only logged.
     */
    public static final void handleRejected(Runnable r, ThreadPoolExecutor exec) {
        DevLogKt.logW("Executor Rejected");
        if (rejectionPolicy != null) {
            rejectionPolicy.rejectedExecution(r, exec);
        }
    }

    public static final class ErrorLogHolder {

    }
}
