package ai.solsavia.code

/**
 * Can be passed wherever a () -> Unit is expected. Invoking it only flushes
 * PendingCallbacks.
 */
object InAppReportAction : () -> Unit {
    override fun invoke() {
        PendingCallbacks.flushPendingCallbacks()
    }
}
