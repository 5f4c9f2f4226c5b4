// Stand-in for the Unity Ads monetization SDK's show listener: it hears nothing until overridden.
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

public class ShowAdListenerAdapter {
    public void onAdStarted(String placementId) {
    }

    public void onAdFinished(String placementId, UnityAds.FinishState withState) {
    }
}
