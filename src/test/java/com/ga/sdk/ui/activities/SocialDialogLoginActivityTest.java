/*
 * Robolectric tests that open the login dialog through the game's login call, then walk its
 * fragments by clicking and typing into views found by resource name. Email flows rely on the
 * local server: register asks it for a code, reads that code back with lastEmailCode and submits
 * it, and later tests log in with the account this creates. Results come from toasts, the onLogin
 * callback in calls, the server's request log and stored users, and which fragment is shown.
 */
package com.ga.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.common.utils.GAGuestUtils;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.store.EmailAccountStore;
import com.ga.sdk.ui.activities.fragments.EmailLoginFragment;
import com.ga.sdk.ui.activities.fragments.EmailResetPasswordFragment;
import com.ga.sdk.ui.activities.fragments.SocialDialogLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The login dialog: the buttons the config shows, guest login, email login, register and password reset. */
@RunWith(RobolectricTestRunner.class)
public class SocialDialogLoginActivityTest extends GATestSupport {
    /** Init, then the game's login call opens the dialog, as with no stored user. */
    private SocialDialogLoginActivity openDialog() throws Exception {
        init();
        GAPlatform.getInstance().login(game);
        return opened(game, SocialDialogLoginActivity.class);
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    private static String toast() {
        // Toasts can be posted to the main looper, so it is idled first; the result is null when
        // no toast has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String email() {
        // nanoTime gives each call a new address, so a test does not meet an account made by
        // another test on the shared server.
        return "u" + System.nanoTime() + "@test.local";
    }

    /** Registers with this email (password secret1), logs out, then opens the dialog's email login in a new process. */
    private SocialDialogLoginActivity emailLoginAfterRegister(String email) throws Exception {
        register(email, "secret1");
        GAPlatform.getInstance().logout(game);
        reset();
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_email");
        return dialog;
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
        // The code field appears only once the server has accepted the sign-up, so its presence
        // marks the verify screen.
        await(() -> view(dialog, "playfun_email_code") != null);
        // lastEmailCode returns the code the server issued for this address, the same one a user
        // would read in the mail.
        type(dialog, "playfun_email_code", server.lastEmailCode(email));
        click(dialog, "playfun_email_btn_verify");
        // Verifying the code both creates the account and logs in, which is reported as onLogin.
        await(() -> call("onLogin") != null);
        return dialog;
    }

    @Test
    public void guestLoginConfirmsTheTipAndLogsInOnTheServer() throws Exception {
        SocialDialogLoginActivity dialog = openDialog();
        assertTrue(shown(dialog, SocialDialogLoginFragment.class));
        // the server config offers guest, Google, Facebook and email, and a login tip
        for (String b : new String[]{"google", "facebook", "guest", "email"})
            assertEquals(b, View.VISIBLE, view(dialog, "playfun_layout_login_" + b).getVisibility());
        for (String b : new String[]{"huawei", "twitter", "naver", "kakao", "line"})
            assertEquals(b, View.GONE, view(dialog, "playfun_layout_login_" + b).getVisibility());
        // Apple is INVISIBLE rather than GONE, so it keeps its place in the layout while the
        // hidden buttons drop out.
        assertEquals(View.INVISIBLE, view(dialog, "playfun_layout_login_apple").getVisibility());
        assertEquals("Welcome back!", text(dialog, "playfun_login_dialog_tv"));

        click(dialog, "playfun_layout_login_guest");
        // Guest login asks for confirmation in a separate dialog, and only its confirm button
        // sends the login.
        inDialog("playfun_guest_tip_confirm").performClick();
        await(() -> call("onLogin") != null);
        assertTrue(call("onLogin").startsWith("onLoginSuccess"));
        assertTrue(dialog.isFinishing());
        List<Map<String, String>> logins = server.requests("/user/platformLogin");
        Map<String, String> last = logins.get(logins.size() - 1);
        // The platform login records account type 1, with the device's temporary guest ID as the
        // account ID.
        assertEquals("1", last.get("accountType"));
        assertEquals(GAGuestUtils.getTempUID(dialog), last.get("accountID"));
    }

    @Test
    public void cancelledGuestTipAndMissingSocialLoginKeepTheDialogOpen() throws Exception {
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_guest");
        // Cancelling the tip sends nothing and shows no toast.
        inDialog("playfun_guest_tip_cancel").performClick();
        assertNull(toast());
        // Google sign-in is a plugin: in a build without it (no login component) the dialog shows the code's own failure
        GATestSupport.<Map<Integer, ?>>field(GALoginManager.getInstance(), "socialLoginComponents").remove(3);
        click(dialog, "playfun_layout_login_google");
        // The message ends with the unsupported type: 3, the type the Google row asks for.
        assertEquals("curr login type not support.3", toast());
        assertFalse(dialog.isFinishing());
        // Neither failure closes the dialog or reports a login to the game.
        assertNull(call("onLogin"));
    }

    @Test
    public void socialLoginOffOpensEmailLoginWithoutTheWayBack() throws Exception {
        // socialLoginState 0 turns social login off, so the dialog opens on email login and hides
        // its link back to the social buttons.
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
        // The last code request, made for sign-up, carries validType "2".
        assertEquals("2", server.requests("/user/emailCode").get(server.requests("/user/emailCode").size() - 1).get("validType"));
        assertEquals(email, EmailAccountStore.getInstance().getEmailAccount().getEmail());
        // the stored account keeps the email only: a new process gets no password back
        setStatic(EmailAccountStore.class, "instance", null);
        assertEquals(email, EmailAccountStore.getInstance().getEmailAccount().getEmail());
        assertEquals("", EmailAccountStore.getInstance().getEmailAccount().getPassword());
        // The server keeps the password set at sign-up; only the local store drops it.
        assertTrue(server.users().stream().anyMatch(u -> email.equals(u.email) && "secret1".equals(u.password)));
    }

    @Test
    public void emailLoginWithTheRememberedAccountClosesTheDialog() throws Exception {
        String email = email();
        SocialDialogLoginActivity dialog = emailLoginAfterRegister(email);
        // After the reset the login fields come back filled with the email and "secret1", so the
        // click below needs no typing.
        assertEquals(email, ((EditText) view(dialog, "playfun_email_login_username")).getText().toString());
        assertEquals("secret1", ((EditText) view(dialog, "playfun_email_login_password")).getText().toString());
        click(dialog, "playfun_email_btn_login");
        await(() -> call("onLogin") != null);
        assertTrue(call("onLogin").startsWith("onLoginSuccess"));
        // The /user/login request carries the email from the field.
        assertEquals(email, server.requests("/user/login").get(server.requests("/user/login").size() - 1).get("email"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheIssuedCode() throws Exception {
        String email = email();
        SocialDialogLoginActivity dialog = emailLoginAfterRegister(email);
        // The find screen requests a code for the email and then shows the same code screen as
        // sign-up.
        click(dialog, "playfun_email_forget");
        type(dialog, "playfun_find_email", email);
        click(dialog, "playfun_find_btn_ok");
        await(() -> view(dialog, "playfun_email_code") != null);
        type(dialog, "playfun_email_code", server.lastEmailCode(email));
        click(dialog, "playfun_email_btn_verify");
        // A correct code here leads to the reset screen instead of a login.
        assertTrue(shown(dialog, EmailResetPasswordFragment.class));
        type(dialog, "playfun_reset_password", "secret2");
        type(dialog, "playfun_reset_password2", "secret2");
        click(dialog, "playfun_reset_btn_ok");
        // string resolves the resource text, so the wait ends when the success toast appears.
        await(() -> string("playfun_reset_pwd_suc").equals(ShadowToast.getTextOfLatestToast()));
        // The server now holds the new password, and the dialog is back on email login.
        assertEquals("secret2", server.users().stream().filter(u -> email.equals(u.email)).findFirst().get().password);
        assertTrue(shown(dialog, EmailLoginFragment.class));
    }

    @Test
    public void emptyFieldsAndMismatchedPasswordsShowTheirTips() throws Exception {
        SocialDialogLoginActivity dialog = openDialog();
        click(dialog, "playfun_layout_login_email");
        // The email is checked first: an empty form gives the email tip, and only with an email
        // typed does the password tip show.
        click(dialog, "playfun_email_btn_login");
        assertEquals(string("playfun_email_not_empty"), toast());
        type(dialog, "playfun_email_login_username", "a@test.local");
        click(dialog, "playfun_email_btn_login");
        assertEquals(string("playfun_password_not_empty"), toast());

        click(dialog, "playfun_email_create");
        type(dialog, "playfun_email_signup_username", "a@test.local");
        type(dialog, "playfun_email_signup_password", "one");
        type(dialog, "playfun_email_signup_password2", "two");
        // Mismatched passwords are caught locally, before any code is requested.
        click(dialog, "playfun_email_btn_signup");
        assertEquals(string("playfun_password_not_match"), toast());

        // onGotoEmailVerify opens the verify screen directly, so an empty code can be tried
        // without a server code.
        dialog.onGotoEmailVerify("a@test.local", "one");
        click(dialog, "playfun_email_btn_verify");
        assertEquals(string("playfun_email_code_tip"), toast());
        // None of these attempts sent a login request for that address.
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
        // A leading "x" makes the code wrong, so the server refuses and its message is shown as a
        // toast.
        type(dialog, "playfun_email_code", "x" + server.lastEmailCode(email));
        click(dialog, "playfun_email_btn_verify");
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        // These callbacks move the dialog straight to the reset step with a code that was never
        // checked; the failed verify never created the account, so the server answers that no
        // account has this email.
        dialog.onEmailLoginGotoRegister();
        dialog.onFindPasswordContinue(email);
        dialog.onEmailCodeVerify("123456");
        dialog.onResetPassword("secret2");
        await(() -> "no account with this email".equals(ShadowToast.getTextOfLatestToast()));

        // Logging in with the same details fails too, because no account was made.
        dialog.onResetPasswordGotoLogin();
        type(dialog, "playfun_email_login_username", email);
        type(dialog, "playfun_email_login_password", "secret1");
        click(dialog, "playfun_email_btn_login");
        await(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(call("onLogin"));
        // Refusals keep the dialog open and report no login.
        assertFalse(dialog.isFinishing());
    }
}
