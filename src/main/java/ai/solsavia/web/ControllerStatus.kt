package ai.solsavia.web

/** State of a web controller. */
enum class ControllerStatus {
    INVISIBLE,
    RESUME,
    PAUSE,
    DESTROY
}
