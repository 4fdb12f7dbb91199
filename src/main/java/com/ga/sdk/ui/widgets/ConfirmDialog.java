/*
 * Wraps an AlertDialog that shows a message with an OK button and an optional Cancel button, and
 * reports the choice through IConfirmListener. The constructor creates the AlertDialog, show()
 * fills in the custom layout and wires the buttons, and dismiss() closes it. A static flag shared
 * by every instance blocks any further show() until dismiss() runs.
 */
package com.ga.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;

public class ConfirmDialog {
    /**
     * Static, so it applies across all instances: while it is true, any show() call returns
     * without doing anything. Only dismiss() resets it.
     */
    private static boolean showing = false;

    private final String content;
    private AlertDialog ad;

    private IConfirmListener listener;
    private final Activity context;

    public ConfirmDialog(Activity context, String content) {
        this.content = content;
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(true, true);
    }

    /**
     * showCancel hides the cancel button when false; autoClose decides whether a click dismisses
     * the dialog before the listener is told. With autoClose false the caller must call dismiss(),
     * or every later show() is ignored.
     */
    public void show(final boolean showCancel, final boolean autoClose) {
        //如果当前对话框正在显示，重复调用此方法返回
        if (showing) {
            return;
        }
        showing = true;
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // one the AlertDialog installs on show.
        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(View.inflate(context, ResourceUtils.getResourceID(context, "R.layout.playfun_layout_confirm_dialog"), null));
        TextView tvContent = (TextView) ResourceUtils.getViewByWindow(window, "R.id.playfun_confirm_content");
        tvContent.setText(content);
        //取消和确定按钮
        Button cancelBut = (Button) ResourceUtils.getViewByWindow(window, "R.id.playfun_confirm_cancel");
        Button okBut = (Button) ResourceUtils.getViewByWindow(window, "R.id.playfun_confirm_ok");
        if (showCancel) {
            cancelBut.setVisibility(View.VISIBLE);
        } else {
            cancelBut.setVisibility(View.GONE);
        }
        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoClose) dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoClose) dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Resets the shared flag before dismissing, so even if the dismiss throws and is logged, a new
     * dialog can still be shown.
     */
    public void dismiss() {
        showing = false;
        try {
            ad.dismiss();
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "ConfirmDialog", "dismiss fail.", e);
        }
    }

    public interface IConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
