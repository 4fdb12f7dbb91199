package ai.solsavia.code

/**
 * Can be passed wherever a () -> Unit is expected. Invoking it only flushes
 * PendingCallbacks.flusher.
 */
object InAppReportAction : () -> Unit {
    override fun invoke() {
        PendingCallbacks.flusher.flush()
    }
}
