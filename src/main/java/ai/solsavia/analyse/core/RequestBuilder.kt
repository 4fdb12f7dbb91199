/*
 * Builds the shared JSON request body and sends gzip-compressed POSTs for SDK init, A/B config and
 * event upload. buildBaseRequestFields gathers session, device, ad-ID and user fields, adding
 * optional keys only when they have a value; init and getABConfig then overwrite its appk with
 * their own argument. track posts a body that is already built and turns the HTTP status into a
 * true or false result. On a 2xx, handleEventResponse passes the returned ssid to AnalyseManager,
 * and buildBaseRequestFields reads it back on later requests. Every request carries the same two
 * headers.
 */
package ai.solsavia.analyse.core

import ai.solsavia.code.AppIntentUtils
import ai.solsavia.code.SessionManager
import ai.solsavia.common.DeviceIdsManager
import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.log.sLogI
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.AppUtils
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.DeviceUtils
import ai.solsavia.common.utils.Gzip
import ai.solsavia.common.utils.http.BaseRequest
import ai.solsavia.common.utils.http.HttpResponse

import android.os.Build
import android.os.SystemClock
import android.text.TextUtils

import java.net.URLEncoder
import java.util.UUID

import org.json.JSONObject

object RequestBuilder {

    private const val TAG = "RequestBuilder: "

    /**
     * 基础参数构建
     * @return 基础参数 jsonObject
     */
    @JvmStatic
    fun buildBaseRequestFields(): JSONObject {
        val context = ContextUtils.getApplication()

        // appk here comes from SDKConfiguration; callers that pass their own key replace it
        // afterwards with put.
        val jsonObject = BaseRequest.baseRequestFields()
        jsonObject.put("appk", SDKConfiguration.getSdkKey())  // APPKEY
        jsonObject.put("rid", DeviceUtils.createReqId())
        val sessionManager = SessionManager.getInstance()
        var sessionId = sessionManager.sessionId
        // The session id is created on the first request that finds none and is stored back in
        // SessionManager, so later requests reuse it; the start time is recorded only if the app
        // is in the foreground at that moment.
        if (sessionId.isNullOrEmpty()) {
            sessionId = UUID.randomUUID().toString()
            sessionManager.sessionId = sessionId
            if (LifecycleManager.isAppForeground()) {
                sessionManager.sessionStartTime = SystemClock.elapsedRealtime()
            }
        }
        jsonObject.put("session", sessionId)  // Session ID

        val sco = getOrientation()
        // An orientation of 0 means unknown, so the sco key is left out rather than sent as 0.
        if (sco != 0) {
            jsonObject.put("sco", sco)
        }
        jsonObject.put("dtype", DeviceUtils.getDeviceType())

        // 获取 gaid
        val gaid = DeviceIdsManager.getGaid(context)
        // gaid is sent only when it is non-empty and differs from the fixed id compared here.
        if (!TextUtils.isEmpty(gaid) && gaid != "00000000-0000-0000-0000-000000000000") {
            jsonObject.put("gaid", gaid)
        }

        // 广告跟踪
        if (!DeviceIdsManager.isLimitAdTrackingEnabled(context)) {
            jsonObject.put("adtk", 1)
        }

        if (AppIntentUtils.intentHelper.isNotificationEnabled()) {
            jsonObject.put("ntf", 1)
        }
        // context must be non-null here; the !! throws a NullPointerException otherwise.
        if (AppUtils.isApkInstalled(context!!, "com.android.vending")) {
            jsonObject.put("gp", 1)
        }

        val bps = AnalyseManager.getInstance().superProperties

        if (bps != null) {
            jsonObject.put("bps", bps) // 预制属性
        }

        // ssid is the value AnalyseManager last received through updateId from an event response.
        val ssid = AnalyseManager.getInstance().ssid
        if (!TextUtils.isEmpty(ssid)) {
            jsonObject.put("ssid", ssid)
        }

        var osVersion = Build.VERSION.RELEASE
        // On HarmonyOS its own version string replaces Build.VERSION.RELEASE; osv is omitted if
        // the chosen value is empty.
        if (DeviceUtils.isHarmonyOS()) {
            osVersion = DeviceUtils.harmonyOSVersion
        }
        if (!TextUtils.isEmpty(osVersion)) {
            jsonObject.put("osv", osVersion)
        }

        val cdid = SDKConfiguration.getUserId()
        if (!TextUtils.isEmpty(cdid)) {
            jsonObject.put("cdid", cdid) // 自定义用户ID
        }
        return jsonObject
    }

    /**
     * 获取手机方向
     * @return 手机方向：0 未知，1 为 0°/180°，2 为 90°/270°
     */
    @JvmStatic
    fun getOrientation(): Int {
        // For example, orientation 180 gives 1 and 270 gives 2, while 45, a null detector or one
        // not yet ready gives 0.
        var sco: Int = 0
        if (AnalyseManager.getInstance().orientationDetector != null && AnalyseManager.getInstance().orientationDetector.orientationReady) {
            when (AnalyseManager.getInstance().orientationDetector.orientation) {
                0, 180 -> sco = 1
                90, 270 -> sco = 2
                else -> {}
            }
        }
        return sco
    }

    /**
     * 获取 AB 测试配置
     * @param appKey appkey
     * @return [HttpResponse]
     */
    @JvmStatic
    fun getABConfig(appKey: String): HttpResponse? {
        // The base fields are rebuilt on each call and appk is overwritten; the user id is
        // URL-encoded into the query, where a null id becomes the text "null".
        val body = buildBaseRequestFields()
        body.put("appk", appKey)
        return BaseRequest.postWithException(
            "${SDKConfiguration.getABUrl()}?cdid=${URLEncoder.encode("${SDKConfiguration.getUserId()}", "UTF-8")}",
            headers,
            Gzip.inGzip(body.toString().toByteArray())
        )
    }

    /**
     * A new map is built on each access, so a caller that changes it does not affect other
     * requests.
     */
    @JvmStatic
    val headers: Map<String, String>
        get() {
            val headers: MutableMap<String, String> = HashMap()
            headers["Content-Type"] = "application/json"
            headers["Content-Encoding"] = "gzip"
            return headers
        }

    private fun handleEventResponse(response: HttpResponse?) {
        if (response == null) return
        try {
            val responseBody = response.getResponse()
            if (responseBody == null || responseBody.isEmpty()) {
                sLogW("${TAG}track event response body: ${response.getMsg()}")
                return
            }
            // Gzip is detected from the body bytes themselves, and plain bodies are decoded as
            // they are.
            val jsonString =
                if (Gzip.isGzip(responseBody)) String(Gzip.unGzip(responseBody)) else String(
                    responseBody
                )
            // Text of two characters or fewer, such as {}, cannot hold an ssid and is skipped
            // before parsing.
            if (TextUtils.isEmpty(jsonString) || jsonString.length <= 2) return
            sLogW("track event response body: $jsonString")
            val jsonObject = JSONObject(jsonString)
            // optString yields an empty string when ssid is missing, and that value is still
            // passed to updateId.
            val ssid = jsonObject.optString("ssid")

            AnalyseManager.getInstance().updateId(ssid)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化
     * @param appKey appkey
     * @return [HttpResponse]
     */
    @JvmStatic
    fun init(appKey: String): HttpResponse? {
        // Same body as getABConfig, but posted to the init URL with no query string.
        val body = buildBaseRequestFields()
        body.put("appk", appKey)
        return BaseRequest.postWithException(
            SDKConfiguration.getInitUrl(),
            headers,
            Gzip.inGzip(body.toString().toByteArray())
        )
    }

    /**
     * 消息上报
     * @param body 消息体
     * @return 是否上报成功
     */
    @JvmStatic
    fun track(body: JSONObject?): Boolean {
        // A null or empty body is rejected without any network call.
        if (body == null || body.length() == 0) {
            sLogI("${TAG}track event failed: body is empty")
            return false
        }
        try {
            val response: HttpResponse? = BaseRequest.postWithException(
                SDKConfiguration.getEventUrl(), headers, Gzip.inGzip(body.toString().toByteArray())
            )
            if (response == null) {
                sLogI("${TAG}track event error: response is empty")
                return false
            }
            val responseCode = response.code
            sLogI("${TAG}track event response code: $responseCode")
            // Only a 2xx response has its body parsed for ssid. A 5xx or a thrown error returns
            // false, so the batch is kept and sent again; a batch refused with a 4xx is not.
            when {
                responseCode in 200..299 -> {
                    handleEventResponse(response)
                }
                responseCode >= 500 -> return false
            }

            // Every status not matched above returns true: for example, 404 or 302 give true and
            // 503 gives false.
            return true
        } catch (e: Throwable) {
            sLogW("${TAG}track event error, Exception occurred while sending message to Server: ${e.message}")
            return false
        }
    }
}
