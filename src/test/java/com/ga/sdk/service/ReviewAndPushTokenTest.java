package com.ga.sdk.service;

import static com.ga.sdk.GATestSupport.await;
import static com.ga.sdk.GATestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.common.utils.StoreUtils;
import com.google.android.play.core.review.ReviewManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gaserver.GAServer;

/** In-app review and the push token, through GAPlatform. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndPushTokenTest {
    private static GAServer server;

    /** A game built for Huawei's store. */
    public static class HuaweiGame extends Activity {
        @Override
        public String getPackageName() {
            return "com.syvotia.playfun.us.gg.huawei";
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GAServer().start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private <T extends Activity> T started(Class<T> clazz) throws Exception {
        GATestSupport.reset();
        T game = Robolectric.buildActivity(clazz).setup().get();
        GAPlatform.getInstance().init(game, GATestSupport.listener());
        await(() -> call("onInit") != null);
        return game;
    }

    @Test
    public void reviewRunsGooglesFlowThenCompletes() throws Exception {
        Activity game = started(Activity.class);
        GAPlatform.getInstance().showReviewFlow(game);
        assertSame(game, ReviewManager.launched.get(ReviewManager.launched.size() - 1));
        assertEquals("onReviewComplete []", call("onReview"));
    }

    @Test
    public void huaweiBuildsOpenTheirStorePageThenComplete() throws Exception {
        int launched = ReviewManager.launched.size();
        HuaweiGame game = started(HuaweiGame.class);
        GAPlatform.getInstance().showReviewFlow(game);
        Intent store = shadowOf(game).getNextStartedActivity();
        while (!"com.huawei.appmarket.intent.action.AppDetail".equals(store.getAction())) store = shadowOf(game).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", store.getPackage());
        assertEquals("com.syvotia.playfun.us.gg.huawei", store.getStringExtra("APP_PACKAGENAME"));
        assertEquals(launched, ReviewManager.launched.size());
        assertEquals("onReviewComplete []", call("onReview"));
    }

    @Test
    public void pushTokenComesWithTheStoredPushSwitches() throws Exception {
        Activity game = started(Activity.class);
        StoreUtils.putBoolean(game, "ga.app.push", true);
        GAPlatform.getInstance().getFCMToken(game);
        assertEquals("onPushToken [, true, false]", call("onPushToken"));
    }
}
