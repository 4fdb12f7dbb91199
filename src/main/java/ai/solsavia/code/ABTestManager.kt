/*
 * Fetches A/B test configuration for the current SDK key, caches it in SharedPreferences, serves
 * per-key values and records which variants callers have been shown. A fetch goes through
 * fetchConfig, which decodes and parses the response and passes it to updateExposed. updateExposed
 * stores the config, prunes the stored exposure lists to entries still in the new config, and
 * notifies listeners on the UI thread. getValue reads the in-memory config, adds the item's vid
 * and abid to the exposure lists and tracks an exposure event. Id changes from AnalyseManager
 * start a one-off refresh, while fetchConfig with scheduleRefetch true keeps polling.
 */
package ai.solsavia.code

import ai.solsavia.analyse.ABTestListener
import ai.solsavia.analyse.EmError
import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.analyse.core.InitManager
import ai.solsavia.analyse.core.RequestBuilder
import ai.solsavia.analyse.core.SDKConfiguration
import ai.solsavia.analyse.model.ABTestConfig
import ai.solsavia.common.OnIdChangeListener
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.Gzip
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Single shared instance; the synchronized lazy delegate makes the init block run at most once.
 */
class ABTestManager private constructor() : OnIdChangeListener {

    companion object {
        @JvmStatic
        val instance: ABTestManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ABTestManager() }
    }

    /**
     * Volatile so that a config swapped in by saveConfig on a background fetch is seen by getValue
     * on other threads; stays null until a cached or fetched config exists.
     */
    @Volatile
    private var config: ABTestConfig? = null
    /**
     * Null when ContextUtils has no application; then every read returns null and every save is
     * skipped.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Copy-on-write so notifyListeners can iterate on the UI thread while other threads add or
     * remove listeners.
     */
    @JvmField
    val listeners = CopyOnWriteArrayList<ABTestListener>()

    init {
        // Must be assigned before loadCachedConfig on the next line, which reads from these
        // preferences.
        preferences = ContextUtils.getApplication()?.getSharedPreferences("em_sp_custom", Context.MODE_PRIVATE)
        config = loadCachedConfig()
        // From here on, each id change calls onIdChange, which starts refreshConfig.
        AnalyseManager.getInstance().addOnIdChangeListener(this)
    }

    /**
     * Appends abId to the comma-separated list under "ab_exposed_ids" unless an identical entry is
     * already present; stored "a,b" plus "b" stays "a,b", and plus "c" becomes "a,b,c".
     * Synchronized on the instance so this read-modify-write cannot interleave with the pruning in
     * updateExposed.
     */
    @Synchronized
    private fun addExposedId(abId: String?) {
        try {
            logD("ABTest addExposedABId: $abId")
            if (abId.isNullOrEmpty()) {
                return
            }
            var ids = abId
            val oldIds = getExposedIds()
            if (!oldIds.isNullOrEmpty()) {
                val array = oldIds.split(",")
                for (vid in array) {
                    if (!TextUtils.isEmpty(vid) && vid == ids) {
                        logD("ABTest addExposedABId already added: $oldIds")
                        return
                    }
                }
                ids = "$oldIds,$ids"
            }
            saveExposedIds(ids)
        } catch (e: Throwable) {
            logW("ABTest addExposedVid error: $e")
        }
    }

    /**
     * Same append-once rule as addExposedId, applied to the vid list under "ab_exposed_versions".
     */
    @Synchronized
    private fun addExposedVersion(vid: String?) {
        try {
            logD("ABTest addExposedVid: $vid")
            if (vid.isNullOrEmpty()) {
                return
            }
            var versions = vid
            val oldVids = getExposedVersions()
            if (!oldVids.isNullOrEmpty()) {
                val array = oldVids.split(",")
                for (vid in array) {
                    if (!TextUtils.isEmpty(vid) && vid == versions) {
                        logD("ABTest addExposedVid already added: $oldVids")
                        return
                    }
                }
                versions = "$oldVids,$versions"
            }
            saveExposedVersions(versions)
        } catch (e: Throwable) {
            logW("ABTest addExposedVid error: $e")
        }
    }

    /**
     * Stores the config before pruning, so getValue sees the new values at once, and posts the
     * listener notification last.
     */
    private fun updateExposed(config: ABTestConfig) {
        logD("ABTest getConfig success: ${config.abConfig}")
        saveConfig(config)
        val abConfig = config.abConfig
        synchronized(this) {
            logD("ABTest updateExposedVidConfig abConfig: $abConfig")
            // A config without abConfig holds no experiments, so both exposure lists are cleared.
            if (abConfig == null) {
                saveExposedVersions("")
                saveExposedIds("")
            } else {
                val oldVid = getExposedVersions()
                if (oldVid != null) {
                    val oldId = getExposedIds()
                    if (oldId != null) {
                        logD("ABTest updateExposedVidConfig old abVersion: $oldVid, old abIds $oldId")
                        // When the stored vid list is empty, nothing is pruned, and the id list is
                        // left as it is even if it has entries.
                        if (oldVid.isNotEmpty()) {
                            try {
                                val oldVidSet = parseIdSet(oldVid)
                                val oldIdSet = parseIdSet(oldId)

                                val newVids = hashSetOf<String>()
                                val newAbIds = hashSetOf<String>()

                                // Collects every vid and abid in the new config; an entry whose
                                // value is not a JSON object throws JSONException and only that
                                // entry is skipped.
                                abConfig.keys().forEach {
                                    val key = it as? String
                                    if (!key.isNullOrEmpty() && it is String && !key.isNullOrEmpty()) {
                                        try {
                                            val item = abConfig.getJSONObject(key)
                                            val vid = item.optString("vid")
                                            if (!vid.isNullOrEmpty()) {
                                                newVids.add(vid)
                                            }

                                            val abId = item.optString("abid")
                                            if (!abId.isNullOrEmpty()) {
                                                newAbIds.add(abId)
                                            }
                                        } catch (e: JSONException) {
                                            logW("ABTest updateExposedVidConfig error: $e")
                                        }
                                    }
                                }

                                // Keep only the exposed entries that are still present in the new config
                                oldVidSet.retainAll(newVids)
                                // With exposed "v1,v2" and a new config holding vids v2 and v3,
                                // this saves "v2". Hash sets are used, so the saved order may
                                // differ from the stored order.
                                saveExposedVersions(joinIds(oldVidSet))

                                oldIdSet.retainAll(newAbIds)
                                saveExposedIds(joinIds(oldIdSet))
                            } catch (e: Throwable) {
                                logW("ABTest updateExposedVidConfig error: $e")
                            }
                        }
                    }
                }
            }
        }
        onGetABConfig(config.abConfig)
    }

    /**
     * Joins with commas and no trailing separator; an empty set gives "".
     */
    private fun joinIds(set: Set<String>): String {
        val sb = StringBuilder()
        val iterator = set.iterator()
        while (iterator.hasNext()) {
            sb.append(iterator.next())
            if (iterator.hasNext()) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    /**
     * Returns null when there are no preferences, nothing is stored, the stored string is "", or
     * parsing throws.
     */
    private fun loadCachedConfig(): ABTestConfig? {
        var abConfig: ABTestConfig? = null
        try {
            var str: String? = null
            preferences?.let {
                str = it.getString("ab_test_config", "")
            }
            if (!str.isNullOrEmpty()) {
                abConfig = ABTestConfig.initAbConfig(str!!)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return abConfig
    }

    /**
     * Updates the in-memory config as well as the cache. A null config or null abConfig is stored
     * as "", which loadCachedConfig treats as nothing cached.
     */
    private fun saveConfig(config: ABTestConfig?) {
        this.config = config
        val abConfig = config?.abConfig
        if (abConfig == null) {
            preferences?.edit()?.putString("ab_test_config", "")?.apply()
        } else {
            preferences?.edit()?.putString("ab_test_config", abConfig.toString())?.apply()
        }
    }

    /**
     * apply writes to disk asynchronously, but the in-memory preferences change at once, so a
     * following getExposedVersions already sees the new value.
     */
    private fun saveExposedVersions(vids: String?) {
        preferences?.edit()?.putString("ab_exposed_versions", vids)?.apply()
    }

    private fun saveExposedIds(abIds: String?) {
        preferences?.edit()?.putString("ab_exposed_ids", abIds)?.apply()
    }

    /**
     * Returns "" when nothing is stored, and null only when there are no preferences.
     */
    fun getExposedVersions(): String? {
        return preferences?.getString("ab_exposed_versions", "")
    }

    fun getExposedIds(): String? {
        return preferences?.getString("ab_exposed_ids", "")
    }

    /**
     * Splits on commas and drops empty pieces, so "a,,b" gives {a, b} and "" gives an empty set.
     */
    private fun parseIdSet(ids: String): MutableSet<String> {
        val oldVids = hashSetOf<String>()
        if (TextUtils.isEmpty(ids)) {
            return oldVids
        }

        val oldIdArray = ids.split(",")
        if (oldIdArray.isEmpty()) {
            return oldVids
        }
        oldIdArray.forEach {
            if (!TextUtils.isEmpty(it)) {
                oldVids.add(it)
            }
        }

        return oldVids
    }

    // interface 接口
    fun <T> getValue(key: String, defaultValue: T?, type: Class<T>?): T? {
        // Returns defaultValue when no config is loaded, the key is missing or maps to an empty
        // object, or anything throws (a loaded config whose abConfig is null also ends in the
        // catch). A found item counts as an exposure on every call: its vid and abid enter the
        // lists once, but the "#abtest_exposure" event is tracked each time.
        try {
            logD("ABTest getABTestValue key: $key, defaultValue: $defaultValue")
            val config = this.config
            if (config == null) {
                return defaultValue
            }
            val abConfig = config.abConfig
            logD("ABTest getABTestValue abConfig: $abConfig")
            val item = abConfig!!.optJSONObject(key)
            if (item == null || item.length() <= 0) {
                return defaultValue
            }

            val vid = item.optString("vid")
            addExposedVersion(vid)
            val abId = item.optString("abid")
            addExposedId(abId)
            val properties = JSONObject()
            properties.put("#ab_vid", vid)
            properties.put("#ab_id", abId)
            AnalyseManager.getInstance().trackInternal("#abtest_exposure", properties)
            // An explicit JSON null under "val" returns null, not defaultValue.
            if (item.isNull("val")) {
                return null
            }

            // org.json's optString, optInt, optBoolean, optLong and optDouble return "", 0, false
            // or NaN instead of null, so defaultValue is only used in the JSONObject, JSONArray
            // and untyped branches. For example, "val": "x" read as Int gives 0.
            if (type != null) {
                if (type == String::class.java) {
                    return item.optString("val").orDefault(defaultValue)
                } else if (type == Int::class.java || type == Integer::class.java) {
                    return item.optInt("val").orDefault(defaultValue)
                } else if (type == Boolean::class.java || type == java.lang.Boolean::class.java) {
                    return item.optBoolean("val").orDefault(defaultValue)
                } else if (type == Long::class.java || type == java.lang.Long::class.java) {
                    return item.optLong("val").orDefault(defaultValue)
                } else if (type == Double::class.java || type == java.lang.Double::class.java) {
                    return item.optDouble("val").orDefault(defaultValue)
                } else if (type == Float::class.java || type == java.lang.Float::class.java) {
                    return item.optDouble("val").toFloat().orDefault(defaultValue)
                } else if (type == JSONObject::class.java) {
                    return item.optJSONObject("val").orDefault(defaultValue)
                } else if (type == JSONArray::class.java) {
                    return item.optJSONArray("val").orDefault(defaultValue)
                } else {
                    item.opt("val")
                }
            }
            // Reached for a null type or any type not listed above; returns the raw value cast to
            // T without a check.
            return item.opt("val").orDefault(defaultValue)
        } catch (e: Throwable) {
            logW("ABTest getABTestValue failed: $e")
        }
        return defaultValue
    }

    /**
     * One fetch on a background executor, with no further polling; nothing happens when no SDK key
     * is configured.
     */
    fun refreshConfig() {
        val l: (key: String) -> Unit = {
            fetchConfig(it, false)
        }
        val sdkKey = SDKConfiguration.getSdkKey()
        sdkKey?.let {
            ExecutorUtils.execute({
                l(it)
            })
        }
    }

    /**
     * Stops polling once the init error reports the app as disabled. Otherwise it waits the init
     * config's fetch interval, or 600 seconds when there is no init config, then fetches again
     * with rescheduling on, so polling continues.
     */
    private fun scheduleRefetch(key: String) {
        val configException = InitManager.getInstance().initError
        if (configException?.isAppDisabled() == true) {
            logD("ABTest stop ReGetConfig: $key")
            return
        }

        logD("ABTest start ReGetConfig: $key")
        val initConfig = InitManager.getInstance().getInitConfig()
        val interval = initConfig?.getABFetchInterval() ?: 10 * 60
        logD("ABTest start ReGetConfig Delay: $interval seconds")
        ExecutorUtils.schedule({
            fetchConfig(key, true)
        }, interval.toLong(), TimeUnit.SECONDS)
    }

    /**
     * Performs the request on the calling thread; within this class it is only called from
     * executor tasks.
     */
    fun fetchConfig(sdkKey: String, scheduleRefetch: Boolean) {
        try {
            val response = RequestBuilder.getABConfig(sdkKey)
            if (response == null) {
                onConfigError(EmError(1004, "response is empty"), -1)
                return
            }

            val code = response.code
            // A response without a body is reported with its status code; onConfigError clears the
            // cache only when that code is 200.
            if (response.getResponse() == null) {
                var responseMessage = response.getMsg()
                if (TextUtils.isEmpty(responseMessage)) {
                    responseMessage = "response is ${response.getMsg()}"
                }
                onConfigError(EmError(code, responseMessage), code)
                return
            }

            val data = response.getResponse()!!
            // The body may be gzip-compressed; it is decompressed first, then decoded as UTF-8.
            val objString = if (Gzip.isGzip(data)) String(Gzip.unGzip(data)!!) else String(data)
            if (TextUtils.isEmpty(objString)) {
                onConfigError(EmError(code, "Http response data failed, $objString, $code"), code)
                return
            }

            val config = ABTestConfig.init(objString)
            if (config == null) {
                onConfigError(EmError(code, "Parse data failed, $objString"), code)
                return
            }
            updateExposed(config)
        } catch (e: Throwable) {
            onConfigError(EmError(1004, "getABTestConfig Catch exception, ${e.message}"), -1)
        } finally {
            if (scheduleRefetch) {
                scheduleRefetch(sdkKey)
            }
        }
    }

    /**
     * Only code 200 clears the config and both exposure lists, meaning the server answered but the
     * body was missing, empty or unparseable. Code -1 (no response or an exception) and other
     * codes leave the cached config in use.
     */
    private fun onConfigError(error: EmError, code: Int?) {
        logW("ABTest getConfig failed: $error")
        if (code != null && code == 200) {
            saveConfig(null)
            saveExposedVersions("")
            saveExposedIds("")
        }
    }

    /**
     * The abConfig argument is only logged; listeners are notified on the UI thread and must read
     * values through getValue.
     */
    private fun onGetABConfig(abConfig: JSONObject?) {
        logD("ABTest onGetABConfig: $abConfig")
        ExecutorUtils.runOnUiThread {
            notifyListeners()
        }
    }

    private fun notifyListeners() {
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            next.onGetABTestConfig()
        }
    }

    /**
     * Every id change type triggers the same refresh.
     */
    override fun onIdChange(type: String) {
        refreshConfig()
    }

    /**
     * Falls back to defaultValue only for a null receiver. The cast to T is unchecked and erased,
     * so a type mismatch surfaces where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any?.orDefault(defaultValue: T?): T? {
        return if (this != null) this as T else defaultValue
    }
}
