/*
 * GAPlatform.showReviewFlow and getFCMToken are checked here. showReviewFlow picks its path from
 * the game activity's package name, and both paths end in an onReviewComplete callback.
 * ReviewManager.launched records each activity handed to the in-app flow, so comparing counts
 * before and after a call shows whether that flow ran. HuaweiGame changes only the package name,
 * which routes the call to an app-market page instead. The push-token test shows getFCMToken
 * reporting stored switches beside the token.
 */
package com.ga.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.common.utils.StoreUtils;
import com.google.android.play.core.review.ReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In-app review and the push token, through GAPlatform. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndPushTokenTest extends GATestSupport {

    /** A game built for Huawei's store. */
    public static class HuaweiGame extends Activity {
        @Override
        public String getPackageName() {
            // This override is the only difference from a plain Activity, and it is what sends
            // showReviewFlow to the app-market page.
            return "com.syvotia.playfun.us.gg.huawei";
        }
    }

    @Test
    public void reviewRunsGooglesFlowThenCompletes() throws Exception {
        init();
        GAPlatform.getInstance().showReviewFlow(game);
        // The newest entry in launched must be this very activity, not one recorded by an earlier
        // test.
        assertSame(game, ReviewManager.launched.get(ReviewManager.launched.size() - 1));
        assertEquals("onReviewComplete []", call("onReview"));
    }

    @Test
    public void huaweiBuildsOpenTheirStorePageThenComplete() throws Exception {
        // Counting launches first lets the test show that this build never starts the
        // ReviewManager flow.
        int launched = ReviewManager.launched.size();
        // The shared game activity is replaced before init, so both init and showReviewFlow see
        // the new package name.
        game = Robolectric.buildActivity(HuaweiGame.class).setup().get();
        init();
        GAPlatform.getInstance().showReviewFlow(game);
        // The app-market intent targets that market's package and names this build's package in
        // APP_PACKAGENAME.
        Intent store = started(game, "com.huawei.appmarket.intent.action.AppDetail");
        assertEquals("com.huawei.appmarket", store.getPackage());
        assertEquals("com.syvotia.playfun.us.gg.huawei", store.getStringExtra("APP_PACKAGENAME"));
        assertEquals(launched, ReviewManager.launched.size());
        assertEquals("onReviewComplete []", call("onReview"));
    }

    @Test
    public void pushTokenComesWithTheStoredPushSwitches() throws Exception {
        init();
        // The callback reports an empty token, then this ga.app.push switch, then a second switch
        // that is still false; in CustomWebActivityTest it turns true once the agreement is
        // confirmed.
        StoreUtils.putBoolean(game, "ga.app.push", true);
        GAPlatform.getInstance().getFCMToken(game);
        assertEquals("onPushToken [, true, false]", call("onPushToken"));
    }
}
