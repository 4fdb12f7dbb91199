/*
 * Sets an ImageView's image alpha and does nothing when the view is null.
 */
package com.ga.sdk.floatingview.utils;

import android.widget.ImageView;

public class FVUtils {

    public static void setImageAlpha(ImageView v,int alpha){
        if (v==null){
            return;
        }
        v.setImageAlpha(alpha);
    }
}
