/*
 * Forwards in-app message requests to a handler that the lazily created singleton loads once, by
 * reflection, in its constructor. If loading fails, the handler stays null and every later
 * showInAppIfPossible call does nothing.
 */
package ai.solsavia.analyse.core.iam

import ai.solsavia.common.log.logW
import ai.solsavia.push.iam.InAppMessageImpl
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

class InAppManager private constructor() : InAppHandler {
    companion object {
        @JvmStatic
        val instance: InAppManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { InAppManager() }
    }

    private var mInAppHandler: InAppHandler? = null

    private val isInAppModuleActive: Boolean
        get() = mInAppHandler != null

    init {
        loadInAppHandler()
    }

    private fun loadInAppHandler() {
        try {
            val handlerClass = InAppMessageImpl::class.java
            // A failed instantiation or cast throws into the catch below, which leaves
            // mInAppHandler null.
            mInAppHandler = handlerClass.newInstance() as InAppHandler
        } catch (e: Throwable) {
            e.printStackTrace()
            logW("InApp.InAppManager loadInAppHandler() : InApp Module not present ")
        }
    }

    override fun showInAppIfPossible(
        eventName: String?,
        properties: JSONObject?,
        metaInfo: JSONObject?
    ) {
        if (isInAppModuleActive) {
            mInAppHandler?.showInAppIfPossible(eventName, properties, metaInfo)
        }
    }
}
