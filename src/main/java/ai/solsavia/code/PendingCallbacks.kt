package ai.solsavia.code

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * 待执行回调队列，flush 调用次数达到 2 次后执行并清空缓存的回调
 */
class PendingCallbacks {
    companion object {
        /**
         * Callbacks queued here wait until the second flush has happened.
         */
        val pendingCallbacks: CopyOnWriteArrayList<() -> kotlin.Unit> by lazy { CopyOnWriteArrayList<() -> Unit>() }
        private val lock = Any()
        val invocationCount = AtomicInteger(0)

        fun flushPendingCallbacks() {
            synchronized(lock) {
                // The first flush only counts. Every later flush runs and removes each queued
                // callback while the lock is held.
                invocationCount.incrementAndGet()
                if (invocationCount.get() >= 2 && pendingCallbacks.isNotEmpty()) {
                    for (callback in pendingCallbacks) {
                        callback()
                        pendingCallbacks.remove(callback)
                    }
                }
            }
        }
    }
}
