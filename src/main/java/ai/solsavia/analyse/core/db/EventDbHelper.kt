package ai.solsavia.analyse.core.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * The local SQLite store: events waiting for upload (in insertion order) and the campaign ids
 * kept for #push_cids.
 */
internal class EventDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, 1) {

    companion object {
        const val DB_NAME = "em_analytics.db"
        const val EVENTS = "events"
        const val CAMPAIGNS = "campaigns"
        /** At most this many events go in one upload. */
        const val BATCH_LIMIT = 50
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $EVENTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, created_at INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE $CAMPAIGNS (campaign_id INTEGER PRIMARY KEY, expire_time INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** Stores one event; returns the number of stored events, or -1 when the write failed. */
    fun addData(json: JSONObject): Int = try {
        val values = ContentValues()
        values.put("data", json.toString())
        values.put("created_at", System.currentTimeMillis())
        if (writableDatabase.insert(EVENTS, null, values) < 0) -1 else count(EVENTS)
    } catch (e: Exception) {
        -1
    }

    /** The oldest batch: [id of its last row, JSON array text of its events]; null when empty. */
    fun peekEvents(table: String): Array<String>? {
        readableDatabase.rawQuery("SELECT _id, data FROM $table ORDER BY _id LIMIT ?", arrayOf(BATCH_LIMIT.toString())).use { c ->
            if (!c.moveToFirst()) return null
            val events = JSONArray()
            var lastId = ""
            do {
                lastId = c.getLong(0).toString()
                try {
                    events.put(JSONObject(c.getString(1)))
                } catch (e: Exception) {
                    // a row that is no JSON object is dropped with its batch
                }
            } while (c.moveToNext())
            return arrayOf(lastId, events.toString())
        }
    }

    /** Deletes the events up to the given id; returns the number left. */
    fun deleteEvents(lastId: String): Int {
        writableDatabase.delete(EVENTS, "_id <= ?", arrayOf(lastId))
        return count(EVENTS)
    }

    fun count(table: String): Int = readableDatabase.rawQuery("SELECT COUNT(*) FROM $table", null).use { c ->
        if (c.moveToFirst()) c.getInt(0) else 0
    }
}
