/*
 * Drives SDK initialisation as a small state machine held in a process-wide singleton. init first
 * applies any config cached by an earlier successful run, then turns away repeat, overlapping or
 * key-less calls and marks the state pending. initWhenReady waits for an activity and for device
 * ids, and performInit then requests the remote config on an executor thread. The response either
 * becomes the active config through handleInitSuccess, which also persists it for the next start,
 * or becomes an EmError kept in initError with state INIT_FAIL. Each outcome is tracked as a
 * #sdk_init event and reported to the listener on the UI thread.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.EmError;
import ai.solsavia.analyse.InitListener;
import ai.solsavia.analyse.core.db.AnalyseDbManager;
import ai.solsavia.analyse.core.iam.InAppTriggerHelper;
import ai.solsavia.analyse.model.InitConfig;
import ai.solsavia.code.ABTestManager;
import ai.solsavia.code.InitLifecycleCallback;
import ai.solsavia.code.SessionManager;
import ai.solsavia.code.CrashHandler2;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.LogSettingsKt;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.ExecutorUtils;
import ai.solsavia.common.utils.Gzip;
import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.common.utils.http.HttpResponse;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

@SuppressWarnings("all")
public class InitManager {

    public static final String LOG_TAG = "InitManager: ";
    /**
     * Flow is READY until init accepts a key, PENDING while the request is under way, then DONE or
     * FAIL; FAIL is not checked by init, so a later call tries again.
     */
    private static final int INIT_READY = 1;  // 准备
    private static final int INIT_PENDING = 2;  // 内容准备好准备发起初始化
    private static final int INIT_DONE = 3; // 初始化成功
    private static final int INIT_FAIL = 4; // 初始化失败


    public InitConfig initConfig;
    /**
     * Plain field, written both from the thread calling init and from the executor thread that
     * runs performInit.
     */
    public int initState = INIT_READY;

    public EmError initError = null;
    public boolean waitingForActivity = false;

    private final AtomicInteger pendingCount = new AtomicInteger(0);


    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first used, not when InitManager
     * loads.
     */
    public static InitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final class InstanceHolder {
        public static final InitManager INSTANCE = new InitManager();
    }

    /**
     * Static setter that returns the value it stored, so a caller can set and test the flag in one
     * expression.
     */
    public static boolean setWaitingForActivity(InitManager initManager, boolean waiting) {
        initManager.waitingForActivity = waiting;
        return waiting;
    }

    public InitConfig getInitConfig() {
        return this.initConfig;
    }

    /**
     * Called both with the cached config during init and with the remote config on success, so the
     * second call overwrites every value the first one set.
     */
    public final void applyConfig(InitConfig initConfig) {
        this.initConfig = initConfig;

        AnalyseManager analyseManager = AnalyseManager.getInstance();
        analyseManager.enableInitAutoTrack(initConfig);

        // Debug logging is on if the manager's own log switch is on or the config's debug field
        // equals 1.
        boolean  debugEnabled = analyseManager.isLogEnabled() ||  1 == initConfig.debug;
        LogSettingsKt.setDebugEnabled(debugEnabled);

        // Only a positive idle time overrides the session timeout
        SessionManager sessionManager = SessionManager.getInstance();
        // idle is in seconds and is widened to long before multiplying, e.g. idle = 30 gives 30000
        // ms.
        long sessionTimeoutMs = initConfig.idle * 1000L;
        if (sessionTimeoutMs > 0L) {
            sessionManager.sessionTimeoutMs = sessionTimeoutMs;
        }

        // 缓冲策略初始化
        AnalyseDbManager dbManager = AnalyseDbManager.Companion.getInstance();
        int flushBulkSize = initConfig.mn;
        // ci is in seconds, multiplied in int arithmetic, e.g. ci = 10 gives 10000 ms.
        int flushBulkInterval = initConfig.ci * 1000;
        // Only positive values are persisted, so a missing setting leaves whatever SPUtils already
        // holds.
        if (flushBulkSize > 0) {
            SPUtils.Companion.putInt("flush_bulk_size", flushBulkSize);
        }
        if (flushBulkInterval > 0) {
            SPUtils.Companion.putInt("flush_bulk_interval", flushBulkInterval);
        }
        // Defaults apply to the live values only: mn = 0 gives a bulk size of 5, and ci = 0 gives
        // 0 ms, which is under 1000 and becomes 5000 ms.
        dbManager.flushBulkSize = flushBulkSize <= 0 ? 5 : flushBulkSize;
        dbManager.flushBulkInterval = flushBulkInterval < 1000 ? 5000 : flushBulkInterval;
    }


    /**
     * 是否初始化
     *
     * @return true is init, false other
     */
    public boolean isInit() {
        return INIT_DONE == initState;
    }

    /**
     * Sends the outcome as the internal #sdk_init event, with the error's code and message on
     * failure or code 200 on success; anything thrown while building or tracking it is swallowed.
     */
    public final void trackInitResult(EmError emError) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (emError != null) {
                jsonObject.put("#init_code", emError.code);
                jsonObject.put("#init_fail_reason", emError.msg);
            } else {
                jsonObject.put("#init_code", 200);
            }
            AnalyseManager.getInstance().trackInternal("#sdk_init", jsonObject);
        } catch (Throwable throwable) {
        }
    }

    /**
     * The listener call is posted to the UI thread; with a null listener the outcome is only
     * tracked, not reported.
     */
    public final void notifyFailed(final EmError emError, final InitListener initListener) {

        if (initListener != null) {
            ExecutorUtils.runOnUiThread(() -> {
                initListener.onInitFailed(emError);
            });
        }
    }

    public final void notifySuccess(final InitListener initListener) {
        if (initListener != null) {
            ExecutorUtils.runOnUiThread(() -> {
                initListener.onInitSuccess();
            });
        }
    }

    public void init(final String appKey, final InitListener initListener) {

        DevLogKt.logD(LOG_TAG + "SDK start init appKey: " + appKey);

        try {
            // A config saved by an earlier handleInitSuccess is applied first and marked LOCAL, so
            // session and flush settings take effect before the network answers; a corrupt cache
            // only prints a stack trace.
            String content = SPUtils.getString("em_init_config", "");
            if (!TextUtils.isEmpty(content)) {
                InitConfig initConfig = InitConfig.initFormat(content, false);
                if (initConfig != null) {
                    initConfig.setCacheType(InitConfig.CacheType.LOCAL);
                    applyConfig(initConfig);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Already initialised: success is reported again without another request.
        if (isInit()) {
            SLogKt.sLogD(LOG_TAG + "SDK has already init");
            notifySuccess(initListener);
            return;
        }

        // A call arriving while one is pending returns without notifying its listener; only the
        // pending call's listener hears the outcome.
        if (INIT_PENDING == initState) {
            SLogKt.sLogD(LOG_TAG + "SDK is init pending");
            return;
        }

        // An empty key fails with code 1004 and leaves the state unchanged, so init can be called
        // again with a valid key.
        if (TextUtils.isEmpty(appKey)) {
            SLogKt.sLogW(LOG_TAG + "SDK init failed: AppKey is empty!");
            notifyFailed(new EmError(Integer.valueOf(1004),
                            "SDK init failed: AppKey is empty!"),
                    initListener);
            return;
        }

        // PENDING is set before any async step, so an init call that arrives during the steps
        // below takes the pending branch.
        initState = INIT_PENDING;
        SDKConfiguration.setSdkKey(appKey);

        initWhenReady(appKey, initListener);
    }

    public final void initWhenReady(final String appKey, final InitListener initListener) {

        CrashHandler2.getInstance().install();
        // With no activity, an InitLifecycleCallback holding this manager, the key and the
        // listener is registered, and the state stays PENDING while the request is deferred to
        // that callback.
        if (ContextUtils.getActivity() == null) {
            this.waitingForActivity = true;
            LifecycleManager.addOnActivityLifecycleCallback(new InitLifecycleCallback(this, appKey, initListener));
            DevLogKt.logW(LOG_TAG + "Init return: " + "No resumed Activity");
            return;
        }

        AnalyseManager.getInstance().timeEvent("#sdk_init");
        // The request runs on ExecutorUtils; if device ids are not ready yet, performInit runs
        // from the prepareIds completion instead.
        ExecutorUtils.execute(() -> {
            if (DeviceIdsManager.isReady()) {
                performInit(appKey, initListener);
                return;
            }

            DeviceIdsManager.prepareIds(ContextUtils.getApplication(), () -> {
                performInit(appKey, initListener);
                return null;
            });
        });
    }

    public final void performInit(final String appKey, final InitListener initListener) {
        try {

            // Failure paths differ only in code and message: a null response uses 1004, while a
            // null body, an empty body or an unparsable config carry the HTTP code of the
            // response.
            HttpResponse res = RequestBuilder.init(appKey);
            String retBody = null;

            if (null == res) {
                EmError error = new EmError(1004,
                        "SDK init failed: response is empty");
                this.initError = error;
                this.initState = INIT_FAIL;
                trackInitResult(error);
                notifyFailed(error, initListener);
            } else {

                int code = res.getCode();
                byte[] resBody = res.getResponse();

                if (null == resBody) {
                    EmError emError = new EmError(code,
                            !TextUtils.isEmpty(res.getMsg())
                                    ? res.getMsg()
                                    : "SDK init failed: response is empty");

                    this.initError = emError;
                    this.initState = INIT_FAIL;
                    trackInitResult(emError);
                    notifyFailed(emError, initListener);
                } else {
                    byte[] contentByte;
                    // The body may arrive gzip-compressed; both branches decode the bytes with the
                    // platform default charset.
                    if (Gzip.isGzip(res.getResponse())) {
                        contentByte = Gzip.unGzip(res.getResponse());
                        retBody = new String(contentByte);

                    } else {
                        retBody = new String(res.getResponse());
                    }

                    if (!TextUtils.isEmpty(retBody)) {
                        // Remote data is parsed with the flag true, while the cached copy read in
                        // init uses false.
                        InitConfig initConfig = InitConfig.initFormat(retBody, true);

                        if (null != initConfig) {
                            handleInitSuccess(initConfig, initListener);
                        } else {
                            EmError emError =
                                    new EmError(code, "SDK init failed: parse data failed, " + retBody);
                            this.initError = emError;
                            this.initState = INIT_FAIL;
                            trackInitResult(emError);
                            notifyFailed(emError, initListener);

                        }
                    } else {
                        EmError emError =
                                new EmError(code,
                                        "SDK init failed: http response data failed, "
                                                + retBody
                                                + ", "
                                                + code);
                        this.initError = emError;
                        this.initState = INIT_FAIL;
                        trackInitResult(emError);
                        notifyFailed(emError, initListener);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Anything thrown, including from handleInitSuccess after it set DONE, ends as a 1004
            // failure with state FAIL.
            DevLogKt.logW(LOG_TAG + "initImp error: " + throwable);
            EmError error = new EmError(1004,
                    "SDK init failed: catch exception, " + throwable.getMessage());
            this.initError = error;
            this.initState = INIT_FAIL;
            trackInitResult(error);
            notifyFailed(error, initListener);
        }

        // Runs after every outcome, success or failure, including a caught exception.
        ABTestManager.getInstance().fetchConfig(appKey, true);
    }

    /**
     * Marks the config REMOTE, sets state DONE and persists the raw string that init reads back on
     * the next start, all before the listener hears of success; applyConfig then overwrites the
     * values set from the cached copy.
     */
    public final void handleInitSuccess(InitConfig initConfig, final InitListener initListener) {
        SLogKt.sLogD(LOG_TAG + "SDK init success.");
        initConfig.setCacheType(InitConfig.CacheType.REMOTE);
        this.initConfig = initConfig;
        this.initError = null;
        this.initState = INIT_DONE;

        String originalString = initConfig.originalString;
        if (null != originalString) SPUtils.putString("em_init_config", originalString);

        // updateId from server when sdk is initing
        AnalyseManager.getInstance().updateId(initConfig.getSSID());
        InAppTriggerHelper.onInitSuccess();
        trackInitResult(null);
        applyConfig(initConfig);
        notifySuccess(initListener);
    }
}
