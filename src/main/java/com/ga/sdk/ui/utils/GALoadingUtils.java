/*
 * Shows and hides one shared loading dialog kept in a static field. Each showLoading call first
 * dismisses the previous dialog, then creates and shows a new one. hideLoading dismisses the
 * current dialog but keeps the reference. Exceptions in either method are logged and never thrown
 * to the caller.
 */
package com.ga.sdk.ui.utils;

import android.content.Context;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.ui.widgets.SimpleProgressDialog;

public class GALoadingUtils {
    /**
     * Holds the last dialog created, even after it is dismissed, until the next showLoading call
     * replaces it.
     */
    private static SimpleProgressDialog progressDialog;

    public static void showLoading(Context context) {
        showLoading(context, true);
    }

    public static void showLoading(Context context, boolean isTransparent) {
        try {
            if(progressDialog != null) {
                hideLoading();
                progressDialog = null;
            }
            // When true, the constructor gets a style id looked up by name; when false, the
            // dialog's own default constructor is used.
            if (isTransparent) {
                progressDialog = new SimpleProgressDialog(context,
                        ResourceUtils.getResourceID(context, "R.style.playfun_dialog_with_mask"));
            } else {
                progressDialog = new SimpleProgressDialog(context);
            }
            progressDialog.show();
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", GALoadingUtils.class.getSimpleName(), "showLoading", e);
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    public static void hideLoading() {
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", GALoadingUtils.class.getSimpleName(), "hideLoading", e);
        }
    }
}
