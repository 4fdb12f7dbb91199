/*
 * The web pages opened through GAPlatform and the agreement dialog are covered here. Each page is
 * a CustomWebActivity started with url and title extras, and the tests build it from that intent
 * to check the WebView's loaded URL and the title view. Consent is stored through StoreUtils under
 * ga.agreement and playfun_user_protocol_ver. A guest login asks again when the server's
 * userProtocolVersion exceeds the stored version. A server protocolState of 0 stops both page
 * calls from starting anything.
 */
package com.ga.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.common.utils.Base64;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.login.GALoginManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** The web pages (customer service, user agreement, privacy policy) and the agreement dialog. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebActivityTest extends GATestSupport {

    @Test
    public void customerServiceOpensTheHelpPageWithTheRolePayload() throws Exception {
        init();
        // The logged-in guest supplies the uid and token the payload has to carry.
        GAUser user = loginGuest();
        GARoleData role = new GARoleData();
        role.setServerID("7");
        role.setRoleID("42");
        role.setRoleName("Hero");
        GAPlatform.getInstance().showCustomServiceCenter(game, role);
        Intent intent = started(game, CustomWebActivity.class);
        String url = server.baseUrl() + "/customerServiceV2/list";
        assertEquals(url, intent.getStringExtra("url"));
        // roleData is Base64 of a JSON object combining the user's uid and token, the role's
        // fields and the configured appId.
        JSONObject payload = new JSONObject(Base64.decode(intent.getStringExtra("roleData")));
        assertEquals(user.getUid(), payload.getString("uid"));
        assertEquals(user.getToken(), payload.getString("token"));
        assertEquals("42", payload.getString("roleId"));
        assertEquals("1001", payload.getString("appId"));

        // Building the activity from the started intent runs its setup much as a real launch
        // would.
        CustomWebActivity page = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
        WebView web = (WebView) ResourceUtils.getView(page, "R.id.playfun_protocol_content");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Help", ((TextView) ResourceUtils.getView(page, "R.id.playfun_protocol_title")).getText().toString());
        // once the page has loaded, it is handed the payload
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("javascript:setUserInfo('" + intent.getStringExtra("roleData") + "')", shadowOf(web).getLastLoadedUrl());
        // the page's test.hello() closes it
        Object js = shadowOf(web).getJavascriptInterface("test");
        // hello is found by reflection because the test holds the interface object only as Object.
        Method hello = js.getClass().getDeclaredMethod("hello");
        hello.setAccessible(true);
        hello.invoke(js);
        assertTrue(page.isFinishing());
    }

    @Test
    public void agreementAndPrivacyPagesOpenTheConfiguredUrlsOnlyWhileTheProtocolIsOn() throws Exception {
        init();
        GAPlatform.getInstance().showUserAgreementWeb(game);
        Intent agreement = started(game, CustomWebActivity.class);
        assertEquals(server.baseUrl() + "/protocol/user", agreement.getStringExtra("url"));
        assertEquals("User Agreement", agreement.getStringExtra("title"));
        GAPlatform.getInstance().showPrivacyAgreementWeb(game);
        Intent privacy = started(game, CustomWebActivity.class);
        assertEquals(server.baseUrl() + "/protocol/privacy", privacy.getStringExtra("url"));
        // The privacy page is built from its intent to check that the WebView loads the url extra
        // unchanged.
        CustomWebActivity page = Robolectric.buildActivity(CustomWebActivity.class, privacy).setup().get();
        WebView web = (WebView) ResourceUtils.getView(page, "R.id.playfun_protocol_content");
        assertEquals(privacy.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy Policy", ((TextView) ResourceUtils.getView(page, "R.id.playfun_protocol_title")).getText().toString());

        // a page without a URL closes at once
        assertTrue(Robolectric.buildActivity(CustomWebActivity.class, new Intent(game, CustomWebActivity.class)).setup().get().isFinishing());

        // A protocolState of 0 only takes effect once reset and init fetch the changed config.
        server.config().put("protocolState", 0);
        reset();
        init();
        GAPlatform.getInstance().showUserAgreementWeb(game);
        GAPlatform.getInstance().showPrivacyAgreementWeb(game);
        assertNull(started(game, CustomWebActivity.class));
    }

    @Test
    public void agreementDialogConfirmRecordsConsentAndTellsTheGame() throws Exception {
        init();
        GAPlatform.getInstance().showUserAgreementDialog(game);
        // The dialog's two links open the same URLs as the direct calls and leave the dialog up,
        // so confirm can still be clicked.
        inDialog("playfun_user_protocol_btn").performClick();
        assertEquals(server.baseUrl() + "/protocol/user", started(game, CustomWebActivity.class).getStringExtra("url"));
        inDialog("playfun_protocol_privacy_btn").performClick();
        assertEquals(server.baseUrl() + "/protocol/privacy", started(game, CustomWebActivity.class).getStringExtra("url"));
        inDialog("playfun_protocol_confirm").performClick();
        assertEquals("onPolicyResult [true]", call("onPolicyResult"));
        // Confirming also triggers onPushToken, whose third value is now true, where it was false
        // before consent.
        assertEquals("onPushToken [, true, true]", call("onPushToken"));
        assertTrue(StoreUtils.getBoolean(game, "ga.agreement", false));
        // Accepted version 1 is stored, for comparison with the server's userProtocolVersion at
        // later logins.
        assertEquals(1, StoreUtils.getInt(game, "playfun_user_protocol_ver", 0));

        // agreed already: told again without a dialog, and a guest login asks nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The dialog count taken above is the baseline: neither the repeated call nor the guest
        // login may add to it.
        calls.clear();
        GAPlatform.getInstance().showUserAgreementDialog(game);
        assertEquals("onPolicyResult [true]", call("onPolicyResult"));
        loginGuest();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // a newer agreement version asks again at the next guest login
        server.config().put("userProtocolVersion", 2);
        // After reset and init fetch version 2, the stored version 1 is older, so the guest login
        // shows the dialog again.
        reset();
        init();
        loginGuest();
        assertNotNull(inDialog("playfun_protocol_confirm"));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingTheAgreementLogsOutAndOpensTheLoginDialog() throws Exception {
        init();
        loginGuest();
        // a guest login asks for the agreement
        inDialog("playfun_protocol_refuse").performClick();
        // Refusing logs the guest out, clears the current user and reopens the login dialog, and
        // no onPolicyResult is sent.
        assertTrue(calls.contains("onLogout []"));
        assertNull(GALoginManager.getInstance().getCurrLoginUser());
        assertNotNull(started(game, SocialDialogLoginActivity.class));
        assertNull(call("onPolicyResult"));
    }
}
