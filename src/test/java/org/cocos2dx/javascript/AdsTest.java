/*
 * Checks the ad and analytics layer by reading what the SDK classes under stubs and the script
 * bridge write to Robolectric's log. Each test launches AppActivity afresh, drives MyGameAds,
 * IronSourceAds, MyUnityAds or MyFirebaseAnalytics, and counts exact messages per tag.
 * Interstitial load answers reach their listener only when the main looper is idled, and script
 * callbacks only after waitForGL drains the GL thread, so one of these waits sits between each
 * action and the count that depends on it.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.cocos2dx.javascript.TestSupport.count;
import static org.cocos2dx.javascript.TestSupport.startApp;
import static org.cocos2dx.javascript.TestSupport.waitForGL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ironsource.mediationsdk.logger.IronSourceError;

import org.cocos2dx.javascript.Ads.IronSourceAds;
import org.cocos2dx.javascript.Ads.MyGameAds;
import org.cocos2dx.javascript.Ads.MyUnityAds;
import org.cocos2dx.javascript.Firebase.MyFirebaseAnalytics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String BRIDGE = "Cocos2dxJavascriptJavaBridge";

    @Before
    public void startAppAndItsAdSdks() throws Exception {
        startApp();
    }

    @Test
    public void gameAdsGoToChosenNetworkAndType() {
        // Row i holds the log tag and message expected for network i / 2 and type i % 2: row 0 is
        // network 0 type 0, an IronSource interstitial, and row 3 is network 1 type 1, a Unity
        // rewarded video.
        String[][] shows = {{"IronSource", "showInterstitial Interstitial"}, {"IronSource", "showRewardedVideo RewardedVideo"},
                {"ShowAdPlacementContent", "show Interstitial on AppActivity"}, {"ShowAdPlacementContent", "show RewardedVideo on AppActivity"}};
        for (int i = 0; i < shows.length; i++) {
            MyGameAds.setAdsNetwork(i / 2);
            MyGameAds.setAdsType(i % 2);
            // The first answer goes unchecked; idling the main looper then delivers any
            // interstitial load answer already posted, so the next query can find the ad ready.
            MyGameAds.isGameAdsReady();
            shadowOf(getMainLooper()).idle();
            assertTrue(MyGameAds.isGameAdsReady());
            MyGameAds.showGameAds();
            assertEquals(1, count(shows[i][0], shows[i][1]));
        }
        // Network 2 and type 2 fall outside the table: each pair must report not ready, and its
        // show must log nothing, as the totals below confirm.
        for (int[] unknown : new int[][]{{2, 0}, {0, 2}, {1, 2}}) {
            MyGameAds.setAdsNetwork(unknown[0]);
            MyGameAds.setAdsType(unknown[1]);
            assertFalse(MyGameAds.isGameAdsReady());
            MyGameAds.showGameAds();
        }
        // Filtered to "show" messages because the IronSource tag also carries init, load and
        // lifecycle lines; two means only the first loop's shows got through.
        assertEquals(2, ShadowLog.getLogsForTag("IronSource").stream().filter(item -> item.msg.startsWith("show")).count());
        assertEquals(2, ShadowLog.getLogsForTag("ShowAdPlacementContent").size());
    }

    @Test
    public void ironSourceInitsWithFallbackIdAndShowsOnlyWhenReady() throws Exception {
        assertEquals(1, count("IronSource", "getAdvertiserId: none found"));
        assertEquals(1, count("IronSource", "setUserId userId"));
        assertEquals(1, count("IronSource", "init YOUR_IRONSOURCE_APP_KEY REWARDED_VIDEO"));
        IronSourceAds.loadInterstitial();
        shadowOf(getMainLooper()).idle();
        // Two shows after one load log only one, because the stub's showInterstitial clears its
        // ready flag and the second show is refused.
        IronSourceAds.showInterstitial(MyGameAds.PLACEMENT_ID_INTERSTITIAL);
        IronSourceAds.showInterstitial(MyGameAds.PLACEMENT_ID_INTERSTITIAL);
        assertEquals(1, count("IronSource", "showInterstitial Interstitial"));

        // Right after the show the next load's answer still waits on the main looper; the four
        // loads count every load since launch, the explicit one above included.
        assertFalse(IronSourceAds.isInterstitialReady());
        shadowOf(getMainLooper()).idle();
        assertTrue(IronSourceAds.isInterstitialReady());
        assertEquals(4, count("IronSource", "loadInterstitial"));

        IronSourceAds.showRewardedVideo(MyGameAds.PLACEMENT_ID_REWARDED_VIDEO);
        // The stub plays the rewarded video to its end at once; draining the GL thread lets its
        // script calls, and the earlier interstitial's close, reach the bridge log.
        waitForGL();
        assertEquals(1, count(BRIDGE, "evalString: IronSourceAds.getInstance().onInterstitialAdClosed()"));
        assertEquals(1, count(BRIDGE, "evalString: IronSourceAds.getInstance().onRewardedVideoRewarded()"));
        assertEquals(1, count(BRIDGE, "evalString: IronSourceAds.getInstance().onRewardedVideoClosed()"));
    }

    @Test
    public void ironSourceLoadErrorsReloadAndErrorCode508InitsAgain() {
        ShadowLog.clear();
        IronSourceAds.getInstance().onInterstitialAdLoadFailed(new IronSourceError(509, "no fill"));
        IronSourceAds.getInstance().onInterstitialAdShowFailed(new IronSourceError(520, "no ad"));
        // A 509 load failure and a 520 show failure each cause one reload and no new init.
        assertEquals(2, count("IronSource", "loadInterstitial"));
        assertEquals(0, count("IronSource", "init YOUR_IRONSOURCE_APP_KEY INTERSTITIAL"));

        // 508 is the code the stub gives a load made before the interstitial unit is initialised;
        // here it re-runs that unit's init and loads once more.
        IronSourceAds.getInstance().onInterstitialAdLoadFailed(new IronSourceError(508, "init failed"));
        assertEquals(1, count("IronSource", "init YOUR_IRONSOURCE_APP_KEY INTERSTITIAL"));
        assertEquals(3, count("IronSource", "loadInterstitial"));
    }

    @Test
    public void unityShowsReadyContentAndTellsScriptHowItFinished() throws Exception {
        MyUnityAds.showInterstitial(MyGameAds.PLACEMENT_ID_INTERSTITIAL);
        MyUnityAds.showRewardedVideo(MyGameAds.PLACEMENT_ID_REWARDED_VIDEO);
        // The second rewarded show is refused with a not-ready log, so only two placements reach
        // ShowAdPlacementContent.
        MyUnityAds.showRewardedVideo(MyGameAds.PLACEMENT_ID_REWARDED_VIDEO);
        waitForGL();
        assertEquals(1, count("MyUnityAds", "This Placement RewardedVideois not ready!"));
        assertEquals(2, ShadowLog.getLogsForTag("ShowAdPlacementContent").size());
        assertEquals(3, ShadowLog.getLogsForTag(BRIDGE).size());
        // The script hears the rewarded video's close before its reward.
        assertEquals("evalString: MyUnityAds.getInstance().onInterstitialAdClosed()", ShadowLog.getLogsForTag(BRIDGE).get(0).msg);
        assertEquals("evalString: MyUnityAds.getInstance().onRewardedVideoClosed()", ShadowLog.getLogsForTag(BRIDGE).get(1).msg);
        assertEquals("evalString: MyUnityAds.getInstance().onRewardedVideoRewarded()", ShadowLog.getLogsForTag(BRIDGE).get(2).msg);
    }

    @Test
    public void analyticsHandsEventToFirebase() {
        MyFirebaseAnalytics.logEvent("Show Ads", "Click On Button Start");
        assertEquals(1, count("FirebaseAnalytics", "logEvent Show Ads Bundle[{value=Click On Button Start}]"));
    }
}
