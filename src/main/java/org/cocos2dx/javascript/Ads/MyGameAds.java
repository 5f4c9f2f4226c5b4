/*
 * Routes the game's show and readiness requests to one of two ad networks, chosen by two stored
 * integers that the game sets beforehand. adsNetwork selects IronSource (0) or Unity Ads (1).
 * adsType selects interstitial (0) or rewarded video (1). Both fields default to 0, which means an
 * IronSource interstitial until the setters run.
 */
package org.cocos2dx.javascript.Ads;

import android.util.Log;

public class MyGameAds {
    private static final String TAG = "MyGameAds";
    /**
     * Both networks receive these names. MyUnityAds also compares finished placement ids against
     * them, so they must match the placements configured for each network.
     */
    public static final String PLACEMENT_ID_REWARDED_VIDEO = "RewardedVideo";
    public static final String PLACEMENT_ID_INTERSTITIAL = "Interstitial";

    private static int adsNetwork;
    private static int adsType;

    /**
     * 广告网络
     */
    public static void setAdsNetwork(int adsNetwork) {
        Log.d(TAG,"setAdsNetwork: "+adsNetwork);
        MyGameAds.adsNetwork = adsNetwork;
    }

    /**
     * 广告类型
     */
    public static void setAdsType(int adsType) {
        Log.d(TAG,"setAdsType: "+adsType);
        MyGameAds.adsType = adsType;
    }

    /**
     * 展示广告
     */
    public static void showGameAds() {
        // A network or type outside 0 and 1 matches no case and nothing is shown.
        switch (adsNetwork){
            // IronSource
            case 0:{
                switch (adsType){
                    case 0:{
                        IronSourceAds.showInterstitial(PLACEMENT_ID_INTERSTITIAL);
                    }
                    break;
                    case 1:{
                        IronSourceAds.showRewardedVideo(PLACEMENT_ID_REWARDED_VIDEO);
                    }
                    break;
                }
            }
            break;
            // UnityAds
            case 1:{
                switch (adsType){
                    case 0:{
                        MyUnityAds.showInterstitial(PLACEMENT_ID_INTERSTITIAL);
                    }
                    break;
                    case 1:{
                        MyUnityAds.showRewardedVideo(PLACEMENT_ID_REWARDED_VIDEO);
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * 广告是否准备好
     */
    public static boolean isGameAdsReady() {
        // For example, network 0 with type 0 returns IronSourceAds.isInterstitialReady, which also
        // requests a load when not ready. An unmatched network or type falls through to false.
        switch (adsNetwork){
            // IronSource
            case 0:{
                switch (adsType){
                    case 0:{
                        return IronSourceAds.isInterstitialReady();
                    }
                    case 1:{
                        return IronSourceAds.isRewardedVideoAvailable();
                    }
                }
            }
            break;
            // UnityAds
            case 1:{
                switch (adsType){
                    case 0:{
                        return MyUnityAds.isInterstitialReady();
                    }
                    case 1:{
                        return MyUnityAds.isRewardedVideoAvailable();
                    }
                }
            }
            break;
        }

        return false;
    }
}
