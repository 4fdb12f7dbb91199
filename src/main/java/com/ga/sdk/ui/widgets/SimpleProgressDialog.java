/*
 * A loading dialog that shows an animated image and an optional message. The one-argument
 * constructor takes its theme from a named style resource, and the other takes it from the caller.
 * onCreate() sets the layout, copies the host activity's fullscreen flag and starts the animation,
 * and setMsg() reveals and fills the message view.
 */
package com.ga.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ga.sdk.common.utils.ResourceUtils;

public class SimpleProgressDialog extends Dialog {

    private final Context context;

    public SimpleProgressDialog(Context context) {
        super(context, ResourceUtils.getResourceID(context, "R.style.playfun_common_dialog"));
        this.context = context;
    }

    public SimpleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.playfun_layout_progress_dialog"));

        //横向全屏，适配 apk 申请全屏的情况
        if (context instanceof Activity) {
            // If the host activity's window is fullscreen, the dialog window is made fullscreen
            // too so the two match; contexts that are not activities skip this.
            if ((((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        //核心部分，用动画表示加载
        ImageView loadingImage = findViewById(ResourceUtils.getResourceID(context, "R.id.playfun_loading_image"));
        loadingImage.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.playfun_loading"));
        // The cast requires the drawable resource to be an animation list; start() begins the
        // frame animation.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();
    }

    //设置提示信息
    public void setMsg(String msg) {
        TextView tv = findViewById(ResourceUtils.getResourceID(context, "R.id.playfun_loading_msg"));
        // Before onCreate has set the layout the view is not found, so the message is quietly
        // dropped.
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(msg);
        }
    }
}
