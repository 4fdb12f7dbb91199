/*
 * Holds one in-app message's content, display delay and enter and exit transitions, plus mutable
 * journey and trigger ids and counters.
 */
package ai.solsavia.code

internal data class InAppDetailEntity(
    val id: Long,
    val type: Int,
    val base: String,
    val html: String,
    val delay: Int,
    val anim: Animation,
    var journeyId: Long?,
    var journeySubId: Long?,
    var triggerId: Long?,
) {
    var retryCount = 0

    var displayCount = 0

    data class Animation(
        val animIn: TransitionType,
        val animOut: TransitionType
    )
}
