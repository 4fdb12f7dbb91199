/*
 * Provides a guest user ID that is created once and reused across runs through StoreUtils. Also
 * copies text to the clipboard and shows a copied tip on older Android versions.
 */
package com.ga.sdk.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ga.sdk.common.log.Log;

import java.util.UUID;

public class GAGuestUtils {
    public static String tempUid;

    /**
     * Uses the same cache, then storage, then generate order as the device ID, but under its own
     * storage key, so the two IDs are independent 32-character values. A non-empty value already
     * set in the public tempUid field is returned without reading storage.
     */
    public static String getTempUID(Context context) {
        Log.d("PLAYFUNSDK", "GAGuestUtils", "start getTempUID");
        if (TextUtils.isEmpty(tempUid)) {
            String storedUid = StoreUtils.getString(context, "playfun_temp_uid");
            if (TextUtils.isEmpty(storedUid)) {
                tempUid = UUID.randomUUID().toString().replaceAll("-", "");
                StoreUtils.putString(context, "playfun_temp_uid", tempUid);
            } else {
                tempUid = storedUid;
            }
        }
        return tempUid;
    }


    /**
     * Returns false for empty content or when any step throws, for example when no clipboard
     * service is returned. The tip is shown only after the clip is set, so a failed copy shows no
     * tip.
     */
    public static boolean copyToClipboard(Activity activity, String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        boolean flag = true;
        try {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", content);
            cmb.setPrimaryClip(clipData);
            // Newer Android versions show their own copy confirmation
            if (Build.VERSION.SDK_INT <= 32) {
                ResourceUtils.showTip(activity, "R.string.playfun_copied_tip");
            }
        } catch (Exception e) {
            flag = false;
            Log.e("PLAYFUNSDK", "GAGuestUtils", "copyToClipboard failed with exception:" + e.getMessage());
        }
        return flag;
    }
}
