/*
 * Shows a two-button modal tip and forwards the user's choice to an OnGuestTipDialogListener. Each
 * showDialog() call builds a new Dialog from the given activity, sizes it to a fixed dimen width
 * and stores it so the private dismiss() can close it. Each button closes the dialog before
 * calling the listener, so the callback runs with the tip already gone.
 */
package com.ga.sdk.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.ScreenAdapterUtil;

public class GuestTipDialog {

    private Dialog guestTipDialog;

    /**
     * The listener may be null; button clicks then only close the dialog.
     */
    public void showDialog(Activity mActivity, final OnGuestTipDialogListener listener){
        Log.d("PLAYFUNSDK", "AccountBindingPromptDialog", "showing");
        ScreenAdapterUtil.setCustomDensity(mActivity);

        guestTipDialog = new Dialog(mActivity, ResourceUtils.getResourceID(mActivity, "R.style.playfun_dialog_with_mask"));
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View dialogView = inflater.inflate(ResourceUtils.getResourceID(mActivity, "R.layout.playfun_layout_guest_tip_dialog"), null);


        Button cancelBtn = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_guest_tip_cancel"));
        Button confirmBtn = dialogView.findViewById(ResourceUtils.getResourceID(mActivity, "R.id.playfun_guest_tip_confirm"));

        confirmBtn.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        cancelBtn.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });

        guestTipDialog.setContentView(dialogView);
        // Touch outside and back are both disabled, so only the two buttons close the tip.
        guestTipDialog.setCanceledOnTouchOutside(false);
        guestTipDialog.setCancelable(false);

        Window dialogWindow = guestTipDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            int width = ResourceUtils.getResourceID(mActivity, "R.dimen.playfun_dialog_width");
            // The dimen id is resolved to pixels and truncated to an int; the height follows the
            // content.
            lp.width = (int) mActivity.getResources().getDimension(width);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);
        }

        guestTipDialog.show();
    }

    private void dismiss() {
        // Does nothing if showDialog() has not run yet or the dialog is already closed.
        if (guestTipDialog != null && guestTipDialog.isShowing()) {
            guestTipDialog.dismiss();
        }

    }


    public interface OnGuestTipDialogListener {
        void onConfirm();
        void onCancel();
    }
}
