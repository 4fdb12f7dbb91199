package ai.solsavia.code

/**
 * Declared as fun interface so a Kotlin lambda converts directly, e.g. IntCallback { v -> }.
 */
fun interface IntCallback {
    /**
     * Method with a parameter list of a single int.
     *
     * @param value the [Int] value
     */
    fun accept(value: Int)
}
