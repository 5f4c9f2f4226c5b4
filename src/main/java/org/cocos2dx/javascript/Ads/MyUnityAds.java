/*
 * Wraps Unity Monetization placements for the Cocos2d-x game. The shared instance initializes the
 * SDK with the host activity and a listener that only logs events. Both static show methods go
 * through showAds. showAds checks readiness, shows the placement's ad content and, when the ad
 * finishes, posts close and reward events to JavaScript on the GL thread. Readiness is checked
 * against the fixed placement names in MyGameAds.
 */
package org.cocos2dx.javascript.Ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdListenerAdapter;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MyUnityAds {
    private static final String TAG = "MyUnityAds";

    private final String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Passed as the test-mode flag to UnityMonetization.initialize.
     */
    private final boolean TEST_MODE = false;

    public static MyUnityAds instance = new MyUnityAds();

    /**
     * Set by initSDK. showAds shows ads on this activity, so initSDK must run first.
     */
    private Activity activity;

    /**
     * Built once in the constructor and handed to the SDK in initSDK.
     */
    final IUnityMonetizationListener unityMonetizationListener;

    public MyUnityAds() {
        unityMonetizationListener = new UnityMonetizationListener();
    }

    public static MyUnityAds getInstance() {
        return instance;
    }

    /**
     * Logs only. Readiness is instead checked by polling UnityMonetization.isReady.
     */
    private class UnityMonetizationListener implements IUnityMonetizationListener {
        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            Log.d(TAG,
                    "onPlacementContentReady: "+placementId);
        }

        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
            Log.d(TAG,
                    "onPlacementContentStateChange: "+ placementId + " from " + previousState + " to " + newState);
        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError error, String message) {
            Log.d(TAG, "Error: " + String.format("%s - %s", error, message));
        }
    }

    /**
     * Interstitial and rewarded shows follow the same path. Only the placement id decides which
     * JavaScript callback fires later.
     */
    public static void showInterstitial(String placementID){
        getInstance().showAds(placementID);
    }

    public static void showRewardedVideo(String placementID){
        getInstance().showAds(placementID);
    }

    /**
     * Checks the fixed interstitial name, whatever id a later show uses.
     */
    public static boolean isInterstitialReady() {
        return UnityMonetization.isReady(MyGameAds.PLACEMENT_ID_INTERSTITIAL);
    }

    public static boolean isRewardedVideoAvailable() {
        return UnityMonetization.isReady(MyGameAds.PLACEMENT_ID_REWARDED_VIDEO);
    }

    public static void loadInterstitial() {
    }

    public static void loadRewardedVideo() {
    }

    public void initSDK(Activity activity) {
        //Init UnityAds
        Log.d(TAG,"initSDK");
        this.activity = activity;
        UnityMonetization.initialize(activity, unityGameID, unityMonetizationListener, TEST_MODE);
    }

    public void showAds(String placementID) {
        if (UnityMonetization.isReady(placementID)) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent(placementID);
            // Content of any other type is not shown, and nothing is logged for it.
            if (placementContent instanceof ShowAdPlacementContent) {

                final ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
                showAdPlacementContent.show(activity, new ShowAdListenerAdapter() {

                    @Override
                    public void onAdFinished(final String placementId, final UnityAds.FinishState state) {
                        Log.d(TAG, "Finish " + placementId + " : " + state);
                        // The finish callback comes from the SDK, so the JavaScript calls are
                        // posted to the Cocos GL thread.
                        AppActivity.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // A placement id matching neither fixed name produces no
                                // JavaScript call.
                                if(placementId.equals(MyGameAds.PLACEMENT_ID_INTERSTITIAL)){
                                    String jsStr = "MyUnityAds.getInstance().onInterstitialAdClosed()";
                                    Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                                }else if(placementId.equals(MyGameAds.PLACEMENT_ID_REWARDED_VIDEO)) {
                                    String jsStr = "MyUnityAds.getInstance().onRewardedVideoClosed()";
                                    // The close event is always sent before any reward. For
                                    // example, a SKIPPED finish sends only onRewardedVideoClosed,
                                    // while COMPLETED sends it and then onRewardedVideoRewarded.
                                    Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                                    // Only a fully watched video earns the reward
                                    if(state == UnityAds.FinishState.COMPLETED){
                                        jsStr = "MyUnityAds.getInstance().onRewardedVideoRewarded()";
                                        Cocos2dxJavascriptJavaBridge.evalString(jsStr);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdStarted(String placementId) {
                        Log.d(TAG, "Start " + placementId);
                    }
                });
            }
        } else {
            // An unready placement is only logged, so the game receives no close or reward
            // callback for this request.
            Log.d(TAG,"This Placement "+placementID+"is not ready!");
        }
    }
}
