package ai.solsavia.code

/** Events that are uploaded at once instead of waiting for a full batch or the interval. */
internal object SendStrategyConfig {
    val flushEventNames: Collection<String> get() = PresetEvents.lifecycleEvents
}
