package ai.solsavia.code

/**
 * Holds a fixed width and height plus mutable float X and Y offsets.
 */
internal class Metrics(val width: Int, val height: Int) {
    var offsetX = 0f
    var offsetY = 0f
}
