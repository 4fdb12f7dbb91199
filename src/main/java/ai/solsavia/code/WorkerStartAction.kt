package ai.solsavia.code

/**
 * A no-argument action. Each call flushes the pending callbacks through the shared flusher.
 */
internal object WorkerStartAction : () -> Unit {
    override fun invoke() {
        PendingCallbacks.CallbackFlusher.flush(PendingCallbacks.flusher)
    }
}
