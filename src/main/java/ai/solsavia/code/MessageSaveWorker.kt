/*
 * Saves tracking events to the analytics database on one background handler thread, then decides
 * when the stored events get sent. The constructor starts the thread, so workerHandler is ready
 * right after construction. Callers post a message with what 0 and a TrackingEvent as obj. The
 * single looper handles messages one at a time, in the order they were posted.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.db.AnalyseDbManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logI
import ai.solsavia.common.log.logW
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils

internal class MessageSaveWorker {

    private val logPrefix: String = MessageSaveWorker::class.java.simpleName + ": "
    private val threadName: String = "saveMessageWorker"
    private var workerThread: HandlerThread? = null
    var workerHandler: Handler? = null

    init {
        startWorkerThread()
    }

    private fun startWorkerThread() {
        logD("${logPrefix}Starting save worker thread.")
        // A live thread is kept as it is, so its handler is not replaced.
        if (workerThread?.isAlive == true) return
        workerThread = HandlerThread(threadName).also {
            it.start()
            workerHandler = SaveHandler(it.looper)
        }
    }

    private inner class SaveHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // A message whose obj is not a TrackingEvent, or whose event gives null JSON,
                    // is dropped without a log.
                    val event = msg.obj as? TrackingEvent ?: return
                    val eventsJson = event.toJson() ?: return
                    val dbManager = AnalyseDbManager.getInstance()
                    // Writes go through the shared database helper one at a time.
                    val result: Int = synchronized(dbManager.dbHelper) {
                        dbManager.dbHelper.addData(eventsJson)
                    }
                    // A negative result from addData means the insert failed; any other value is
                    // treated as the count of stored events.
                    if (result < 0) {
                        logW("${logPrefix}Saving data to database failed.")
                    } else {
                        logD("${logPrefix}Data enqueued:" + eventsJson.toString(4))
                        logD("${logPrefix}Data count: ${result}")
                    }
                    // Flush at once for listed events or a full batch, otherwise schedule a delayed flush.
                    val eventName = event.eventId
                    if (!TextUtils.isEmpty(eventName) && SendStrategyConfig.flushEventNames.contains(eventName)) {
                        logI("${AnalyseDbManager.TAG}checkSendStrategy flush event `$eventName`")
                    } else if (result < dbManager.flushBulkSize) {
                        dbManager.eventBuffer.scheduleSend(dbManager.flushBulkInterval)
                        return
                    }
                    dbManager.eventBuffer.requestSend()
                }
            }
        }
    }
}
