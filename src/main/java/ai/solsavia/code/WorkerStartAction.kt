package ai.solsavia.code

/**
 * A no-argument action. Each call flushes the pending callbacks through PendingCallbacks.
 */
internal object WorkerStartAction : () -> Unit {
    override fun invoke() {
        PendingCallbacks.flushPendingCallbacks()
    }
}
