package ai.solsavia.code

/** Small icon and accent colour of SDK notifications; null or 0 leaves the defaults. */
internal object NotificationConfig {
    val values = Values()

    class Values {
        var smallIcon: Int? = null
        var color: Int? = null
    }
}
