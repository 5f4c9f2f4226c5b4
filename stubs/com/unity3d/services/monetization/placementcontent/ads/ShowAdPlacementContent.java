// Stand-in for the Unity Ads monetization SDK's video ad: a show plays to a viewer who watches to
// the end.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
    private final String placementId;

    public ShowAdPlacementContent(String placementId) {
        this.placementId = placementId;
    }

    public void show(Activity activity, ShowAdListenerAdapter listener) {
        Log.d("ShowAdPlacementContent", "show " + placementId + " on " + activity.getClass().getSimpleName());
        listener.onAdStarted(placementId);
        listener.onAdFinished(placementId, UnityAds.FinishState.COMPLETED);
    }
}
