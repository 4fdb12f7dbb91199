package com.ga.sdk.ui.widgets;

import static com.ga.sdk.GATestSupport.await;
import static com.ga.sdk.GATestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.ui.activities.PassportActivity;
import com.ga.sdk.ui.utils.GALoadingUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gaserver.GAServer;

/** The update dialog, the guest binding prompt, the confirm dialog and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private static GAServer server;
    private String config;
    private Activity game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GAServer().start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        GATestSupport.reset();
        // the SDK's stored prefs outlive a test here: start from none, as on a fresh install
        RuntimeEnvironment.getApplication().getSharedPreferences("playfun_sdk_store", 0).edit().clear().commit();
        config = server.config().toString();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreConfig() throws Exception {
        JSONObject saved = new JSONObject(config);
        server.config().remove("version");
        for (Iterator<String> k = saved.keys(); k.hasNext(); ) {
            String key = k.next();
            server.config().put(key, saved.get(key));
        }
    }

    private void init() throws Exception {
        GAPlatform.getInstance().init(game, GATestSupport.listener());
        await(() -> call("onInit") != null);
    }

    private static View inDialog(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(ResourceUtils.getResourceID(d.getContext(), "R.id." + id));
    }

    private static String string(String name) {
        return ResourceUtils.getString(RuntimeEnvironment.getApplication(), "R.string." + name);
    }

    @Test
    public void updateDialogFollowsTheConfigVersion() throws Exception {
        server.config().put("version", new JSONObject().put("forceUpdate", false).put("url", server.baseUrl() + "/update"));
        init();
        assertEquals(string("playfun_update_content"), ((TextView) inDialog("playfun_upload_tv")).getText().toString());
        assertEquals(View.VISIBLE, inDialog("playfun_upload_cancel_bt").getVisibility());
        inDialog("playfun_upload_confirm_bt").performClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "/update", open.getDataString());

        // forced, with no URL: no way out but the store page
        server.config().put("version", new JSONObject().put("forceUpdate", true).put("url", " "));
        GATestSupport.reset();
        init();
        assertEquals(string("playfun_update_content_force"), ((TextView) inDialog("playfun_upload_tv")).getText().toString());
        assertEquals(View.GONE, inDialog("playfun_upload_cancel_bt").getVisibility());
        inDialog("playfun_upload_confirm_bt").performClick();
        Intent store;
        do store = shadowOf(game).getNextStartedActivity(); while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()));
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // no version in the config: no dialog
        server.config().remove("version");
        GATestSupport.reset();
        int dialogs = ShadowDialog.getShownDialogs().size();
        init();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void guestWhoMayNotPayIsAskedToBindAnAccount() throws Exception {
        server.config().put("touristPayment", 0);
        init();
        AtomicReference<GAUser> guest = new AtomicReference<>();
        UserApi.platformLogin(1, "guest-" + System.nanoTime(), null, null, null, "device-1", new IApiListener<GAUser>() {
            public void onSuccess(GAUser data) {
                guest.set(data);
            }

            public void onFailed(int code, String msg) {
            }
        });
        await(() -> guest.get() != null);
        GALoginManager.getInstance().onLoginSuccess(1, guest.get());
        GAOrder order = new GAOrder();
        order.setProductID("gem_60");
        order.setPrice(99);
        GAPlatform.getInstance().pay(game, order);
        assertEquals(string("playfun_visitor_recharge_tips"), ((TextView) inDialog("playfun_visitor_content")).getText().toString());
        assertNull(call("onPay"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        inDialog("playfun_bind").performClick();
        assertFalse(prompt.isShowing());
        AtomicReference<Intent> passport = new AtomicReference<>();
        await(() -> {
            Intent i = shadowOf(game).getNextStartedActivity();
            if (i != null && i.getComponent() != null && PassportActivity.class.getName().equals(i.getComponent().getClassName())) passport.set(i);
            return passport.get() != null;
        });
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
        new ConfirmDialog(game, "second").show();
        assertEquals(shown, ShadowDialog.getLatestDialog());
        inDialog("playfun_confirm_ok").performClick();
        assertFalse(shown.isShowing());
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
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        GALoadingUtils.showLoading(game);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        GALoadingUtils.hideLoading();
        assertFalse(second.isShowing());
    }
}
