/*
 * Per-campaign counters: total shows, last show time and shows today.
 */
package ai.solsavia.code

data class InAppCampaignData(
    var campaignId: Long = 0,
    var showCount: Int = 0,    // 累计展示次数
    var lastShowTime: Long = 0L,  // 上次展示时间
    var dayShowCount: Int = 0  // 今日展示次数
)
