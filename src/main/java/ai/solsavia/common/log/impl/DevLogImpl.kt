package ai.solsavia.common.log.impl

import ai.solsavia.common.log.logD as devLogD
import ai.solsavia.common.log.logW as devLogW

/** Object form of the dev log functions of DevLog.kt. */
internal object DevLogImpl {
    fun logD(message: String) = devLogD(message)
    fun logW(message: String?) = devLogW(message.toString())
}
