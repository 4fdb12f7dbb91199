package com.ga.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.common.log.Log;

/**
 * Looks resources up by a name written as "R.type.name" (for example "R.layout.playfun_x") in the
 * app's own package, so the SDK code needs no compiled R class.
 */
public class ResourceUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Returns 0 when the name is not of the form "R.type.name" or no such resource exists.
     */
    public static int getResourceID(Context context, String resName) {
        if (context == null || TextUtils.isEmpty(resName) || !resName.startsWith("R.")) {
            return 0;
        }
        int dot = resName.indexOf('.', 2);
        if (dot < 0) {
            return 0;
        }
        int id = context.getResources().getIdentifier(resName.substring(dot + 1), resName.substring(2, dot), context.getPackageName());
        if (id == 0) {
            Log.w("PLAYFUNSDK", "ResourceUtils", "resource not found:" + resName);
        }
        return id;
    }

    public static View getView(Activity activity, String resName) {
        return activity.findViewById(getResourceID(activity, resName));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewByParent(View parent, String resName) {
        return (T) parent.findViewById(getResourceID(parent.getContext(), resName));
    }

    public static View getViewByWindow(Window window, String resName) {
        return window.findViewById(getResourceID(window.getContext(), resName));
    }

    /**
     * Gives "" when the string does not exist.
     */
    public static String getString(Context context, String resName) {
        int id = getResourceID(context, resName);
        return id == 0 ? "" : context.getString(id);
    }

    public static Drawable getDrawable(Context context, String resName) {
        int id = getResourceID(context, resName);
        return id == 0 ? null : context.getDrawable(id);
    }

    /**
     * Shows a short toast. The text is either a string resource name ("R.string.x") or the text
     * itself, such as a message from the server.
     */
    public static void showTip(final Context context, String tip) {
        if (context == null || TextUtils.isEmpty(tip)) {
            return;
        }
        final String text = tip.startsWith("R.string.") ? getString(context, tip) : tip;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * The language the user chose (see LanguageUtils), sent as Accept-Language.
     */
    public static String getCurrLanguage() {
        return LanguageUtils.getCurrentLanguage(GAApplicationHolder.getCurrApplication());
    }
}
