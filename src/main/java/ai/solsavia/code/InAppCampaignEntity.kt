/*
 * Holds one in-app campaign's settings as immutable values, plus journeyId, journeySubId and
 * triggerId, which stay mutable and default to null.
 */
package ai.solsavia.code

import org.json.JSONArray

data class InAppCampaignEntity(
    val id: Long,
    val name: String?,
    val dCap: Int,
    val delay: Int,
    val iggd: Int, // ignore_global_delay 显示可以忽略全局时间限制
    val eid: String,
    val prio: Int,
    val fo: String?,
    val fs: JSONArray?,
    val rh: Int,
    val iggdnd: Int,
    var journeyId:Long?=null,
    var journeySubId:Long?=null,
    var triggerId:Long?=null
)
