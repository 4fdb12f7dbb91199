/*
 * The SDK lifecycle is tested through GAPlatform against the local test server. The tests cover
 * init and its failure codes, sandbox switching, auto-login of a stored user and fallback to the
 * login dialog. They also cover logout, the app settings intent, and role upload and deletion.
 * loginStored is the shared setup for the later tests: it takes storedUser(1), resets and
 * re-initialises, then logs in and expects that same uid back. Results are read from the recorded
 * game callbacks and from the requests the server logged per path.
 */
package com.ga.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.store.UserStore;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GASDKManagerTest extends GATestSupport {
    /** The stored user of a previous run logs in again, in a new process. */
    private void loginStored() throws Exception {
        GAUser guest = storedUser(1);
        // reset runs after storedUser so that whatever was persisted for that user is what the
        // fresh init and login find.
        reset();
        init();
        GAPlatform.getInstance().login(game);
        await(() -> call("onLogin") != null);
        // Only the first word is compared, since the callback string carries its arguments after a
        // space.
        assertEquals("onLoginSuccess", call("onLogin").split(" ")[0]);
        assertEquals(guest.getUid(), GALoginManager.getInstance().getCurrLoginUser().getUid());
    }

    @Test
    public void initReachesServerTakesItsConfigAndAsksForNotifications() throws Exception {
        init();
        assertEquals("onInitSuccess []", call("onInit"));
        assertTrue(GAGlobalConfig.getInstance().isLoginOpen());
        assertEquals("local-web-client-id", GAGlobalConfig.getInstance().getGoogleWebClientID());
        assertEquals(game.getPackageName(), server.requests("/user/init").get(0).get("packageName"));
        // Init also asks for the notification permission, recorded with request code 90001.
        assertEquals(90001, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void initFailsWithMinusOneWhenServerRefusesOrItsConfigIsUnreadable() throws Exception {
        // Inside answeredBy the server replies with code 1001; init reports -1 together with the
        // server's msg, not the server's own code.
        answeredBy("{\"code\":1001,\"msg\":\"unknown appID\"}", () -> {
            init();
            assertEquals("onInitFailed [-1, unknown appID]", call("onInit"));
            assertFalse(GAGlobalConfig.getInstance().isLoginOpen());
            // a login before a successful init runs init again, and fails with it
            GAPlatform.getInstance().login(game);
            await(() -> call("onLoginFailed") != null);
            assertEquals("onLoginFailed [6664, sdk init failed:unknown appID]", call("onLoginFailed"));
        });
        // a config that the SDK cannot read fails init too
        server.config().put("accountRemoveBufferDays", "soon");
        // A non-numeric accountRemoveBufferDays is enough to fail parsing of the whole init
        // response; reset and init make the SDK fetch the changed config.
        reset();
        init();
        assertEquals("onInitFailed [-1, init failed. response parse failed]", call("onInit"));
    }

    @Test
    public void sandboxInitSignsWithTheSandboxAppAndKey() throws Exception {
        // The flag changes at once, before any init has run.
        GAPlatform.getInstance().isSandbox(true);
        assertTrue(GAGlobalConfig.getInstance().getIsSandBox());
        init();
        assertEquals("onInitSuccess []", call("onInit"));
        List<Map<String, String>> inits = server.requests("/user/init");
        // The newest init request carries the sandbox appID 1002, while the normal appID seen in
        // the customer-service payload is 1001.
        assertEquals("1002", inits.get(inits.size() - 1).get("appID"));
        // switching back only clears the flag (ga.sandbox=0); the values already taken stay
        GAPlatform.getInstance().isSandbox(false);
        assertFalse(GAGlobalConfig.getInstance().getIsSandBox());
        assertEquals("1002", GAGlobalConfig.getInstance().getAppID());
    }

    @Test
    public void storedUserLogsInAgainThroughAutoLogin() throws Exception {
        // The baseline count lets the assertion below check that loginStored sent exactly one
        // autoLogin request.
        int before = server.requests("/user/autoLogin").size();
        loginStored();
        assertEquals(before + 1, server.requests("/user/autoLogin").size());
    }

    @Test
    public void refusedAutoLoginFallsBackToTheLoginDialog() throws Exception {
        GAUser stale = new GAUser();
        stale.setUid("999999");
        stale.setToken("stale");
        // The stored uid and token are unknown to the server, so the autoLogin started by this
        // login is refused.
        UserStore.getInstance().saveLoginedUser(1, stale);
        init();
        GAPlatform.getInstance().login(game);
        // A refused auto-login reports nothing to the game and opens the login dialog instead.
        awaitStarted(game, SocialDialogLoginActivity.class);
        assertNull(call("onLogin"));
    }

    @Test
    public void openAppSettingShowsThisAppsDetails() {
        GAPlatform.getInstance().openAppSetting(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The package: URI names this app, so the settings screen opened is its details page.
        assertEquals("package:" + game.getPackageName(), intent.getDataString());
    }

    @Test
    public void logoutTellsTheGameAndForgetsTheStoredUser() throws Exception {
        loginStored();
        GAPlatform.getInstance().logout(game);
        assertTrue(calls.contains("onLogout []"));
        // Because the stored user is cleared, a later login would find no user to auto-login.
        assertNull(UserStore.getInstance().getLoginedUser());
    }

    @Test
    public void roleDataIsUploadedAndDeleted() throws Exception {
        loginStored();
        String uid = GALoginManager.getInstance().getCurrLoginUser().getUid();
        GARoleData role = new GARoleData();
        // Type 1 uploads the role, and the server keys roles as uid/serverID/roleID, so this one
        // is "<uid>/7/42".
        role.setType(1);
        role.setUid(uid);
        role.setServerID("7");
        role.setRoleID("42");
        role.setRoleName("Hero");
        GAPlatform.getInstance().submitGameData(game, role);
        String key = uid + "/7/42";
        await(() -> server.roles().containsKey(key));
        assertEquals("Hero", server.roles().get(key).get("roleName"));
        // No level was set on the role, yet the server stores roleLevel "1".
        assertEquals("1", server.roles().get(key).get("roleLevel"));

        // Resubmitting the same role with type 5 deletes it.
        role.setType(5);
        GAPlatform.getInstance().submitGameData(game, role);
        // type 5 deletes, then still uploads (the server may see the two in either order)
        await(() -> server.requests("/user/role/delete").size() > 0);
        assertEquals("42", server.requests("/user/role/delete").get(0).get("roleID"));
        await(() -> server.requests("/user/role/upload").stream().anyMatch(r -> "5".equals(r.get("type"))));
        // Despite the type 5 upload, the role does not come back into the server's map.
        assertFalse(server.roles().containsKey(key));
    }
}
