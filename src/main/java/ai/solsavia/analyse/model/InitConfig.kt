/*
 * Holds settings parsed from an init JSON response and interprets them. initFormat reads every
 * value with opt calls, so absent keys give 0, an empty string or null instead of errors. Only
 * text that cannot be parsed makes it return null. The getters apply defaults and bitmask tests to
 * those raw values. Cache type, SSID and auto-track events can also be set afterwards.
 */
package ai.solsavia.analyse.model

import ai.solsavia.analyse.EmAnalytics
import ai.solsavia.code.StringBuilderUtils
import ai.solsavia.code.ThrowableLogger
import android.text.TextUtils
import org.json.JSONObject

class InitConfig {
    @JvmField
    var fetchInterval = 0
    @JvmField
    var abTestInterval = 0
    @JvmField
    var ci = 0
    @JvmField
    var mn = 0
    @JvmField
    var debug = 0
    @JvmField
    var iamConfig:JSONObject? = null

    private var mSSID: String? = null

    private var autoTrackEvents: Long = 0

    @JvmField
    var quiet = 0
    @JvmField
    var idle = 0

    @JvmField
    var originalString: String? = null

    @JvmField
    var atkf = 0
    enum class CacheType {
        NO,
        LOCAL,
        REMOTE
    }
    private var cacheType = CacheType.NO

    /**
     * Values below 10, including the 0 a missing key gives, fall back to 600. For example, 5 gives
     * 600 and 30 gives 30. getFetchInterval applies the same rule.
     */
    fun getABFetchInterval(): Int = if (abTestInterval < 10) 600 else abTestInterval

    fun getAutoTrackEvents() = autoTrackEvents

    fun getFetchInterval(): Int = if (fetchInterval < 10) 600 else fetchInterval

    fun getSSID(): String? {
        // A null or empty SSID is normalised to "" and stored, so this getter never returns null.
        if (TextUtils.isEmpty(mSSID)) {
            mSSID = ""
        }
        return mSSID
    }

    fun isAutoTrack(eventMask: Int): Boolean {
        if (eventMask <= 0) return false
        if (autoTrackEvents <= 0) return false
        // True only when every bit of the mask is set in autoTrackEvents. With autoTrackEvents 6,
        // mask 2 gives 6 and 2 = 2, which is true, while mask 3 gives 2 rather than 3, which is
        // false. A zero or negative value on either side returns false.
        return autoTrackEvents and eventMask.toLong() == eventMask.toLong()
    }

    /**
     * Applies the same bitmask test to the type's value, and a null type counts as not tracked.
     */
    fun isAutoTrack(eventType: EmAnalytics.AutoTrackEventType?): Boolean {
        if (eventType == null || eventType.value() <= 0) return false
        if (autoTrackEvents <= 0) return false
        return autoTrackEvents and eventType.value().toLong() == eventType.value().toLong()
    }

    fun isAutoTrackByServer(): Boolean = atkf == 1

    fun isRemoteCache(): Boolean = cacheType == CacheType.REMOTE

    fun setAutoTrackEvents(autoTrackEvents: Long) {
        this.autoTrackEvents = autoTrackEvents
    }

    fun setCacheType(type: CacheType) {
        this.cacheType = type
    }

    fun setSSID(ssid: String?) {
        mSSID = ssid
    }

    companion object {
        @JvmStatic
        fun initFormat(initJson: String,abTestConfig: Boolean): InitConfig? {
            return try {
                val objectResponse = JSONObject(initJson)
                // Missing "d", "atk" or "atkf" keys read as 0, and a missing "ssid" reads as an
                // empty string.
                var debugInfo = objectResponse.optInt("d")
                var ssid = objectResponse.optString("ssid")
                var autoTrackEventsServer = objectResponse.optLong("atk")

                var idle = 0
                var quite = 0
                val sesc = objectResponse.optJSONObject("sesc")
                if (sesc != null) {
                    idle = sesc.optInt("idle")
                    quite = sesc.optInt("quiet")
                }
                var atkf = objectResponse.optInt("atkf")
                val initConfig = InitConfig()
                val fetchInterval = objectResponse.optInt("ci")
                // The nested "ab", "evc" and "sesc" objects are optional, and without them the
                // related fields keep their default of 0.
                val ab = objectResponse.optJSONObject("ab")
                if (ab != null) {
                    val abFetchInterval = ab.optInt("ci")
                    initConfig.abTestInterval = abFetchInterval
                }
                val evc = objectResponse.optJSONObject("evc")
                if (evc != null) {
                    val eventMinCount = evc.optInt("mn")
                    val eventInterval = evc.optInt("ci")
                    initConfig.mn = eventMinCount
                    initConfig.ci = eventInterval
                }
                initConfig.originalString = initJson
                initConfig.fetchInterval = fetchInterval
                initConfig.debug = debugInfo
                initConfig.setSSID(ssid)
                initConfig.setAutoTrackEvents(autoTrackEventsServer)
                initConfig.quiet = quite
                initConfig.idle = idle
                initConfig.atkf = atkf
                initConfig.iamConfig = objectResponse.optJSONObject("iam")
                return initConfig
            } catch (e: Throwable) {
                ThrowableLogger.logWarning(e, StringBuilderUtils.newBuilder("InitConfig initFormat error: "))
                null
            }
        }
    }
}
