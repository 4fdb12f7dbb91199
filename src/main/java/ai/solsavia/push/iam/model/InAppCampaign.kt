/*
 * Holds a campaign's numeric id and an optional name that defaults to empty.
 */
package ai.solsavia.push.iam.model

data class InAppCampaign(
    val campaignId: Long,
    val campaignName: String? = ""
)
