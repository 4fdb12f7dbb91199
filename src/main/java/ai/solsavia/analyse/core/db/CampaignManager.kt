/*
 * Static entry points that read and add campaign ids in the shared CampaignStore, holding the
 * store's lock for each call; all times are Unix seconds.
 */
package ai.solsavia.analyse.core.db

import ai.solsavia.common.log.logW

class CampaignManager {
    companion object {
        @JvmStatic
        fun getValidCampaigns(): List<Long> {
            val store = AnalyseDbManager.getInstance().campaignStore
            val ts = System.currentTimeMillis() / 1000
            // Locking on the store itself keeps reads and inserts from running at the same time.
            synchronized(store) {
                return store.getValidCampaigns(ts)
            }
        }

        @JvmStatic
        fun insert(campaignId: Long?, expireTimeSecond: Long?) {
            // Null or non-positive ids and expiry times are rejected with a warning.
            if (campaignId == null || campaignId <= 0 || expireTimeSecond == null || expireTimeSecond <= 0) {
                logW("CampaignManager Error inserting campaign: invalid campaignId: $campaignId")
                return
            }
            val currTs = System.currentTimeMillis() / 1000
            // An expiry equal to now is still accepted: at current time 1000, expiry 1000 passes
            // and 999 is rejected.
            if (expireTimeSecond < currTs) {
                logW("CampaignManager Error inserting campaign: campaign expired: $campaignId, " +
                        "expire time: $expireTimeSecond, curr time: $currTs")
                return
            }
            val store = AnalyseDbManager.getInstance().campaignStore
            synchronized(store) {
                store.insert(campaignId, expireTimeSecond)
            }
        }
    }
}
