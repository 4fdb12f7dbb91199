/*
 * A ContentProvider used only to start the SDK. Android creates providers at process start, before
 * Application.onCreate, and onCreate here uses that moment to register lifecycle callbacks,
 * prepare device IDs on a background thread, pre-initialise analytics and initialise push. Every
 * data method returns null or 0, so the provider serves no content.
 */
package ai.solsavia.sdk;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.ExecutorUtils;
import ai.solsavia.push.PushProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class EmProvider extends ContentProvider {

    public static final String TAG = "EmProvider";

    @Override
    public boolean onCreate() {

        DevLogKt.logI("EmProvider.onCreate()");

        final Context context = getContext();
        if (context == null) {
            DevLogKt.logE(TAG + ", Could not add uri match because context is null");
            // Without a context, no part of the SDK is started here.
            return false;
        }

        try {
            // A failure here is swallowed, so the later startup steps still run.
            LifecycleManager.registerLifecycleCallback(ContextUtils.getApplication());
        } catch (Throwable ex) {
            // 忽略
        }
        // 异步准备设备 ID 信息
        ExecutorUtils.execute(() -> DeviceIdsManager.prepareIds(context, () -> null));
        // Runs on the calling thread right after the ID task is queued, so it does not wait for
        // the IDs to be ready.
        AnalyseManager.getInstance().preInit(context);
        PushProvider.getInstance().init();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
