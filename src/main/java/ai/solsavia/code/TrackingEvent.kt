/*
 * Builds the JSON for a tracked event. The object is either the prebuilt one or a new one made
 * from the event ID, the props and the creation timestamp, with the current user ID added as
 * "cdid" when set.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.SDKConfiguration
import android.text.TextUtils
import org.json.JSONObject

class TrackingEvent constructor(
    /**
     * 预构建的事件JSON
     */
    private val prebuiltJson: JSONObject?,
    /**
     * 事件ID
     */
    @JvmField var eventId: String?,
    /**
     * 事件属性
     */
    @JvmField var props: JSONObject?
) {
    /**
     * This creates an event with no prebuilt JSON and no props.
     */
    constructor(eid: String?) : this(null, eid, null)

    /**
     * 事件创建时的时间戳
     */
    var timestamp: Long = System.currentTimeMillis()

    /**
     * 构建事件JSON
     *
     * @return 事件JSONObject，生成失败时为null
     */
    fun toJson(): JSONObject? {
        return try {
            val customId = SDKConfiguration.getUserId()
            // The prebuilt object itself gets "cdid" and is returned as is, so eventId, props and
            // timestamp are not applied.
            if (null != this.prebuiltJson) {
                if (!TextUtils.isEmpty(customId)) {
                    this.prebuiltJson.put("cdid", customId)
                }
                return this.prebuiltJson
            }

            val event = JSONObject()
            event.put("ts", this.timestamp)
            event.put("eid", this.eventId)
            if (!TextUtils.isEmpty(customId)) {
                event.put("cdid", customId)
            }
            // Null or empty props are left out, e.g. props {} adds no "props" key.
            if (null != this.props && this.props!!.length() > 0) {
                event.put("props", this.props)
            }

            event
        } catch (e: Throwable) {
            // Any failure while building yields null instead of throwing.
            null
        }
    }
}
