package ai.solsavia.code

/**
 * Stores the OAID first, so the callback, run off the main thread, sees the new value.
 */
internal class OaidResultHandler(private val callback: () -> Unit) : (String) -> Unit {
    override fun invoke(oaid: String) {
        OaidProvider.oaid = oaid
        OaidProvider.runOffMainThread(callback)
    }
}
