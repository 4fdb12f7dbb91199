package com.ga.sdk.ui.activities;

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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.common.utils.GAGuestUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.store.EmailAccountStore;
import com.ga.sdk.ui.activities.fragments.EmailLoginFragment;
import com.ga.sdk.ui.activities.fragments.EmailResetPasswordFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import gaserver.GAServer;

/** The login dialog: the buttons the config shows, guest login, email login, register and password reset. */
@RunWith(RobolectricTestRunner.class)
public class SocialDialogLoginActivityTest {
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
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("playfun_sdk_store", 0).edit().clear().commit();
        config = server.config().toString();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreConfig() throws Exception {
        org.json.JSONObject saved = new org.json.JSONObject(config);
        for (java.util.Iterator<String> k = saved.keys(); k.hasNext(); ) {
            String key = k.next();
            server.config().put(key, saved.get(key));
        }
    }

    /** Init, then the game's login call opens the dialog, as with no stored user. */
    private SocialDialogLoginActivity openDialog() throws Exception {
        GAPlatform.getInstance().init(game, GATestSupport.listener());
        await(() -> call("onInit") != null);
        GAPlatform.getInstance().login(game);
        for (Intent i = shadowOf(game).getNextStartedActivity(); i != null; i = shadowOf(game).getNextStartedActivity()) {
            if (i.getComponent() != null && SocialDialogLoginActivity.class.getName().equals(i.getComponent().getClassName()))
                return Robolectric.buildActivity(SocialDialogLoginActivity.class, i).setup().get();
        }
        throw new AssertionError("no login dialog " + GATestSupport.calls);
    }

    private static View view(Activity a, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ResourceUtils.getView(a, "R.id." + id);
    }

    private static boolean shown(Activity a, Class<?> fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag(fragment.getName());
        return f != null && f.isVisible();
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    private static String string(String name) {
        return ResourceUtils.getString(org.robolectric.RuntimeEnvironment.getApplication(), "R.string." + name);
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String email() {
        return "u" + System.nanoTime() + "@test.local";
    }

    /** Email → sign up → code the server sent → verify; returns the dialog. */
    private SocialDialogLoginActivity register(String email, String password) throws Exception {
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_email");
        click(dialog, "playfun_email_create");
        type(dialog, "playfun_email_signup_username", email);
        type(dialog, "playfun_email_signup_password", password);
        type(dialog, "playfun_email_signup_password2", password);
        click(dialog, "playfun_email_btn_signup");
        await(() -> view(dialog, "playfun_email_code") != null);
        type(dialog, "playfun_email_code", server.lastEmailCode(email));
        click(dialog, "playfun_email_btn_verify");
        await(() -> call("onLogin") != null);
        return dialog;
    }

    @Test
    public void guestLoginConfirmsTheTipAndLogsInOnTheServer() throws Exception {
        SocialDialogLoginActivity dialog = openDialog();
        // the server config offers guest, Google, Facebook and email, and a login tip
        for (String b : new String[]{"google", "facebook", "guest", "email"})
            assertEquals(b, View.VISIBLE, view(dialog, "playfun_layout_login_" + b).getVisibility());
        for (String b : new String[]{"huawei", "twitter", "naver", "kakao", "line"})
            assertEquals(b, View.GONE, view(dialog, "playfun_layout_login_" + b).getVisibility());
        assertEquals(View.INVISIBLE, view(dialog, "playfun_layout_login_apple").getVisibility());
        assertEquals("Welcome back!", ((TextView) view(dialog, "playfun_login_dialog_tv")).getText().toString());

        click(dialog, "playfun_layout_login_guest");
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(ResourceUtils.getResourceID(dialog, "R.id.playfun_guest_tip_confirm")).performClick();
        await(() -> call("onLogin") != null);
        assertTrue(call("onLogin").startsWith("onLoginSuccess"));
        assertTrue(dialog.isFinishing());
        List<Map<String, String>> logins = server.requests("/user/platformLogin");
        Map<String, String> last = logins.get(logins.size() - 1);
        assertEquals("1", last.get("accountType"));
        assertEquals(GAGuestUtils.getTempUID(dialog), last.get("accountID"));
    }

    @Test
    public void cancelledGuestTipAndMissingSocialLoginKeepTheDialogOpen() throws Exception {
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_guest");
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceID(dialog, "R.id.playfun_guest_tip_cancel")).performClick();
        assertNull(toast());
        // Google sign-in is a plugin: with no login component for it the dialog shows the code's own failure
        click(dialog, "playfun_layout_login_google");
        assertEquals("curr login type not support.3", toast());
        assertFalse(dialog.isFinishing());
        assertNull(call("onLogin"));
    }

    @Test
    public void socialLoginOffOpensEmailLoginWithoutTheWayBack() throws Exception {
        server.config().put("socialLoginState", 0).put("loginTips", new org.json.JSONObject());
        SocialDialogLoginActivity dialog = openDialog();
        assertTrue(shown(dialog, EmailLoginFragment.class));
        assertEquals(View.GONE, view(dialog, "playfun_email_goto_social").getVisibility());
    }

    @Test
    public void emailRegisterWithTheIssuedCodeLogsIn() throws Exception {
        String email = email();
        SocialDialogLoginActivity dialog = register(email, "secret1");
        assertTrue(call("onLogin").startsWith("onLoginSuccess"));
        assertTrue(dialog.isFinishing());
        assertEquals("2", server.requests("/user/emailCode").get(server.requests("/user/emailCode").size() - 1).get("validType"));
        assertEquals(email, EmailAccountStore.getInstance().getEmailAccount().getEmail());
        assertTrue(server.users().stream().anyMatch(u -> email.equals(u.email) && "secret1".equals(u.password)));
    }

    @Test
    public void emailLoginWithTheRememberedAccountClosesTheDialog() throws Exception {
        String email = email();
        register(email, "secret1");
        GAPlatform.getInstance().logout(game);
        GATestSupport.reset();
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_email");
        assertEquals(email, ((EditText) view(dialog, "playfun_email_login_username")).getText().toString());
        assertEquals("secret1", ((EditText) view(dialog, "playfun_email_login_password")).getText().toString());
        click(dialog, "playfun_email_btn_login");
        await(() -> call("onLogin") != null);
        assertTrue(call("onLogin").startsWith("onLoginSuccess"));
        assertEquals(email, server.requests("/user/login").get(server.requests("/user/login").size() - 1).get("email"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheIssuedCode() throws Exception {
        String email = email();
        register(email, "secret1");
        GAPlatform.getInstance().logout(game);
        GATestSupport.reset();
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_email");
        click(dialog, "playfun_email_forget");
        type(dialog, "playfun_find_email", email);
        click(dialog, "playfun_find_btn_ok");
        await(() -> view(dialog, "playfun_email_code") != null);
        type(dialog, "playfun_email_code", server.lastEmailCode(email));
        click(dialog, "playfun_email_btn_verify");
        assertTrue(shown(dialog, EmailResetPasswordFragment.class));
        type(dialog, "playfun_reset_password", "secret2");
        type(dialog, "playfun_reset_password2", "secret2");
        click(dialog, "playfun_reset_btn_ok");
        await(() -> string("playfun_reset_pwd_suc").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret2", server.users().stream().filter(u -> email.equals(u.email)).findFirst().get().password);
        assertTrue(shown(dialog, EmailLoginFragment.class));
    }

    @Test
    public void emptyFieldsAndMismatchedPasswordsShowTheirTips() throws Exception {
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_email");
        click(dialog, "playfun_email_btn_login");
        assertEquals(string("playfun_email_not_empty"), toast());
        type(dialog, "playfun_email_login_username", "a@test.local");
        click(dialog, "playfun_email_btn_login");
        assertEquals(string("playfun_password_not_empty"), toast());

        click(dialog, "playfun_email_create");
        type(dialog, "playfun_email_signup_username", "a@test.local");
        type(dialog, "playfun_email_signup_password", "one");
        type(dialog, "playfun_email_signup_password2", "two");
        click(dialog, "playfun_email_btn_signup");
        assertEquals(string("playfun_password_not_match"), toast());

        dialog.onGotoEmailVerify("a@test.local", "one");
        click(dialog, "playfun_email_btn_verify");
        assertEquals(string("playfun_email_code_tip"), toast());
        assertTrue(server.requests("/user/login").stream().noneMatch(r -> "a@test.local".equals(r.get("email"))));
    }

    @Test
    public void serverRefusalsShowItsMessage() throws Exception {
        String email = email();
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_email");
        click(dialog, "playfun_email_create");
        type(dialog, "playfun_email_signup_username", email);
        type(dialog, "playfun_email_signup_password", "secret1");
        type(dialog, "playfun_email_signup_password2", "secret1");
        click(dialog, "playfun_email_btn_signup");
        await(() -> view(dialog, "playfun_email_code") != null);
        type(dialog, "playfun_email_code", "x" + server.lastEmailCode(email));
        click(dialog, "playfun_email_btn_verify");
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        dialog.onEmailLoginGotoRegister();
        dialog.onFindPasswordContinue(email);
        dialog.onEmailCodeVerify("123456");
        dialog.onResetPassword("secret2");
        await(() -> "no account with this email".equals(ShadowToast.getTextOfLatestToast()));

        dialog.onResetPasswordGotoLogin();
        type(dialog, "playfun_email_login_username", email);
        type(dialog, "playfun_email_login_password", "secret1");
        click(dialog, "playfun_email_btn_login");
        await(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(call("onLogin"));
        assertFalse(dialog.isFinishing());
    }
}
