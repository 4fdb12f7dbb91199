package com.ga.sdk.service;

import static com.ga.sdk.GATestSupport.await;
import static com.ga.sdk.GATestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.store.UserStore;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;
import com.ga.sdk.ui.activities.fragments.SocialDialogLoginFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import gaserver.GAServer;

@RunWith(RobolectricTestRunner.class)
public class GASDKManagerTest {
    private static GAServer server;
    private Activity activity;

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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void init() throws Exception {
        GAPlatform.getInstance().init(activity, GATestSupport.listener());
        await(() -> call("onInit") != null);
    }

    /** Logs in as a new guest on the server, stored as a previous run would have left it. */
    private GAUser storedGuest() throws Exception {
        AtomicReference<GAUser> user = new AtomicReference<>();
        UserApi.platformLogin(1, "guest-" + System.nanoTime(), null, null, null, "device-1", new IApiListener<GAUser>() {
            public void onSuccess(GAUser data) {
                user.set(data);
            }

            public void onFailed(int code, String msg) {
            }
        });
        await(() -> user.get() != null);
        UserStore.getInstance().saveLoginedUser(1, user.get());
        return user.get();
    }

    private void loginStored() throws Exception {
        GAUser guest = storedGuest();
        GATestSupport.reset();
        init();
        GAPlatform.getInstance().login(activity);
        await(() -> call("onLogin") != null);
        assertEquals("onLoginSuccess", call("onLogin").split(" ")[0]);
        assertEquals(guest.getUid(), com.ga.sdk.service.login.GALoginManager.getInstance().getCurrLoginUser().getUid());
    }

    /** The intent that started this activity class from the host, skipping others (e.g. the permission request); or null. */
    private Intent started(Class<?> clazz) {
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && clazz.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void initReachesServerTakesItsConfigAndAsksForNotifications() throws Exception {
        init();
        assertEquals("onInitSuccess []", call("onInit"));
        assertTrue(GAGlobalConfig.getInstance().isLoginOpen());
        assertEquals("local-web-client-id", GAGlobalConfig.getInstance().getGoogleWebClientID());
        assertEquals(activity.getPackageName(), server.requests("/user/init").get(0).get("packageName"));
        assertEquals(90001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void initFailsWithMinusOneWhenServerAnswersAnErrorCode() throws Exception {
        HttpServer refusing = GATestSupport.answering(200, "{\"code\":1001,\"msg\":\"unknown appID\"}");
        try {
            GAGlobalConfig.getInstance().setBaseUrl(GATestSupport.url(refusing));
            init();
            assertEquals("onInitFailed [-1, unknown appID]", call("onInit"));
            assertFalse(GAGlobalConfig.getInstance().isLoginOpen());
            // a login before a successful init runs init again, and fails with it
            GAPlatform.getInstance().login(activity);
            await(() -> call("onLoginFailed") != null);
            assertEquals("onLoginFailed [6664, sdk init failed:unknown appID]", call("onLoginFailed"));
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void sandboxInitSignsWithTheSandboxApp() throws Exception {
        GAPlatform.getInstance().isSandbox(true);
        init();
        assertEquals("onInitSuccess []", call("onInit"));
        List<Map<String, String>> inits = server.requests("/user/init");
        assertEquals("1002", inits.get(inits.size() - 1).get("appID"));
    }

    @Test
    public void loginWithoutStoredUserOpensTheLoginDialog() throws Exception {
        init();
        GAPlatform.getInstance().login(activity);
        Intent intent = started(SocialDialogLoginActivity.class);
        SocialDialogLoginActivity dialog = Robolectric.buildActivity(SocialDialogLoginActivity.class, intent).setup().get();
        android.app.Fragment shown = dialog.getFragmentManager().findFragmentByTag(SocialDialogLoginFragment.class.getName());
        assertTrue(shown.isVisible());
    }

    @Test
    public void storedUserLogsInAgainThroughAutoLogin() throws Exception {
        int before = server.requests("/user/autoLogin").size();
        loginStored();
        assertEquals(before + 1, server.requests("/user/autoLogin").size());
    }

    @Test
    public void refusedAutoLoginFallsBackToTheLoginDialog() throws Exception {
        GAUser stale = new GAUser();
        stale.setUid("999999");
        stale.setToken("stale");
        UserStore.getInstance().saveLoginedUser(1, stale);
        init();
        GAPlatform.getInstance().login(activity);
        AtomicReference<Intent> dialog = new AtomicReference<>();
        await(() -> {
            if (dialog.get() == null) dialog.set(started(SocialDialogLoginActivity.class));
            return dialog.get() != null;
        });
        assertNull(call("onLogin"));
    }

    @Test
    public void openAppSettingShowsThisAppsDetails() {
        GAPlatform.getInstance().openAppSetting(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void logoutTellsTheGameAndForgetsTheStoredUser() throws Exception {
        loginStored();
        GAPlatform.getInstance().logout(activity);
        assertTrue(GATestSupport.calls.contains("onLogout []"));
        assertNull(UserStore.getInstance().getLoginedUser());
    }

    @Test
    public void roleDataIsUploadedAndDeleted() throws Exception {
        loginStored();
        String uid = com.ga.sdk.service.login.GALoginManager.getInstance().getCurrLoginUser().getUid();
        GARoleData role = new GARoleData();
        role.setType(1);
        role.setUid(uid);
        role.setServerID("7");
        role.setRoleID("42");
        role.setRoleName("Hero");
        GAPlatform.getInstance().submitGameData(activity, role);
        String key = uid + "/7/42";
        await(() -> server.roles().containsKey(key));
        assertEquals("Hero", server.roles().get(key).get("roleName"));
        assertEquals("1", server.roles().get(key).get("roleLevel"));

        role.setType(5);
        GAPlatform.getInstance().submitGameData(activity, role);
        // type 5 deletes, then still uploads (the server may see the two in either order)
        await(() -> server.requests("/user/role/delete").size() > 0);
        assertEquals("42", server.requests("/user/role/delete").get(0).get("roleID"));
    }
}
