/*
 * Keeps the download tasks for one unit's ads and decides which may start, which are ready to show
 * and which to drop. Each task sits in a single-entry map keyed by a string built from its ad. The
 * constructor passes its ad list to updateTasks, which loads the expiry time and retry count from
 * the config source that adType selects, then creates or refreshes tasks. startDownloads launches
 * tasks, one at a time for some types, and notifies listeners once a download passes its ready
 * rate. getReadyTask and getReadyTasks return tasks whose media, endcard and extra resources pass
 * the static readiness checks, pruning cancelled, expired or invalidated tasks along the way.
 * Every method that changes the task list locks on that list, and the lazily loaded unitConfig,
 * extraConfig and unitSetting are shared between them.
 */
package com.belrenor.cache;

import android.content.Context;
import android.text.TextUtils;

import com.belrenor.app.AppInfo;
import com.belrenor.common.SdkLog;
import com.belrenor.config.UnitConfig;
import com.belrenor.config.UnitConfigStore;
import com.belrenor.core.SdkManager;
import com.belrenor.listener.CacheListener;
import com.belrenor.model.AdExtra;
import com.belrenor.model.AdInfo;
import com.belrenor.setting.AppSetting;
import com.belrenor.setting.SettingManager;
import com.belrenor.setting.UnitSetting;
import com.belrenor.util.FileUtil;
import com.belrenor.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Instances are bound to one unit id and one adType fixed at construction; adType selects both the
 * config source and several type-specific rules in the methods below.
 */
public final class CacheManager {
    public final Context context;
    /**
     * Ads handed to the constructor; updateTasks turns them into tasks and then clears this list.
     */
    public final ArrayList pendingAds = new ArrayList<>();
    /**
     * Gate for starting a new download. startDownloads reopens it when no task has status 1, and
     * closes it after starting one task for types 1, 95 and 298.
     */
    public boolean canStartDownload = true;
    /**
     * One callback instance, shared by every task that startDownloads launches.
     */
    public final DownloadCallback callback = new DownloadCallback(this);
    // Each element is a map holding one download task under its cache key
    public final CopyOnWriteArrayList tasks = new CopyOnWriteArrayList<>();
    /**
     * Per-unit listeners keyed by unit id; startDownloads looks one up with the ad's unit id when
     * a task becomes ready.
     */
    public ConcurrentHashMap listeners;
    /**
     * Single listener, notified of ready downloads only when adType is 297 or 298.
     */
    public CacheListener listener;
    /**
     * Unit setting used by types 94, 287 and 95 for the download mode, and as the ready-rate
     * fallback in getReadyRate.
     */
    public UnitSetting unitSetting;
    public final String unitId;
    /**
     * A task with status 1 that started more than this many seconds ago is cancelled and removed,
     * because the check compares against expireSeconds * 1000 ms.
     */
    public long expireSeconds = 3600L;
    /**
     * Copied into every task created or refreshed by updateTasks, and reset on tasks that
     * removeExpired cancels.
     */
    public int retryCount = 2;
    public int adType = 1;
    /**
     * Config used when adType is 1; loaded in updateTasks, or on demand in startDownloads.
     */
    public UnitConfig unitConfig = null;
    /**
     * Config used when adType is 298 for the download mode and ready rate; loaded lazily and
     * replaced by a new UnitConfig when the store has none.
     */
    public UnitConfig extraConfig = null;

    /**
     * The thread pool argument is not stored. The context comes from the SdkManager singleton, so
     * that singleton must have a context before this runs.
     */
    public CacheManager(List list, ThreadPoolExecutor threadPoolExecutor, String unitId, int adType) {
        this.context = SdkManager.getInstance().context;
        if (list != null) {
            this.pendingAds.addAll(list);
        }
        this.unitId = unitId;
        this.adType = adType;
        // Passing pendingAds itself means updateTasks clears the constructor's copy of the list
        // once the tasks have been built.
        this.updateTasks(this.pendingAds);
    }

    /**
     * Decides whether an ad's extra resource, named by params, is usable. forceReady or a ready
     * flag of 1 passes at once. Otherwise, when params is non-empty and resourceType is 0,
     * ResourceCache must hold a cached path for params. Any other case counts as ready.
     */
    public static boolean isExtraReady(AdInfo ad, String params) {
        if (ad.forceReady) {
            return true;
        }
        ArrayList flags = ad.readyFlags;
        if (flags != null && flags.size() > 0 && ad.readyFlags.contains(1)) {
            return true;
        }
        if (!TextUtils.isEmpty(params) && ad.resourceType == 0) {
            ResourceCache.getInstance().getCachedPath(params);
            if (ResourceCache.getInstance().getCachedPath(params) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds or refreshes one task per usable ad in the list. A null or empty list does nothing,
     * not even pruning. If loading the config throws, the method returns before any task is added
     * and before pendingAds is cleared.
     */
    public final void updateTasks(ArrayList list) {
        if (list != null && list.size() != 0) {
            // Pruning runs first so that a stale task with the same key is dropped rather than
            // refreshed.
            this.removeDelivered();
            this.removeExpired();
            // Each branch sets expireSeconds and retryCount from a different source:
            // UnitConfigStore for 1, 298 and 95, and SettingManager for 94 and 287. Any other type
            // keeps the defaults of 3600 seconds and 2 retries.
            int type = this.adType;
            if (type == 1) {
                try {
                    if (!TextUtils.isEmpty(this.unitId)) {
                        // A missing stored config for type 1 is replaced by
                        // UnitConfig.createDefault, so unitConfig is non-null unless that factory
                        // returns null.
                        this.unitConfig = UnitConfigStore.getInstance().loadConfig(AppInfo.getInstance().getAppId(), this.unitId);
                        if (this.unitConfig == null) {
                            this.unitConfig = UnitConfig.createDefault(this.unitId);
                        }
                        UnitConfig config = this.unitConfig;
                        if (config != null) {
                            this.expireSeconds = config.cacheExpireSeconds;
                            this.retryCount = config.retryCount;
                        }
                    }
                } catch (Exception ex) {
                    return;
                }
            } else if (type == 298) {
                // Type 298 uses findConfig rather than loadConfig; when the lookup still yields
                // null, a fresh UnitConfig supplies the expiry and retry values.
                this.extraConfig = UnitConfigStore.getInstance().findConfig(AppInfo.getInstance().getAppId(), this.unitId);
                if (this.extraConfig == null) {
                    UnitConfig found = UnitConfigStore.getInstance().findConfig(AppInfo.getInstance().getAppId(), this.unitId);
                    this.extraConfig = found == null ? new UnitConfig() : found;
                }
                UnitConfig config = this.extraConfig;
                if (config != null) {
                    this.expireSeconds = config.cacheExpireSeconds;
                    this.retryCount = config.retryCount;
                }
            } else if (type == 287 || type == 94) {
                try {
                    AppSetting appSetting = SettingManager.getInstance().appSetting;
                    // For types 287 and 94 the expiry time comes from the app-wide setting, or
                    // from the default app setting when none is loaded; only the retry count is
                    // per unit.
                    this.expireSeconds = (appSetting == null ? SettingManager.getDefaultAppSetting() : appSetting).cacheExpireSeconds;
                    if (!TextUtils.isEmpty(this.unitId)) {
                        this.unitSetting = SettingManager.getInstance().getUnitSetting(AppInfo.getInstance().getAppId(), this.unitId);
                    }
                    UnitSetting setting = this.unitSetting;
                    if (setting != null) {
                        this.retryCount = setting.retryCount;
                    }
                } catch (Exception ex) {
                    return;
                }
            } else {
                try {
                    // Type 95 keeps no config in a field; a missing stored config is replaced by
                    // UnitConfig.createFallback for this one read.
                    if (type == 95 && !TextUtils.isEmpty(this.unitId)) {
                        UnitConfig config = UnitConfigStore.getInstance().loadConfig(AppInfo.getInstance().getAppId(), this.unitId);
                        if (config == null) {
                            config = UnitConfig.createFallback(this.unitId);
                        }
                        this.expireSeconds = config.cacheExpireSeconds;
                        this.retryCount = config.retryCount;
                    }
                } catch (Exception ex) {
                    return;
                }
            }
            for (int i = 0; i < list.size(); ++i) {
                final AdInfo ad = (AdInfo) list.get(i);
                if (ad != null) {
                    String key;
                    // The key must match the one used when the task was first stored for the ad to
                    // be recognised again. For example, adId "a", resourceUrl "u" and cacheTag "t"
                    // give "aut" for most types, while types 94 and 287 put the unit id in front
                    // of adId and resourceUrl instead.
                    if (this.adType != 94 && this.adType != 287) {
                        key = ad.adId + ad.resourceUrl + ad.cacheTag;
                    } else {
                        key = ad.getUnitId() + ad.adId + ad.resourceUrl;
                    }
                    boolean skipUrlCheck = false;
                    try {
                        // An ad with renderType 2 is kept even without a resource URL; any other
                        // ad with an empty resourceUrl gets no task.
                        skipUrlCheck = ad.renderType == 2;
                    } catch (Throwable t) {
                        String tag = SdkLog.TAG;
                    }
                    if (!skipUrlCheck && TextUtils.isEmpty(ad.resourceUrl)) {
                        continue;
                    }
                    CopyOnWriteArrayList taskList = this.tasks;
                    if (taskList != null) {
                        // The linear search and the add must happen under the list lock, so two
                        // callers cannot both miss the key and add duplicate tasks.
                        synchronized (taskList) {
                            int index = 0;
                            try {
                                while (true) {
                                    // Reaching the end of the list without a match means the key
                                    // is new, so a task is created and stored in its own
                                    // single-entry map.
                                    if (index >= this.tasks.size()) {
                                        DownloadTask task = new DownloadTask(this.context, ad, this.unitId);
                                        task.retryCount = this.retryCount;
                                        HashMap hm = new HashMap<>();
                                        hm.put(key, task);
                                        this.tasks.add(hm);
                                        break;
                                    }
                                    Map map = (Map) this.tasks.get(index);
                                    // An existing task is reused rather than replaced: it takes
                                    // the new ad and retry count, and its invalidated flag is
                                    // cleared so the ready checks accept it again.
                                    if (map != null && map.containsKey(key)) {
                                        DownloadTask task = (DownloadTask) map.get(key);
                                        if (task != null) {
                                            task.adInfo = ad;
                                            task.retryCount = this.retryCount;
                                            task.invalidated = false;
                                            map.remove(key);
                                            map.put(key, task);
                                            this.tasks.set(index, map);
                                        }
                                        break;
                                    }
                                    ++index;
                                }
                            } catch (Throwable t) {
                            }
                        }
                    }
                }
            }
            // Clearing happens only after all ads are processed; when the caller passed pendingAds
            // itself, this empties the list being iterated, once the loop has finished.
            ArrayList pending = this.pendingAds;
            if (pending != null && pending.size() > 0) {
                this.pendingAds.clear();
            }
        }
    }

    /**
     * Keeps only tasks with status 0, 5, or status 1 within the expiry time. A status-1 task past
     * expiry is cancelled, marked 4 and removed. Any other status is removed. Exceptions are
     * printed and abandon the rest of the pass.
     */
    public final void removeExpired() {
        CopyOnWriteArrayList taskList = this.tasks;
        if (taskList != null) {
            try {
                synchronized (taskList) {
                    // One timestamp for the whole pass, so every task is judged against the same
                    // instant.
                    final long currentTimeMillis = System.currentTimeMillis();
                    for (int i = 0; i < this.tasks.size(); ++i) {
                        final Map map = (Map) this.tasks.get(i);
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            final DownloadTask task = (DownloadTask) entry.getValue();
                            if (task == null) {
                                continue;
                            }
                            // Downloads running longer than the expiry time are cancelled
                            if (currentTimeMillis - task.startTime > this.expireSeconds * 1000L && task.status == 1) {
                                task.cancel();
                                task.status = 4;
                                task.retryCount = this.retryCount;
                                this.tasks.remove(map);
                                // Removing shifts later entries left, so i steps back one so that
                                // the entry now at this index is not skipped.
                                --i;
                            } else if (task.status != 1 && task.status != 5 && task.status != 0) {
                                this.tasks.remove(map);
                                --i;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Starts pending tasks and reports downloads that have passed their ready rate. Expired and
     * unwanted tasks are pruned first, so cancelled tasks are never restarted here.
     */
    public final void startDownloads() {
        this.removeExpired();
        CopyOnWriteArrayList taskList = this.tasks;
        if (taskList != null) {
            synchronized (taskList) {
                // Downloads may start when no task is currently downloading
                boolean downloading = false;
                try {
                    outer:
                    for (Map map : (CopyOnWriteArrayList<Map>) this.tasks) {
                        if (map == null) {
                            continue;
                        }
                        Iterator iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            if (((DownloadTask) ((Map.Entry) iterator.next()).getValue()).status == 1) {
                                downloading = true;
                                break outer;
                            }
                        }
                    }
                } catch (Throwable t) {
                    String tag = SdkLog.TAG;
                }
                // The gate is only reopened here, never closed, so a gate left open stays open
                // even while a download runs.
                if (!downloading) {
                    this.canStartDownload = true;
                }
                for (Map map : (CopyOnWriteArrayList<Map>) this.tasks) {
                    if (map == null) {
                        continue;
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        final DownloadTask task = (DownloadTask) entry.getValue();
                        if (task == null || task.invalidated) {
                            continue;
                        }
                        // Type 95 reopens the gate before every task, which undoes the closing
                        // below and lets all its tasks start in the same pass.
                        if (this.adType == 95) {
                            this.canStartDownload = true;
                        }
                        final int status = task.status;
                        final AdInfo ad = task.adInfo;
                        task.progressListener = new DownloadProgressListener(this, ad);
                        // For type 1 this value is replaced by the unit config's rate, or 100 when
                        // that config is missing or reading it throws; the result is stored on the
                        // task as its readyRate.
                        int readyRate = this.getReadyRate(ad);
                        if (this.adType == 1) {
                            if (this.unitConfig == null) {
                                this.unitConfig = UnitConfig.createDefault(this.unitId);
                            }
                            try {
                                UnitConfig config = this.unitConfig;
                                if (config != null) {
                                    readyRate = config.readyRate;
                                } else {
                                    readyRate = 100;
                                }
                            } catch (Exception ex) {
                                readyRate = 100;
                            }
                        }
                        task.readyRate = readyRate;
                        int downloadMode;
                        // Types other than 94, 287 and 95 take the download mode from their
                        // UnitConfig: extraConfig for 298, unitConfig for 1, and 0 otherwise.
                        // Types 94, 287 and 95 use unitSetting, looked up with the flag set only
                        // for 287.
                        if (this.adType != 94 && this.adType != 287 && this.adType != 95) {
                            if (this.adType == 298) {
                                if (this.extraConfig == null) {
                                    UnitConfig config = UnitConfigStore.getInstance().loadConfig(AppInfo.getInstance().getAppId(), this.unitId);
                                    if (config == null) {
                                        config = new UnitConfig();
                                    }
                                    this.extraConfig = config;
                                }
                                UnitConfig config = this.extraConfig;
                                if (config != null) {
                                    downloadMode = config.downloadMode;
                                } else {
                                    downloadMode = 0;
                                }
                            } else {
                                downloadMode = 0;
                            }
                            if (this.adType == 1) {
                                if (this.unitConfig == null) {
                                    UnitConfig config = UnitConfigStore.getInstance().loadConfig(AppInfo.getInstance().getAppId(), this.unitId);
                                    if (config == null) {
                                        config = new UnitConfig();
                                    }
                                    this.unitConfig = config;
                                }
                                UnitConfig config = this.unitConfig;
                                if (config != null) {
                                    downloadMode = config.downloadMode;
                                }
                            }
                        } else {
                            if (this.unitSetting == null) {
                                this.unitSetting = SettingManager.getInstance()
                                        .findUnitSetting(AppInfo.getInstance().getAppId(), this.unitId, this.adType == 287);
                            }
                            final UnitSetting setting = this.unitSetting;
                            downloadMode = setting != null ? setting.downloadMode : 0;
                        }
                        task.downloadMode = downloadMode;
                        // Ads without an AdInfo get cache strategy 1.
                        task.cacheStrategy = ((ad != null) ? ad.cacheStrategy : 1);
                        // This check uses the ad's own ready rate from getReadyRate, not the
                        // type-1 override stored on the task, so both listeners hear about a task
                        // as soon as that rate is reached.
                        if (isDownloadReady(task, this.getReadyRate(ad))) {
                            CacheListener cacheListener = this.listener;
                            if (cacheListener != null && (this.adType == 297 || this.adType == 298)) {
                                cacheListener.onReady(ad.resourceUrl);
                            }
                            ConcurrentHashMap listenerMap = this.listeners;
                            if (listenerMap != null && listenerMap.size() > 0) {
                                final CacheListener unitListener = (CacheListener) this.listeners.get(ad.getUnitId());
                                if (unitListener != null) {
                                    unitListener.onReady(ad.resourceUrl);
                                }
                            }
                        }
                        // A task may start only if it is not downloading, finished or cancelled
                        // (statuses 1, 5 and 4). Status 2 bypasses the gate; any other status
                        // needs canStartDownload. For example, after a type-1 task starts and
                        // closes the gate, a status-0 task later in the same pass waits, while a
                        // status-2 task still starts.
                        if (status != 1 && status != 5 && status != 4 && (status == 2 || this.canStartDownload)) {
                            task.callback = this.callback;
                            // Tasks already past their ready rate are started again only for types
                            // 94 and 287; other types leave them as they are.
                            if (isDownloadReady(task, readyRate)) {
                                if (this.adType != 94 && this.adType != 287) {
                                    continue;
                                }
                                task.start();
                                continue;
                            }
                            // Closing the gate here serialises downloads for types 1, 95 and 298,
                            // although 95 reopens it on the next task.
                            if (this.adType == 1 || this.adType == 95 || this.adType == 298) {
                                this.canStartDownload = false;
                            }
                            task.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only ads of type 94 or 287 get a play URL. Locking on the class keeps concurrent callers
     * from writing playUrl at the same time; a task with no ad is left alone.
     */
    public static synchronized void updatePlayUrl(final DownloadTask task) {
        final AdInfo ad = task.adInfo;
        if (ad == null) {
            return;
        }
        final int type = ad.adType;
        if (type == 94 || type == 287) {
            task.playUrl = getPlayUrl(task);
        }
    }

    /**
     * Decides whether an ad's endcard at url can be shown. skipEndcardCheck or an empty url counts
     * as ready, as does resourceType 1 with any renderType other than 2. Otherwise a ready flag of
     * 2, or a cached copy in ResourceCache or TemplateCache, is required.
     */
    public static boolean isEndcardReady(final AdInfo ad, final String url) {
        if (!ad.skipEndcardCheck && !TextUtils.isEmpty(url)) {
            // If reading renderType throws, the ad is also treated as ready.
            if (ad.resourceType == 1) {
                try {
                    if (ad.renderType != 2) {
                        return true;
                    }
                } catch (Throwable t) {
                    String tag = SdkLog.TAG;
                    return true;
                }
            }
            ArrayList flags = ad.readyFlags;
            if (flags != null && flags.size() > 0 && ad.readyFlags.contains(2)) {
                return true;
            }
            if (StringUtil.isNotEmpty(ResourceCache.getInstance().getCachedPath(url))) {
                return true;
            }
            if (StringUtil.isNotEmpty(TemplateCache.INSTANCE.getCachedPath(url))) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Drops tasks whose ad has been both invalidated and consumed, releasing each one before
     * removing it. Any exception silently ends the pass.
     */
    public final void removeDelivered() {
        CopyOnWriteArrayList taskList = this.tasks;
        if (taskList != null) {
            try {
                synchronized (taskList) {
                    for (int i = 0; i < this.tasks.size(); ++i) {
                        final Map map = (Map) this.tasks.get(i);
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            final DownloadTask task = (DownloadTask) entry.getValue();
                            if (task != null && task.adInfo != null && task.invalidated && task.consumed) {
                                task.release();
                                this.tasks.remove(map);
                                --i;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Collects every task whose ad appears in ads with the same ad id and a non-empty, equal unit
     * id, whose headerBidding flag equals the argument, and whose resources are ready. Along the
     * way it prunes tasks that are invalidated, expired, cancelled or in status 2. A null result,
     * rather than an empty list, is possible.
     */
    public final ArrayList getReadyTasks(final boolean headerBidding, final CopyOnWriteArrayList ads) {
        final ArrayList result = new ArrayList<>();
        CopyOnWriteArrayList taskList = this.tasks;
        if (taskList != null) {
            synchronized (taskList) {
                try {
                    final long currentTimeMillis = System.currentTimeMillis();
                    for (int i = 0; i < this.tasks.size(); ++i) {
                        final Map map = (Map) this.tasks.get(i);
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            final DownloadTask task = (DownloadTask) entry.getValue();
                            if (task == null) {
                                continue;
                            }
                            final AdInfo ad = task.adInfo;
                            if (ad == null) {
                                continue;
                            }
                            // The whole candidate list is scanned even after a match; matched only
                            // records that some entry agreed on both ad id and unit id.
                            final Iterator iterator = ads.iterator();
                            boolean matched = false;
                            while (iterator.hasNext()) {
                                final AdInfo other = (AdInfo) iterator.next();
                                if (other != null && !TextUtils.isEmpty(ad.getUnitId()) && !TextUtils.isEmpty(other.getUnitId())
                                        && ad.adId.equals(other.adId) && ad.getUnitId().equals(other.getUnitId())) {
                                    matched = true;
                                }
                            }
                            // The second half is true exactly when the argument and
                            // ad.headerBidding differ, so header-bidding and regular requests
                            // never receive each other's tasks.
                            if (!matched || !((!headerBidding || ad.headerBidding) && (headerBidding || !ad.headerBidding))) {
                                continue;
                            }
                            final String endcardUrl = ad.getEndcardUrl();
                            final String resourceUrl = ad.resourceUrl;
                            String params = "";
                            final AdExtra extra = ad.extra;
                            if (extra != null) {
                                params = extra.params;
                            }
                            // An extra resource is checked only when params is non-empty and lacks
                            // "cmpt=1"; params containing that text skip the check.
                            if (!TextUtils.isEmpty(params) && !params.contains("cmpt=1") && !isExtraReady(ad, params)) {
                                continue;
                            }
                            // Fast path: with the endcard ready, an ad with no media URL, or one
                            // past its ready rate, is accepted at once; an invalidated task is
                            // released and skipped instead.
                            if (isEndcardReady(ad, endcardUrl)) {
                                if (task.invalidated) {
                                    task.release();
                                    continue;
                                }
                                if (StringUtil.isEmpty(resourceUrl)) {
                                    result.add(task);
                                    continue;
                                }
                                if (isDownloadReady(task, this.getReadyRate(ad))) {
                                    result.add(task);
                                    continue;
                                }
                            }
                            // An empty cache path matters only for status 5: a non-empty path
                            // resets the task to 0, so the next startDownloads may start it again.
                            final boolean empty = TextUtils.isEmpty(task.getCachePath());
                            final int status = task.status;
                            if (status == 5) {
                                if (!task.invalidated) {
                                    if (!empty) {
                                        task.status = 0;
                                        continue;
                                    }
                                    if (isResourceReady(ad, endcardUrl)) {
                                        result.add(task);
                                        continue;
                                    }
                                    // A status-5 task with no cache path whose resources are not
                                    // ready makes the whole call return null, discarding tasks
                                    // already collected.
                                    return null;
                                }
                                task.release();
                                this.tasks.remove(map);
                            } else {
                                final long startTime = task.startTime;
                                // The same expiry rule as removeExpired: a download older than
                                // expireSeconds is cancelled, marked 4 and removed.
                                if (task.status == 1 && currentTimeMillis - startTime > this.expireSeconds * 1000L) {
                                    task.cancel();
                                    task.status = 4;
                                    this.tasks.remove(map);
                                } else {
                                    // Statuses 4 and 2 fall through to removal; statuses 0, 1 and
                                    // others stay and are accepted only when both the download and
                                    // the endcard are ready.
                                    if (status != 4 && status != 2) {
                                        if (status == 1) {
                                            if (task.invalidated) {
                                                continue;
                                            }
                                            String tag = SdkLog.TAG;
                                            if (isDownloadReady(task, this.getReadyRate(ad)) && isResourceReady(ad, endcardUrl)) {
                                                result.add(task);
                                                continue;
                                            }
                                        }
                                        if (isDownloadReady(task, this.getReadyRate(ad)) && isResourceReady(ad, endcardUrl)) {
                                            result.add(task);
                                        }
                                        continue;
                                    }
                                    this.tasks.remove(map);
                                }
                            }
                            // Reached only after a removal, stepping back so the next entry is not
                            // skipped. Because the map is not removed in the status-5 fast path
                            // above, the step back there applies only after an actual remove.
                            --i;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the local file for a task in status 5 whose file exists with a non-zero length, and
     * the remote resourceUrl otherwise. The task must have an AdInfo, because resourceUrl is read
     * before the try block.
     */
    public static synchronized String getPlayUrl(final DownloadTask task) {
        String url = task.adInfo.resourceUrl;
        try {
            if (task.status == 5) {
                final String path = task.filePath;
                if (!StringUtil.isEmpty(path) && new File(path).length() > 0L) {
                    url = path;
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
        return url;
    }

    /**
     * A task with no download URL is always ready. A ready rate of 0 means ready as soon as the ad
     * has a resource URL. Otherwise the downloaded share must reach readyRate percent, which needs
     * a known total size. The play URL is refreshed on each true result.
     */
    public static boolean isDownloadReady(final DownloadTask task, final int readyRate) {
        final long downloadedSize = task.downloadedSize;
        final long totalSize = task.totalSize;
        if (TextUtils.isEmpty(task.downloadUrl)) {
            return true;
        }
        if (readyRate == 0) {
            final AdInfo ad = task.adInfo;
            if (ad != null && !TextUtils.isEmpty(ad.resourceUrl)) {
                updatePlayUrl(task);
                return true;
            }
        } else if (totalSize > 0L && downloadedSize * 100L >= totalSize * readyRate) {
            updatePlayUrl(task);
            return true;
        }
        return false;
    }

    /**
     * Returns the first task in list order that is ready for a request with this headerBidding
     * flag, or null. The rules vary by this.adType and by type. Pruning, status resets and
     * releases happen as side effects.
     */
    public final DownloadTask getReadyTask(final boolean headerBidding, final int type) {
        CopyOnWriteArrayList taskList = this.tasks;
        if (taskList != null) {
            synchronized (taskList) {
                try {
                    final long currentTimeMillis = System.currentTimeMillis();
                    for (int i = 0; i < this.tasks.size(); ++i) {
                        final Map map = (Map) this.tasks.get(i);
                        final Iterator iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            final DownloadTask task = (DownloadTask) ((Map.Entry) iterator.next()).getValue();
                            if (task == null) {
                                continue;
                            }
                            final AdInfo ad = task.adInfo;
                            if (ad == null || headerBidding && !ad.headerBidding || !headerBidding && ad.headerBidding) {
                                continue;
                            }
                            final String endcardUrl = ad.getEndcardUrl();
                            final String resourceUrl = ad.resourceUrl;
                            String params = "";
                            final AdExtra extra = ad.extra;
                            if (extra != null) {
                                params = extra.params;
                            }
                            // The endcard and extra checks run when this manager's adType is 94,
                            // or when the type argument is 287, whatever the manager's own type
                            // is.
                            if (this.adType == 94 || type == 287) {
                                if (!TextUtils.isEmpty(params) && !params.contains("cmpt=1") && !isExtraReady(ad, params)) {
                                    continue;
                                }
                                if (isEndcardReady(ad, endcardUrl)) {
                                    if (task.invalidated) {
                                        task.release();
                                        continue;
                                    }
                                    if (StringUtil.isEmpty(resourceUrl)) {
                                        return task;
                                    }
                                    if (isDownloadReady(task, this.getReadyRate(ad))) {
                                        return task;
                                    }
                                }
                            }
                            final boolean empty = TextUtils.isEmpty(task.getCachePath());
                            final int status = task.status;
                            // For type 298, passing the ready rate alone is enough, before status
                            // or endcard are looked at.
                            if (this.adType == 298 && isDownloadReady(task, this.getReadyRate(ad))) {
                                return task;
                            }
                            // Status 5 ends the search for this task: it is pruned if invalidated,
                            // reset to 0 when it has a cache path (returned only for type 95),
                            // returned if its resources are ready, and otherwise the call returns
                            // null without looking at later tasks.
                            if (status == 5) {
                                if (task.invalidated) {
                                    task.release();
                                    this.tasks.remove(map);
                                    --i;
                                    continue;
                                }
                                if (!empty) {
                                    task.status = 0;
                                    if (this.adType == 95) {
                                        return task;
                                    }
                                    continue;
                                }
                                if (isResourceReady(ad, endcardUrl)) {
                                    return task;
                                }
                                return null;
                            }
                            final long startTime = task.startTime;
                            final int currentStatus = task.status;
                            // After an expired download is cancelled, types 1 and 94 move on,
                            // while other types still go through the checks below with the status
                            // read before the cancel.
                            if (currentStatus == 1 && currentTimeMillis - startTime > this.expireSeconds * 1000L) {
                                task.cancel();
                                task.status = 4;
                                this.tasks.remove(map);
                                --i;
                                if (this.adType == 1 || this.adType == 94) {
                                    continue;
                                }
                            }
                            // Type 95 accepts any task that is not invalidated, whatever its
                            // progress; an invalidated one is released and removed.
                            if (this.adType == 95) {
                                if (!task.invalidated) {
                                    return task;
                                }
                                task.release();
                                this.tasks.remove(map);
                            } else {
                                // For other types, statuses 4 and 2 are removed. A status-1 task
                                // may be returned once both download and endcard are ready. Types
                                // 94 and 287 apply the same test to every remaining status.
                                if (status != 4 && status != 2) {
                                    if (status == 1) {
                                        if (task.invalidated) {
                                            continue;
                                        }
                                        String tag = SdkLog.TAG;
                                        if (isDownloadReady(task, this.getReadyRate(ad)) && isResourceReady(ad, endcardUrl)) {
                                            return task;
                                        }
                                    }
                                    if ((this.adType != 94 && this.adType != 287) || !isDownloadReady(task, this.getReadyRate(ad))) {
                                        continue;
                                    }
                                    if (!isResourceReady(ad, endcardUrl)) {
                                        continue;
                                    }
                                    return task;
                                }
                                // Removal here is followed by the shared step back of i below.
                                this.tasks.remove(map);
                            }
                            --i;
                        }
                    }
                    return null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Removes every stored map whose key equals key; a null or empty key does nothing. Iterating a
     * CopyOnWriteArrayList works on a snapshot, so removing during the loop does not disturb it.
     * Exceptions are swallowed.
     */
    public final void removeTask(final String key) {
        try {
            synchronized (this.tasks) {
                if (!TextUtils.isEmpty(key)) {
                    CopyOnWriteArrayList taskList = this.tasks;
                    if (taskList != null && taskList.size() > 0) {
                        for (Map map : (CopyOnWriteArrayList<Map>) this.tasks) {
                            if (map != null) {
                                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                    if (entry != null && TextUtils.equals((CharSequence) entry.getKey(), key)) {
                                        this.tasks.remove(map);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns -1 for a null ad, and the ad's own readyRate when it is not -1. Otherwise the rate
     * defaults to 100 and is then taken from the config that matches ad.adType.
     */
    public final int getReadyRate(final AdInfo ad) {
        int readyRate = -1;
        if (ad != null) {
            readyRate = ad.readyRate;
            if (readyRate == -1) {
                readyRate = 100;
                try {
                    final int type = ad.adType;
                    // The branch depends on the ad's adType, not the manager's. Type 298 reads
                    // extraConfig, loading it if needed; type 42 reads unitConfig only if it is
                    // already loaded.
                    if (type == 298) {
                        if (this.extraConfig == null) {
                            UnitConfig config = UnitConfigStore.getInstance().loadConfig(AppInfo.getInstance().getAppId(), this.unitId);
                            this.extraConfig = config == null ? new UnitConfig() : config;
                        }
                        readyRate = this.extraConfig.readyRate;
                    } else if (type == 42) {
                        try {
                            UnitConfig config = this.unitConfig;
                            if (config != null) {
                                readyRate = config.readyRate;
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        // Other types use unitSetting, looked up with the flag false. If it is
                        // still null, reading its field throws, the catch swallows it and the rate
                        // stays 100.
                        if (this.unitSetting == null) {
                            this.unitSetting = SettingManager.getInstance()
                                    .findUnitSetting(AppInfo.getInstance().getAppId(), this.unitId, false);
                        }
                        readyRate = this.unitSetting.readyRate;
                    }
                } catch (Throwable t) {
                    t.getMessage();
                }
            }
        }
        return readyRate;
    }

    /**
     * Decides whether an ad's endcard resource at url is available for display. A ready flag of 2,
     * forceReady with no file at url, an empty url, or a passing isEndcardReady each count as
     * ready; a thrown error counts as not ready.
     */
    public static boolean isResourceReady(final AdInfo ad, final String url) {
        try {
            ArrayList flags = ad.readyFlags;
            if (flags != null && flags.size() > 0 && ad.readyFlags.contains(2)) {
                return true;
            }
            if (ad.forceReady && !FileUtil.isFileExists(url)) {
                return true;
            }
            if (StringUtil.isEmpty(url)) {
                return true;
            }
            if (isEndcardReady(ad, url)) {
                return true;
            }
        } catch (Throwable t) {
            t.getMessage();
        }
        return false;
    }
}
