/*
 * Uploads stored analytics events on a dedicated HandlerThread. requestSend posts an immediate
 * send and scheduleSend a delayed one. Both do nothing when the SDK key is empty or a matching
 * message is already queued. The worker reads a batch from the event table, reports it and deletes
 * it once it is accepted, repeating until nothing is left. While a send runs, a queued
 * MESSAGE_SEND message serves as a busy marker that the request methods check under lock, and each
 * delayed send schedules the next one, so uploads repeat periodically.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.SDKConfiguration
import ai.solsavia.analyse.core.db.AnalyseDbManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import org.json.JSONArray
import org.json.JSONException

internal class DataHandler {
    private var workerThread: HandlerThread? = null
    private var handler: Handler? = null
    private val logTag = TagUtils.buildTag(DataHandler::class.java, StringBuilder(), ": ")
    private val workerName = "sendMessageWorker"
    /**
     * Guards each check-then-post on the handler queue so that callers and the worker see a
     * consistent set of pending messages.
     */
    private val lock: Any = Any()
    /**
     * handleMessage never acts on this value; it is only posted and removed, so
     * hasMessages(MESSAGE_SEND) tells whether a send is running.
     */
    private val MESSAGE_SEND = 1
    private val MESSAGE_DELAYED_SEND = 2

    init {
        startWorkerThread()
    }

    private inner class WorkerHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 0: an immediate send was requested
            if (msg.what == 0) {
                reportEventWithLock()
            }
            else if (msg.what == MESSAGE_DELAYED_SEND) {
                synchronized(lock) {
                    // Collapses any other pending delayed sends into this run.
                    this@WorkerHandler.removeMessages(MESSAGE_DELAYED_SEND)
                }
                reportEventWithLock()
                synchronized(lock) {
                    // Re-arms the periodic upload, using flushBulkInterval as the delay.
                    scheduleSend(AnalyseDbManager.instance.flushBulkInterval)
                }
            }
        }

        private fun reportEventWithLock() {
            synchronized(lock) {
                // The worker is busy inside this method, so this message stays queued until it is
                // removed below; pending immediate requests are dropped because this run covers
                // them.
                val msg = Message.obtain()
                msg.what = MESSAGE_SEND
                handler?.sendMessage(msg)
                removeMessages(0)
            }

            kotlin.runCatching {
                sendEventData()

            }.onFailure {
                logW("${logTag}Sending data to server failed due to unexpected exception: ${it.message}")
                it.printStackTrace()
            }

            synchronized(lock) {
                removeMessages(MESSAGE_SEND)
            }
        }
    }


    private fun startWorkerThread() {
        logD("${logTag}Starting send worker thread.")
        if (workerThread?.isAlive == true) return

        workerThread = HandlerThread(workerName).apply {
            start()
            handler = WorkerHandler(looper)
        }
    }

    private fun sendEventData() {
        logD("$logTag start send event data")

        do {
            val dbManager = AnalyseDbManager.instance
            val queue = synchronized(dbManager.dbAdapter) {
                dbManager.dbAdapter.peekEvents(dbManager.eventTable)
            }
            // A null result means no events are stored and ends the loop.
            if (queue == null) break

            var left = 0
            val target = queue[0]
            val events = queue[1]

            var sent = false
            val error = runCatching {
                val data = JSONArray(events)
                sent = EventTracker.SingletonHolder.INSTANCE.reportEvents(data)
                null

            }.getOrElse { it }

            val errorMsg = if(error == null) null
            else {
                // A JSONException treats the batch as sent, so unparseable rows are deleted rather
                // than retried forever; any other error leaves them for a later run.
                sent = error is JSONException
                if (sent) "Cannot post message due to JSONException, the data will be deleted"
                else "Cannot post message to Server due to ${error.message}"
            }

            if (!errorMsg.isNullOrEmpty()) logW("$logTag $errorMsg")

            if (sent){
                val manager = AnalyseDbManager.instance
                synchronized(manager.dbAdapter) {
                    // A positive count fetches another batch; a failed send leaves left at 0,
                    // which ends the loop until the next request.
                    left = manager.dbAdapter.deleteEvents(target)
                }
                logD("$logTag Events flushed. [left = $left]")
            }

        } while (left > 0)
    }

    fun requestSend() {
        if (!isSdkKeyValid()) return
        handler?.let {
            synchronized(lock) {
                if (!it.hasMessages(MESSAGE_SEND)) {
                    val msg = Message.obtain()
                    msg.what = 0
                    it.sendMessage(msg)
                }
            }
        }
    }

    fun scheduleSend(delay: Long) {
        kotlin.runCatching {
            if (!isSdkKeyValid()) return
            handler?.let {
                synchronized(lock) {
                    if (!it.hasMessages(MESSAGE_DELAYED_SEND)
                        && !it.hasMessages(0)
                        && !it.hasMessages(MESSAGE_SEND)) {

                        val msg = Message.obtain()
                        msg.what = MESSAGE_DELAYED_SEND
                        it.sendMessageDelayed(msg, delay)
                    }
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    private fun isSdkKeyValid(): Boolean {
        val key = SDKConfiguration.getSdkKey()
        if (key.isNullOrEmpty()) {
            logD("DataHandler report events blocked: AppKey is empty")
            return false
        }
        return true
    }
}
