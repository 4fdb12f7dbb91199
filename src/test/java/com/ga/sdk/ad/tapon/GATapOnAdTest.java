/*
 * Rewarded ads are driven through GAPlatform, and each test checks both the listener calls and the
 * public static fields of the ad SDK classes. Each test clears the ad SDK's app id and then runs
 * init, so seeing the id filled in again shows that init started the SDK after consent. Loads,
 * retries and delays run on Robolectric's main looper, so the tests move time forward by idling it
 * instead of sleeping. The consent test sets a static UMP status, and tearDown puts it back.
 */
package com.ga.sdk.ad.tapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ga.sdk.GAPlatform;
import com.ga.sdk.GATestSupport;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.plugin.ad.reward.IRewardAdListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.torvolia.core.api.TUSDK;
import com.torvolia.rewardvideo.api.TURewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Rewarded ads and ad consent through the TapOn plugin of the shipped config. */
@RunWith(RobolectricTestRunner.class)
public class GATapOnAdTest extends GATestSupport {
    /**
     * Holds the listener calls in arrival order as "name [args]" strings; copy-on-write, so await
     * can read the list while callbacks append to it without a ConcurrentModificationException.
     */
    private final List<String> ad = new CopyOnWriteArrayList<>();
    /**
     * A dynamic proxy implements every IRewardAdListener method at once, so the recorder keeps
     * working when the interface gains methods; it returns null, which only suits methods
     * returning void or an object.
     */
    private final IRewardAdListener recorder = (IRewardAdListener) Proxy.newProxyInstance(IRewardAdListener.class.getClassLoader(),
            new Class<?>[]{IRewardAdListener.class}, (proxy, method, args) -> {
                // args is null for a method with no parameters; recording it as "[]" makes "onShow
                // []" and "onClosed []" follow the same format as calls with arguments.
                ad.add(method.getName() + " " + (args == null ? "[]" : Arrays.toString(args)));
                return null;
            });

    @Before
    public void setUp() throws Exception {
        // Cleared before init, so the first test can tell that init itself set it again.
        TUSDK.appId = null;
        init();
    }

    @After
    public void tearDown() {
        // The UMP requirement status is static test state, so the REQUIRED set by the consent test
        // would otherwise leak into later tests.
        UserMessagingPlatform.testSetPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
    }

    @Test
    public void initStartsTheAdSdkAfterConsentAndALoadedAdShowsAndRewards() throws Exception {
        assertEquals("local-tapon-app-id", TUSDK.appId);
        assertEquals("local-tapon-app-key", TUSDK.appKey);
        GAPlatform.getInstance().loadRewardAd("pos-1");
        // Runs the load queued on the main looper, so show finds an ad that is already loaded.
        shadowOf(Looper.getMainLooper()).idle();
        GAPlatform.getInstance().showRewardAd(game, "pos-1", "daily_bonus", recorder);
        await(() -> ad.contains("onClosed []"));
        // The reward carries the placement id and an amount of 1, and it comes between show and
        // close.
        assertEquals(Arrays.asList("onShow []", "onRewarded [pos-1, 1]", "onClosed []"), ad);
        // The scenario given to showRewardAd is the last one the ad SDK received.
        assertEquals("daily_bonus", TURewardVideoAd.scenarios.get(TURewardVideoAd.scenarios.size() - 1));
    }

    @Test
    public void showBeforeLoadWaitsForTheLoadThenShows() throws Exception {
        // No load comes first: show starts the load itself, and the ad plays once the load ends.
        GAPlatform.getInstance().showRewardAd(game, "pos-2", "", recorder);
        await(() -> ad.contains("onClosed []"));
        // Index 1, because onShow is recorded first.
        assertEquals("onRewarded [pos-2, 1]", ad.get(1));
    }

    @Test
    public void aFailingLoadIsRetriedThreeTimesThenReportedWithTheSdkCode() {
        TUSDK.appId = null; // the ad SDK refuses every load
        GAPlatform.getInstance().showRewardAd(game, "pos-3", "", recorder);
        // At 13 s of virtual time the retries are still pending and the game has heard nothing;
        // the failure arrives before 15 s, once, with the SDK's code -1 and its message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(Collections.emptyList(), ad);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("onFailed [-1, SDK is not initialized]"), ad);
        // a later load that succeeds does not show the ad the game was told had failed
        GAPlatform.getInstance().showGDPRConsentSecondDialog(game);
        GAPlatform.getInstance().loadRewardAd("pos-3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("onFailed [-1, SDK is not initialized]"), ad);
    }

    @Test
    public void secondConsentDialogStartsTheSdkAgainAndUmpDecidesThePrivacyOptions() {
        TUSDK.appId = null;
        GAPlatform.getInstance().showGDPRConsentSecondDialog(game);
        assertEquals("local-tapon-app-id", TUSDK.appId);
        // The answer follows UMP's privacy-options status rather than a value the ad hub keeps
        // itself.
        assertFalse(GAAd.getInstance().isPrivacyOptionsRequired());
        UserMessagingPlatform.testSetPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        assertTrue(GAAd.getInstance().isPrivacyOptionsRequired());
    }
}
