package com.ga.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.ui.base.BaseFragmentActivity;

public class GAActivityHelper {

    /**
     * Back on a fragment screen: goes back one fragment, or closes the activity when only its first
     * fragment is left. Returns true when the activity was closed.
     */
    public static boolean backStacks(Activity activity, FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
            return false;
        }
        activity.finish();
        return true;
    }

    /**
     * True, after showing the tip (a "R.string.x" name or the text itself), when the field is
     * empty.
     */
    public static boolean checkEmpty(Context context, EditText editText, String tip) {
        if (TextUtils.isEmpty(editText.getText())) {
            ResourceUtils.showTip(context, tip);
            return true;
        }
        return false;
    }

    /**
     * Starts an activity whose result comes back to the listeners of the given activity.
     */
    public static void startForActivity(BaseFragmentActivity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
