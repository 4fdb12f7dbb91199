/*
 * Singleton that owns the event database helper, an in-memory DataHandler, a worker for saving
 * events and the campaign store. Construction reads the flush size and interval from SPUtils and
 * starts the buffer's scheduled send at once. enqueue hands each event to the worker thread as a
 * Message unless init reported the app disabled.
 */
package ai.solsavia.analyse.core.db

import ai.solsavia.analyse.core.InitManager
import ai.solsavia.code.CampaignStore
import ai.solsavia.code.DataHandler
import ai.solsavia.code.MessageSaveWorker
import ai.solsavia.code.TrackingEvent
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.SPUtils

import android.os.Handler
import android.os.Message

class AnalyseDbManager {

    internal val dbHelper = EventDbHelper(ContextUtils.getApplication()!!)
    /**
     * dbAdapter returns the same object as dbHelper.
     */
    internal val dbAdapter get() = dbHelper
    val eventTable = EventDbHelper.EVENTS
    @JvmField
    internal val eventBuffer: DataHandler = DataHandler()
    private val handlerHolder: MessageSaveWorker = MessageSaveWorker()
    @JvmField
    var flushBulkSize = 0
    @JvmField
    var flushBulkInterval = 0L
    internal val campaignStore = CampaignStore()

    init {
        // Stored values of 0 or below fall back to 5 events and 5000 ms.
        flushBulkSize = SPUtils.getInt("flush_bulk_size", 0)
        if (flushBulkSize <= 0) {
            flushBulkSize = 5
        }
        flushBulkInterval = SPUtils.getInt("flush_bulk_interval", 0).toLong()
        if (flushBulkInterval <= 0) {
            flushBulkInterval = 5000
        }
        eventBuffer.scheduleSend(flushBulkInterval)
    }

    /**
     * 保存事件，交由工作线程处理
     * @param event 事件
     */
    fun enqueue(event: TrackingEvent) {
        val err = InitManager.getInstance().initError
        // Events are dropped, not queued, while the init error carries code 403.
        if (err != null && err.isAppDisabled()) {
            sLogW("${TAG}save event `${event.eventId}` return, ${err.msg}")
            return
        }
        val workerHandler: Handler? = handlerHolder.workerHandler
        // If the worker handler is not available yet, the event is dropped without a log.
        if (workerHandler != null) {
            val msg = Message.obtain()
            msg.what = 0
            msg.obj = event
            workerHandler.sendMessage(msg)
        }
    }

    companion object {
        const val TAG = "ʻ: "

        /**
         * The synchronized lazy creates one instance, which getInstance and instance both return.
         */
        private val instanceLazy: Lazy<AnalyseDbManager> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AnalyseDbManager()
        }

        @JvmStatic
        fun getInstance(): AnalyseDbManager = instanceLazy.value

        val instance: AnalyseDbManager
            @JvmName("instance") get() = instanceLazy.value
    }

}
