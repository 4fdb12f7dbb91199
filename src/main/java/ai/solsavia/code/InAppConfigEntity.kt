/*
 * Mutable holder for in-app message settings, where every field has a default and both collections
 * default to null.
 */
package ai.solsavia.code

data class InAppConfigEntity(
    var fromRemote: Boolean = false,
    var delay: Int = 0,
    var inAppOptOut: Set<String>? = null,
    var campaigns: Map<Long, InAppCampaignEntity>? = null
)
