/*
 * Robolectric tests of three dialogs: the update dialog that init shows from the server config's
 * version object, the confirm dialog with its listener, and the loading dialog managed through
 * GALoadingUtils. Dialogs are found through ShadowDialog and their views by resource name with
 * inDialog. The update test runs init again after reset under three configs to cover an optional,
 * a forced and an absent update.
 */
package com.ga.sdk.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ga.sdk.GATestSupport;
import com.ga.sdk.ui.utils.GALoadingUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The update dialog, the confirm dialog and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends GATestSupport {
    @Test
    public void updateDialogFollowsTheConfigVersion() throws Exception {
        // forceUpdate false with a URL is an optional update: init shows the dialog with its
        // cancel button.
        server.config().put("version", new JSONObject().put("forceUpdate", false).put("url", server.baseUrl() + "/update"));
        init();
        assertEquals(string("playfun_update_content"), ((TextView) inDialog("playfun_upload_tv")).getText().toString());
        assertEquals(View.VISIBLE, inDialog("playfun_upload_cancel_bt").getVisibility());
        inDialog("playfun_upload_confirm_bt").performClick();
        // Confirming opens the configured URL with ACTION_VIEW.
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "/update", open.getDataString());

        // forced, with no URL: no way out but the store page
        server.config().put("version", new JSONObject().put("forceUpdate", true).put("url", " "));
        // reset followed by a second init is what lets the dialog show again under the new config.
        reset();
        init();
        assertEquals(string("playfun_update_content_force"), ((TextView) inDialog("playfun_upload_tv")).getText().toString());
        assertEquals(View.GONE, inDialog("playfun_upload_cancel_bt").getVisibility());
        inDialog("playfun_upload_confirm_bt").performClick();
        // A blank URL falls back to the store page for the game's own package, sent to the Play
        // Store app's package.
        Intent store = started(game, Intent.ACTION_VIEW);
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // no version in the config: no dialog
        server.config().remove("version");
        reset();
        // Counting the shown dialogs before init keeps the check independent of those left from
        // earlier steps.
        int dialogs = ShadowDialog.getShownDialogs().size();
        init();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void confirmDialogReportsTheChoiceAndShowsOneAtATime() {
        List<String> choices = new ArrayList<>();
        ConfirmDialog.IConfirmListener listener = new ConfirmDialog.IConfirmListener() {
            public void onConfirm() {
                choices.add("confirm");
            }

            public void onCancel() {
                choices.add("cancel");
            }
        };
        ConfirmDialog first = new ConfirmDialog(game, "Finish the pending purchase?");
        first.setListener(listener);
        first.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Finish the pending purchase?", ((TextView) inDialog("playfun_confirm_content")).getText().toString());
        // A second dialog shown while the first is up never becomes the latest dialog, so only one
        // confirm dialog shows at a time.
        new ConfirmDialog(game, "second").show();
        assertEquals(shown, ShadowDialog.getLatestDialog());
        inDialog("playfun_confirm_ok").performClick();
        assertFalse(shown.isShowing());
        // Once the first is dismissed, a new one shows as usual and its cancel reaches the
        // listener.
        ConfirmDialog second = new ConfirmDialog(game, "second");
        second.setListener(listener);
        second.show();
        inDialog("playfun_confirm_cancel").performClick();
        assertEquals(List.of("confirm", "cancel"), choices);
    }

    @Test
    public void loadingDialogAnimatesAndOnlyTheLatestStays() {
        GALoadingUtils.showLoading(game);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof SimpleProgressDialog && first.isShowing());
        ImageView image = (ImageView) inDialog("playfun_loading_image");
        // The loading image runs its AnimationDrawable as soon as the dialog shows.
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        // A second showLoading dismisses the first dialog; hideLoading takes no activity and
        // closes the latest one.
        GALoadingUtils.showLoading(game);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        GALoadingUtils.hideLoading();
        assertFalse(second.isShowing());
    }
}
