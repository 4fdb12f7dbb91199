/*
 * The SDK's events are checked as they arrive at the Firebase Analytics and AppsFlyer test
 * doubles, whose event lists are static and grow across tests. setUp records each list's size
 * before init, and firebase() and appsFlyer() only search events from that point, so init's own
 * events count and earlier tests' events do not. The last helper from GATestSupport returns the
 * params of the latest event with the given name.
 */
package com.ga.sdk.plugin.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.ui.activities.SocialDialogLoginActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvotia.playfun.us.gg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/** The SDK's events reach Firebase Analytics and AppsFlyer through the analytics plugins of the shipped config. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest extends GATestSupport {
    /**
     * The indexes where this test's events begin in each static list.
     */
    private int firebaseFrom, appsFlyerFrom;

    @Before
    public void setUp() throws Exception {
        firebaseFrom = FirebaseAnalytics.events.size();
        appsFlyerFrom = AppsFlyerLib.getInstance().events.size();
        init();
    }

    /** The params of the last Firebase event of this name since the test began, or null. */
    private Bundle firebase(String name) {
        return last(FirebaseAnalytics.events, firebaseFrom, name);
    }

    private Map<String, Object> appsFlyer(String name) {
        return last(AppsFlyerLib.getInstance().events, appsFlyerFrom, name);
    }

    @Test
    public void initLoginRoleAndCustomEventsReachBothServices() throws Exception {
        // Searched in the whole list rather than from firebaseFrom.
        assertNotNull(FirebaseAnalytics.events.stream().filter(e -> e.first.equals("app_open")).findFirst().orElse(null));
        // The AppsFlyer dev key comes from the local params.
        assertEquals("local-dev-key", AppsFlyerLib.getInstance().devKey);
        assertNotNull(firebase("playfunsdk_init_begin"));
        assertNotNull(firebase("playfunsdk_init_success"));

        // a new guest from the login dialog
        GAPlatform.getInstance().login(game);
        // The guest button opens the guest tip dialog, and its confirm finishes the sign-up.
        opened(game, SocialDialogLoginActivity.class).findViewById(R.id.playfun_layout_login_guest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.playfun_guest_tip_confirm).performClick();
        await(() -> call("onLogin") != null);
        String uid = GALoginManager.getInstance().getCurrLoginUser().getUid();
        assertNotNull(firebase("playfunsdk_login_guest_begin"));
        assertEquals("Guest", firebase("sign_up").getString("method"));
        assertNotNull(firebase("playfunsdk_login_guest_success"));
        // The new guest's uid becomes the Firebase user id and AppsFlyer's playfun_sdk_id;
        // sdkVersion is set as a user property.
        assertEquals(uid, FirebaseAnalytics.userId);
        assertEquals("1.0.0", FirebaseAnalytics.userProperties.get("sdkVersion"));
        assertEquals(uid, appsFlyer("af_login").get("playfun_sdk_id"));
        assertEquals("Guest", appsFlyer("af_complete_registration").get("af_registration_method"));

        GARoleData role = new GARoleData();
        // A role submission of type 3 is reported as level_up, with the level and the role id.
        role.setType(3);
        role.setServerID("7");
        role.setRoleID("42");
        role.setRoleLevel("12");
        GAPlatform.getInstance().submitGameData(game, role);
        assertEquals("12", firebase("level_up").getString("level"));
        assertEquals("42", firebase("playfunsdk_level_up").getString("role_id"));

        GAPlatform.getInstance().submitCustomEvent("af_boss_won", Collections.singletonMap("boss", 3));
        // Firebase gets the value as the string "3", while AppsFlyer keeps the Integer 3.
        assertEquals("3", firebase("af_boss_won").getString("boss"));
        assertEquals(3, appsFlyer("af_boss_won").get("boss"));
    }

    @Test
    public void appsFlyerTakesCustomEventsNamedWithAfAndTutorialsOnly() {
        // shop_open goes to Firebase only. my_af_event reaches AppsFlyer even though it does not
        // begin with "af_".
        GAPlatform.getInstance().submitCustomEvent("shop_open", Collections.emptyMap());
        GAPlatform.getInstance().submitCustomEvent("my_af_event", Collections.emptyMap());
        // A completed tutorial becomes af_tutorial_completion, with the id, the content and
        // success true.
        GAPlatform.getInstance().onCompleteTutorial(2, "intro");
        assertNotNull(firebase("shop_open"));
        assertNull(appsFlyer("shop_open"));
        assertNotNull(appsFlyer("my_af_event"));
        Map<String, Object> tutorial = appsFlyer("af_tutorial_completion");
        assertEquals(2, tutorial.get("af_tutorial_id"));
        assertEquals("intro", tutorial.get("af_content"));
        assertEquals(true, tutorial.get("af_success"));
    }

    @Test
    public void purchaseEventsCarryThePrices() {
        GAOrder order = new GAOrder();
        order.setCpOrderID("9001");
        order.setProductID("gems_60");
        order.setPrice(199);
        order.setCurrency("USD");
        order.setLocalePriceAmountMicros("1990000");
        GAAnalytics.getInstance().onPurchaseBegin(order);
        // Firebase's orderPrice is the locale micros string, and its orderID is the cp order id.
        assertEquals("1990000", firebase("playfunsdk_pay_begin").getString("orderPrice"));
        assertEquals("9001", firebase("playfunsdk_pay_begin").getString("orderID"));
        // AppsFlyer's cp_order_id is the cp id as a Long. The amount "1.99" matches both the price
        // 199 in hundredths and 1,990,000 micros.
        assertEquals(9001L, appsFlyer("af_initiated_checkout").get("cp_order_id"));
        assertEquals("1.99", appsFlyer("af_sdk_initiated_checkout").get("amount"));

        // an order whose product was never fetched has no locale price: the event still goes, with 0
        order.setLocalePriceAmountMicros(null);
        GAAnalytics.getInstance().onPurchaseBegin(order);
        assertEquals("0", firebase("playfunsdk_pay_begin").getString("orderPrice"));
    }

    @Test
    public void firebaseCountsSharesOnChannelZeroOnly() {
        GAShareData share = new GAShareData();
        share.setShareChannel(2);
        share.setLinkUrl("https://example.com");
        GAPlatform.getInstance().shareContent(game, share);
        // A share on channel 2 sends no Firebase share event. Channel 0 does, with an empty
        // sdkUID, because this test never logs in.
        assertNull(firebase("playfunsdk_share_facebook"));
        share.setShareChannel(0);
        GAPlatform.getInstance().shareContent(game, share);
        assertEquals("", firebase("playfunsdk_share_facebook").getString("sdkUID"));
    }
}
