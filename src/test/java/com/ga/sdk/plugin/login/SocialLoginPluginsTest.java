/*
 * Google sign-in (login type 3) and Facebook sign-in (login type 4) are driven end to end under
 * Robolectric. Each test opens the login dialog or the account centre through GAPlatform and
 * clicks a provider row. It then checks the request the local server recorded, the game callbacks
 * and the state of the activity. Provider outcomes come from static test hooks on GoogleSignIn,
 * LoginManager, AccessToken and UserMessagingPlatform, which are set before the click. tearDown
 * clears those hooks so one test's account, token or consent status cannot carry into the next.
 * googleSignIn lets the success and cancel cases share one path, differing only in the result code
 * fed back.
 */
package com.ga.sdk.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.ui.activities.PassportActivity;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.syvotia.playfun.us.gg.R;
import com.torvolia.core.api.TUSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Google and Facebook sign-in (login types 3 and 4) from the login dialog and the account centre. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginPluginsTest extends GATestSupport {

    @Before
    public void setUp() throws Exception {
        // Each test begins from an initialised SDK, which the provider rows and the server
        // requests rely on.
        init();
    }

    @After
    public void tearDown() {
        // These hooks are static, so each one is reset to empty here, or a signed-in account or
        // token would reach later tests.
        GoogleSignIn.testSetAccount(null);
        LoginManager.testSetAccessToken(null);
        AccessToken.setCurrentAccessToken(null);
        // NOT_REQUIRED undoes the REQUIRED status that the account-centre test sets to make the
        // privacy row appear.
        UserMessagingPlatform.testSetPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
    }

    /**
     * The isShown assertion makes a hidden row fail here instead of being clicked silently; an
     * unknown id gives a null view and a NullPointerException.
     */
    private static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        assertTrue(button.isShown());
        button.performClick();
    }

    /**
     * Other requests to the same path may already be recorded, so only the newest one is returned;
     * an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    private Map<String, String> last(String path) {
        List<Map<String, String>> requests = server.requests(path);
        return requests.get(requests.size() - 1);
    }

    /** Taps Google in the login dialog and answers the sign-in screen with the result code. */
    private SocialDialogLoginActivity googleSignIn(int resultCode) throws Exception {
        GAPlatform.getInstance().login(game);
        SocialDialogLoginActivity dialog = opened(game, SocialDialogLoginActivity.class);
        click(dialog, R.id.playfun_layout_login_google);
        // The dialog starts Google's sign-in for a result, and that intent must carry the web
        // client ID that init took from the server config.
        ShadowActivity.IntentForResult signIn = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals("local-web-client-id", signIn.intent.getStringExtra("serverClientId"));
        // The result goes straight back to the dialog with an empty Intent, so any account must
        // come from GoogleSignIn.testSetAccount and not from the intent.
        shadowOf(dialog).receiveResult(signIn.intent, resultCode, new Intent());
        return dialog;
    }

    @Test
    public void googleSignInLogsInThroughTheServer() throws Exception {
        // The server request must echo this account: its id "g-1" as accountID, its ID token as
        // extraData, and its email.
        GoogleSignIn.testSetAccount(new GoogleSignInAccount("g-1", "Ann", "ann@example.com", "g-id-token"));
        SocialDialogLoginActivity dialog = googleSignIn(Activity.RESULT_OK);
        // Login completes asynchronously, so the test waits for the onLogin callback before
        // reading it.
        await(() -> call("onLogin") != null);
        assertTrue(call("onLogin").startsWith("onLoginSuccess"));
        Map<String, String> request = last("/user/platformLogin");
        assertEquals("3", request.get("accountType"));
        assertEquals("g-1", request.get("accountID"));
        assertEquals("g-id-token", request.get("extraData"));
        assertEquals("ann@example.com", request.get("email"));
        assertEquals(3, GALoginManager.getInstance().getCurrLoginUser().getAccountType());
        // A successful sign-in finishes the dialog, unlike the cancel case below.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void cancelledGoogleSignInShowsAToastAndLogsNobodyIn() throws Exception {
        // Taking a baseline count lets the test show that a cancel sends no platformLogin request,
        // whatever was recorded before.
        int before = server.requests("/user/platformLogin").size();
        SocialDialogLoginActivity dialog = googleSignIn(Activity.RESULT_CANCELED);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("google login failed.", ShadowToast.getTextOfLatestToast());
        assertNull(call("onLogin"));
        assertEquals(before, server.requests("/user/platformLogin").size());
        // A failed sign-in leaves the dialog open.
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void facebookSignInLogsInAndLogoutSignsOutOfFacebook() throws Exception {
        // No activity result is fed back here: the token set on the LoginManager hook is used as
        // soon as the Facebook row is clicked.
        LoginManager.testSetAccessToken(new AccessToken("fb-token", "fb-7"));
        GAPlatform.getInstance().login(game);
        click(opened(game, SocialDialogLoginActivity.class), R.id.playfun_layout_login_facebook);
        await(() -> call("onLogin") != null);
        assertTrue(call("onLogin").startsWith("onLoginSuccess"));
        Map<String, String> request = last("/user/platformLogin");
        assertEquals("4", request.get("accountType"));
        assertEquals("fb-7", request.get("accountID"));
        assertEquals("fb-token", request.get("extraData"));
        // The token is still current after login, which the logout check below depends on.
        assertNotNull(AccessToken.getCurrentAccessToken());

        GAPlatform.getInstance().logout(game);
        // Logout clears Facebook's current token asynchronously, hence the wait.
        await(() -> AccessToken.getCurrentAccessToken() == null);
        assertTrue(calls.contains("onLogout []"));
    }

    @Test
    public void accountCentreBindsAFacebookAccountToTheGuestAndOffersAdPrivacySettings() throws Exception {
        GAPlatform.getInstance().login(game);
        // A guest logs in first, through the guest tip confirm, so that there is an account to
        // bind Facebook to.
        click(opened(game, SocialDialogLoginActivity.class), R.id.playfun_layout_login_guest);
        ShadowDialog.getLatestDialog().findViewById(R.id.playfun_guest_tip_confirm).performClick();
        await(() -> call("onLogin") != null);
        String uid = GALoginManager.getInstance().getCurrLoginUser().getUid();

        LoginManager.testSetAccessToken(new AccessToken("fb-token-9", "fb-9"));
        // Both hooks are set before the centre opens: the token the bind will send, and REQUIRED
        // consent so the privacy row is shown, which click asserts.
        UserMessagingPlatform.testSetPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        GAPlatform.getInstance().showAccountCenter(game);
        PassportActivity centre = opened(game, PassportActivity.class);
        click(centre, R.id.playfun_passports_fb);
        await(() -> call("onUpgradeSuccess") != null);
        // The bind sends the Facebook user id as name, the token as extraData and the guest's uid;
        // the server then stores that id under platform key 4.
        Map<String, String> request = last("/user/bind");
        assertEquals("4", request.get("accountType"));
        assertEquals("fb-9", request.get("name"));
        assertEquals("fb-token-9", request.get("extraData"));
        assertEquals(uid, request.get("uid"));
        assertEquals("fb-9", server.user(uid).platforms.get(4));

        // UMP asks for privacy options: the row opens the ad SDK's second consent, which starts it again
        TUSDK.appId = null;
        // Because appId was cleared just before the click, finding it set again is what shows the
        // ad SDK was started again.
        click(centre, R.id.playfun_passport_privacy);
        assertEquals("local-tapon-app-id", TUSDK.appId);
    }
}
