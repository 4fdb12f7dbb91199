/*
 * Reports an app install or app update event and keeps what it reported in shared preferences so
 * later launches can compare against it. The constructor snapshots the package's install and
 * update times; if that fails, the fields keep 0 and false. trackInstall needs that snapshot. It
 * either records the install (flag, time, version code) or defers to trackUpdate, which checks the
 * stored update time and then the stored version code. Both methods swallow every failure.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.utils.AppUtils;
import ai.solsavia.common.utils.SPUtils;

import android.content.pm.PackageInfo;

import org.json.JSONObject;

public class AppInstallTracker {
    public static final String LOG_PREFIX = "\u02bb\u02bd\u02bf\u02c9: ";
    private static final String FIRST_INSTALL_TIME_KEY = "first_install_time";
    private static final String LAST_UPDATE_TIME_KEY = "last_update_time";
    private static final String LAST_APP_CODE_KEY = "last_app_code";
    private static final String FIRST_INSTALL_FLAG_KEY = "first_install_flag";

    public boolean hasBeenUpdated;
    public long firstInstallTime;
    public long lastUpdateTime;

    /**
     * Holder idiom: INSTANCE is built on first access to Holder, so the package query runs lazily.
     */
    public static final class Holder {
        public static final AppInstallTracker INSTANCE = new AppInstallTracker();
    }

    public AppInstallTracker() {
        try {
            // 获取本地APP信息
            final PackageInfo packageInfo = AppIntentUtils.getPackageInfo();

            firstInstallTime = packageInfo.firstInstallTime;
            lastUpdateTime = packageInfo.lastUpdateTime;
            // Equal times mean the package was never replaced: both at 1000 gives false, while an
            // update time of 5000 gives true.
            hasBeenUpdated = lastUpdateTime != firstInstallTime;

            DevLogKt.logD(LOG_PREFIX + "First Install Time: " + packageInfo.firstInstallTime);
            DevLogKt.logD(LOG_PREFIX + "Last Update Time: " + packageInfo.lastUpdateTime);
        } catch (Throwable e) {
            DevLogKt.logW(LOG_PREFIX + "Exception occurred in getting app version");
        }
    }

    public void trackInstall() {
        try {
            long firstInstallTimeStore = SPUtils.getLong(FIRST_INSTALL_TIME_KEY, 0L);
            // The flag tells a true first run apart from a run where the flag was saved but the
            // stored time was 0, for example because the constructor failed.
            if (firstInstallTimeStore == 0) { // 首次安装
                boolean suspectFirstInstall = SPUtils.getBoolean(FIRST_INSTALL_FLAG_KEY, false);
                if (suspectFirstInstall) {
                    // 判定为更新
                    trackUpdate();
                } else {
                    AnalyseManager.getInstance().trackInternal("#app_install", null);
                    SPUtils.putBoolean(FIRST_INSTALL_FLAG_KEY, true);
                    SPUtils.putLong(FIRST_INSTALL_TIME_KEY, firstInstallTime);
                    // Storing the code here stops the next trackUpdate comparison from reporting
                    // an update right after the install.
                    SPUtils.putInt(LAST_APP_CODE_KEY, AppUtils.getAppVersionCode());
                }
            } else {
                trackUpdate();
            }
        } catch (Throwable ignored) {
            // ignored
        }
    }

    public final void trackUpdate() {
        try {
            long lastUpdateTimeStore = SPUtils.getLong(LAST_UPDATE_TIME_KEY, 0L);
            // When there is no update time newer than the stored one, this falls back to comparing
            // version codes. The stored code defaults to 0, so a pass here with a nonzero version
            // code and no stored code tracks #app_update and stores the code.
            if (!hasBeenUpdated || lastUpdateTime <= lastUpdateTimeStore) {
                int localVersionCode = SPUtils.getInt(LAST_APP_CODE_KEY, 0);
                int versionCode = AppUtils.getAppVersionCode();
                if (localVersionCode != versionCode) {
                    AnalyseManager.getInstance().trackInternal("#app_update", null);
                    SPUtils.putInt(LAST_APP_CODE_KEY, versionCode);
                }
            } else {
                JSONObject properties = new JSONObject();
                properties.put("#last_update_time", lastUpdateTime);
                AnalyseManager.getInstance().trackInternal("#app_update", properties);
                // With 5000 stored, the next launch sees 5000 <= 5000 and falls to the
                // version-code branch until another update.
                SPUtils.putLong(LAST_UPDATE_TIME_KEY, lastUpdateTime);
                SPUtils.putInt(LAST_APP_CODE_KEY, AppUtils.getAppVersionCode());
            }
        } catch (Throwable ignored) {
            // ignored
        }
    }
}
