package ai.solsavia.code

import ai.solsavia.analyse.core.db.AnalyseDbManager
import ai.solsavia.analyse.core.db.EventDbHelper
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * Push / in-app campaign ids with their expiry (epoch seconds), kept in the SDK's SQLite store;
 * ids not yet expired go with every event as #push_cids.
 */
internal class CampaignStore {

    private val db: SQLiteDatabase get() = AnalyseDbManager.getInstance().dbHelper.writableDatabase

    /** Keeps the id until expireSec; the ids already expired are deleted here, not on every event's read. */
    fun insert(campaignId: Long, expireSec: Long) {
        db.delete(EventDbHelper.CAMPAIGNS, "expire_time < ?", arrayOf((System.currentTimeMillis() / 1000).toString()))
        val values = ContentValues()
        values.put("campaign_id", campaignId)
        values.put("expire_time", expireSec)
        db.insertWithOnConflict(EventDbHelper.CAMPAIGNS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Ids whose expiry is not before nowSec. */
    fun getValidCampaigns(nowSec: Long): List<Long> {
        val ids = ArrayList<Long>()
        db.rawQuery("SELECT campaign_id FROM ${EventDbHelper.CAMPAIGNS} WHERE expire_time >= ? ORDER BY campaign_id",
            arrayOf(nowSec.toString())).use { c ->
            while (c.moveToNext()) ids.add(c.getLong(0))
        }
        return ids
    }
}
