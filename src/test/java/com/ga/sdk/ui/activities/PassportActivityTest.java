/*
 * Robolectric tests that drive the account centre through the platform's public calls and check
 * the screen against the local test server and the recorded callbacks. Each test runs init, logs
 * in a guest and opens the centre with openPassport. It then clicks views found by resource name.
 * Assertions read view text and visibility, the strings gathered in calls, the server's request
 * log and user records, toasts and started activities. signInPlugin registers a login component
 * that answers at once, so binding runs with no real sign-in screen.
 */
package com.ga.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GASocialLoginResult;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.floatingview.FloatWindowService;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.login.ILoginComponent;
import com.ga.sdk.service.login.ISocialLoginResultListener;
import com.ga.sdk.store.UserStore;
import com.ga.sdk.ui.activities.fragments.EmailChangePasswordFragment;
import com.ga.sdk.ui.activities.fragments.ParameterVisualizationFragment;
import com.ga.sdk.ui.activities.fragments.SwitchAccountFragment;
import com.ga.sdk.ui.base.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The account centre: user info, copy, bind, switch, delete, the floating button and the screens it can push. */
@RunWith(RobolectricTestRunner.class)
public class PassportActivityTest extends GATestSupport {
    /** The game's showAccountCenter, then the screen it starts. */
    private PassportActivity openPassport() throws Exception {
        // Going through showAccountCenter exercises the same path the game uses; opened then
        // yields the PassportActivity started from the game activity.
        GAPlatform.getInstance().showAccountCenter(game);
        return opened(game, PassportActivity.class);
    }

    /** A login component for the type that hands back this platform account, as a sign-in plugin does. */
    private static void signInPlugin(int type, String accountID) {
        // The component is keyed by the given type. The bind test registers type 3 before clicking
        // the Google row, so that row's login reaches this component.
        GALoginManager.getInstance().registerLoginComponent(type, new ILoginComponent() {
            public void init(Context context) {
            }

            public void login(BaseFragmentActivity context, ISocialLoginResultListener listener) {
                // Success is reported synchronously from login, with the account ID as given, a
                // fixed name and email, and a token of "token-" plus the ID, e.g. "token-google-"
                // followed by the uid in the bind test.
                listener.onSocialLoginSuccess(new GASocialLoginResult(type, accountID, "Player", "player@test.local", "token-" + accountID));
            }

            public void logout(Activity context) {
            }
        });
    }

    @Test
    public void accountCentreShowsTheUserCopiesTheUidAndProbesThisMachine() throws Exception {
        // isConnectedToGoogle is a private static flag, so it is reached by reflection and forced
        // to false before init; a true left over would let the later await pass without any probe
        // having run.
        Field probed = ParameterVisualizationFragment.class.getDeclaredField("isConnectedToGoogle");
        probed.setAccessible(true);
        probed.set(null, false);
        init();
        GAUser user = loginGuest();
        PassportActivity passport = openPassport();
        // The last /user/userInfo request must carry this session's token, showing the centre
        // fetched user info for the logged-in user.
        List<java.util.Map<String, String>> infos = server.requests("/user/userInfo");
        assertEquals(user.getToken(), infos.get(infos.size() - 1).get("token"));
        // The label prefixes the uid with "UID:", while the copy button below puts the bare uid on
        // the clipboard.
        assertEquals("UID:" + user.getUid(), text(passport, "playfun_passport_uid"));
        assertEquals("Bind Google", text(passport, "playfun_passports_btn_google_title"));
        assertEquals("Bind Facebook", text(passport, "playfun_passports_btn_fb_title"));
        // With the default server config the delete row is shown.
        assertEquals(View.VISIBLE, view(passport, "playfun_passport_del").getVisibility());
        // the privacy row needs an ad plugin whose consent asks for it
        assertEquals(View.GONE, view(passport, "playfun_passport_privacy").getVisibility());

        // Clicking copy writes a clip whose first item is the uid alone.
        view(passport, "playfun_passport_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) passport.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.getUid(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the network probe of onCreate got its 200 from the local server
        await(() -> {
            try {
                // The field is static, so get takes null as its receiver; the cast unboxes the
                // Boolean the flag holds.
                return (boolean) probed.get(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Close finishes the activity at once, so isFinishing is true without any wait.
        view(passport, "playfun_passport_close").performClick();
        assertTrue(passport.isFinishing());
    }

    @Test
    public void bindingGoogleUpgradesTheAccount() throws Exception {
        init();
        GAUser user = loginGuest();
        // The component for type 3 returns "google-" plus the guest's uid, which gives each run an
        // account ID that no other server user holds.
        signInPlugin(3, "google-" + user.getUid());
        PassportActivity passport = openPassport();
        // The click runs the component's login, and the bind request's outcome arrives later,
        // hence the wait for the onUpgradeSuccess callback.
        view(passport, "playfun_passports_google").performClick();
        await(() -> call("onUpgradeSuccess") != null);
        assertEquals("Bound: Google", text(passport, "playfun_passports_btn_google_title"));
        // Once Google is bound, the Facebook row is hidden rather than relabelled.
        assertEquals(View.GONE, view(passport, "playfun_passports_fb").getVisibility());
        // The server's user record now maps platform 3 to the Google account ID.
        assertEquals("google-" + user.getUid(), server.user(user.getUid()).platforms.get(3));
        // Binding upgrades the same account: the stored logged-in user keeps the guest's uid.
        assertEquals(user.getUid(), UserStore.getInstance().getLoginedUser().getUid());

        // another guest cannot bind the same Google account: the server's refusal is shown
        GAPlatform.getInstance().logout(game);
        loginGuest();
        // The new guest offers the first user's Google account ID, which the server already holds
        // for another user.
        signInPlugin(3, "google-" + user.getUid());
        PassportActivity second = openPassport();
        view(second, "playfun_passports_google").performClick();
        await(() -> "this account is bound to another user".equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind leaves the button title unchanged.
        assertEquals("Bind Google", text(second, "playfun_passports_btn_google_title"));
    }

    @Test
    public void switchAccountLogsOutAndOpensTheLoginDialog() throws Exception {
        init();
        loginGuest();
        PassportActivity passport = openPassport();
        // Switching finishes the centre, reports onLogout with an empty argument list, clears the
        // stored user and starts the login dialog from the game activity, all before the click
        // returns.
        view(passport, "playfun_passport_switch").performClick();
        assertTrue(passport.isFinishing());
        assertTrue(calls.contains("onLogout []"));
        assertNull(UserStore.getInstance().getLoginedUser());
        assertNotNull(started(game, SocialDialogLoginActivity.class));
    }

    /**
     * The land qualifier selects the landscape layout, where the actions sit in a grid instead of
     * separate rows.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeGridOffersTheSameActions() throws Exception {
        init();
        loginGuest();
        PassportActivity passport = openPassport();
        GridView grid = (GridView) view(passport, "playfun_passport_gridview");
        List<String> titles = new ArrayList<>();
        // Each cell view is built from the adapter and its title is read by resource ID, so the
        // list keeps the adapter's order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(
                    ResourceUtils.getResourceID(passport, "R.id.playfun_passport_btn_title"))).getText().toString());
        assertEquals(List.of("Bind Google", "Bind Facebook", "Switch account", "Delete account"), titles);
        // Position 2 is "Switch account" in the list above, so clicking that cell must finish the
        // centre and open the login dialog, as the portrait row does.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertTrue(passport.isFinishing());
        assertNotNull(started(game, SocialDialogLoginActivity.class));
    }

    @Test
    public void deleteWithBufferDaysRemovesOnTheServerAndLogsOut() throws Exception {
        init();
        GAUser user = loginGuest();
        PassportActivity passport = openPassport();
        // With the default config the delete row opens the buffered confirm dialog, and its ok
        // button sends the removal.
        view(passport, "playfun_passport_del").performClick();
        assertTrue(((TextView) inDialog("playfun_account_cancel_confirm_content")).getText().toString().contains("15 days"));
        inDialog("playfun_account_cancel_confirm_ok").performClick();
        await(() -> calls.contains("onLogout []"));
        // The server's removed field reads 2 after a confirmed delete; the customer-service test
        // expects 0 when nothing was removed.
        assertEquals(2, server.user(user.getUid()).removed);
        assertTrue(passport.isFinishing());
        // Both the login manager's current user and the centre are gone once the logout callback
        // has fired.
        assertNull(GALoginManager.getInstance().getCurrLoginUser());
    }

    @Test
    public void deleteWithoutBufferLinksItsTermsAndRemoves() throws Exception {
        // A buffer of 0 switches the delete row to the other dialog, which has a terms link and a
        // confirm button with IDs different from the buffered one.
        server.config().put("accountRemoveBuffer", 0);
        init();
        GAUser user = loginGuest();
        PassportActivity passport = openPassport();
        view(passport, "playfun_passport_del").performClick();
        View terms = inDialog("playfun_account_cancel_privacy");
        AtomicReference<Intent> page = new AtomicReference<>();
        // The click sits inside the await condition, so it repeats on each check until a
        // CustomWebActivity start is seen; that start's url extra then names the removal terms on
        // the server.
        await(() -> {
            terms.performClick();
            page.set(started(passport, CustomWebActivity.class));
            return page.get() != null;
        });
        assertEquals(server.baseUrl() + "/protocol/remove", page.get().getStringExtra("url"));
        inDialog("playfun_account_cancel_confirm").performClick();
        await(() -> calls.contains("onLogout []"));
        assertEquals(2, server.user(user.getUid()).removed);
    }

    @Test
    public void deleteGoesToCustomerServiceWhenTheServerSaysSo() throws Exception {
        // removeToWorkOrder set to 1 makes the delete row open the customer-service page straight
        // away, with no dialog and no removal on the server.
        server.config().put("removeToWorkOrder", 1);
        init();
        GAUser user = loginGuest();
        PassportActivity passport = openPassport();
        view(passport, "playfun_passport_del").performClick();
        Intent page = started(passport, CustomWebActivity.class);
        assertEquals(server.baseUrl() + "/customerService/cancellation", page.getStringExtra("url"));
        assertEquals(0, server.user(user.getUid()).removed);
    }

    @Test
    public void loginOfAnAccountPendingRemovalOffersToKeepIt() throws Exception {
        // A nanoTime suffix makes the guest ID unique to this run, and logging in twice with it
        // reaches the same server account.
        String guestID = "guest-" + System.nanoTime();
        init();
        GAUser user = loginGuest(guestID);
        // deleteCurrentAccount shows the same confirm dialog from the game activity, without
        // opening the account centre.
        GAPlatform.getInstance().deleteCurrentAccount(game);
        inDialog("playfun_account_cancel_confirm_ok").performClick();
        await(() -> calls.contains("onLogout []"));
        // Clearing calls lets the later onLogin checks see only the second login.
        calls.clear();

        loginGuest(guestID);
        // Logging into an account pending removal stops at a prompt, and no onLogin is reported
        // until the user chooses.
        assertTrue(((TextView) inDialog("playfun_account_cancel_prompt_content")).getText().toString().contains("14 days"));
        assertNull(call("onLogin"));
        // Keeping the account completes the held login, reports onLoginSuccess with the user and
        // returns the server's removed field to 0.
        inDialog("playfun_account_cancel_prompt_confirm").performClick();
        await(() -> call("onLogin") != null);
        assertTrue(call("onLoginSuccess").contains("GAUser"));
        assertEquals(0, server.user(user.getUid()).removed);

        // logging out from the prompt instead goes back to the login dialog
        GAPlatform.getInstance().deleteCurrentAccount(game);
        inDialog("playfun_account_cancel_confirm_ok").performClick();
        // This second delete is awaited on the server record, which must reach 2 before the next
        // login meets the prompt again.
        await(() -> server.user(user.getUid()).removed == 2);
        loginGuest(guestID);
        // Cancelling from the prompt leaves no current user and starts the login dialog.
        inDialog("playfun_account_cancel_prompt_cancel").performClick();
        assertNull(GALoginManager.getInstance().getCurrLoginUser());
        assertNotNull(started(game, SocialDialogLoginActivity.class));
    }

    @Test
    public void floatingButtonOpensTheAccountCentreAndFollowsPauseAndResume() throws Exception {
        init();
        loginGuest();
        // btnFloatView is private, so it is read by reflection; after login it holds the floating
        // button's view.
        Field button = FloatWindowService.class.getDeclaredField("btnFloatView");
        button.setAccessible(true);
        View floating = (View) button.get(FloatWindowService.getInstance());
        assertNotNull(floating);
        // onPause removes the button through work posted to the main looper, so the looper is
        // idled before the field is checked.
        GAPlatform.getInstance().onPause(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(button.get(FloatWindowService.getInstance()));
        // onResume creates a new button view, so the field is read again rather than keeping the
        // old reference.
        GAPlatform.getInstance().onResume(game);
        floating = (View) button.get(FloatWindowService.getInstance());
        // A down and an up at the same point (5, 5), 50 ms apart, form a tap, which opens the
        // account centre.
        long now = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotNull(awaitStarted(game, PassportActivity.class));
    }

    @Test
    public void screensWithoutACallerOpen() throws Exception {
        init();
        loginGuest();
        PassportActivity passport = openPassport();
        // These are called directly on the activity, with no click having asked for them.
        passport.onSwitchAccount();
        assertTrue(shown(passport, SwitchAccountFragment.class));
        assertEquals(View.VISIBLE, view(passport, "playfun_layout_switch_google").getVisibility());
        passport.onParameterVisualization();
        assertTrue(shown(passport, ParameterVisualizationFragment.class));
        // The parameter list must hold more than 20 rows; their content is not checked.
        assertTrue(((android.widget.ListView) view(passport, "playfun_parameter_visualization_list_view")).getAdapter().getCount() > 20);
        passport.push(new EmailChangePasswordFragment());
        assertTrue(shown(passport, EmailChangePasswordFragment.class));
    }
}
