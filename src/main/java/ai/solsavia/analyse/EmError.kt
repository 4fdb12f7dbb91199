/*
 * Wraps a nullable error code and message; the getters fall back to ERROR_INTERNAL and "unknown
 * error", and isAppDisabled is true only for code 403.
 */
package ai.solsavia.analyse

data class EmError(
    @JvmField val code: Int?,
    @JvmField val msg: String?
) {
    fun getCode(): Int = code ?: ERROR_INTERNAL

    fun getMsg(): String = msg ?: "unknown error"

    fun isAppDisabled(): Boolean {
        return code != null && code == APP_DISABLED
    }

    override fun toString(): String {
        return "{code=$code, msg=$msg}"
    }

    companion object {
        const val ERROR_NETWORK: Int = 1001
        const val ERROR_INTERNAL: Int = 1004
        const val APP_DISABLED: Int = 403
    }
}
