// Stand-in for the Unity Ads monetization SDK (not served by any registry): no network and no ads
// on screen. After initialize every placement has an ad ready; the content handed out is that ad,
// and the placement's next one is ready when the main thread next runs. It logs what it is given.
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.HashSet;
import java.util.Set;

public class UnityMonetization {
    private static final String TAG = "UnityMonetization";
    private static boolean initialized;
    private static IUnityMonetizationListener listener;
    private static final Set<String> waiting = new HashSet<>();

    public enum PlacementContentState {}

    public static void initialize(Activity activity, String gameId, IUnityMonetizationListener listener, boolean testMode) {
        Log.d(TAG, "initialize " + gameId + " testMode=" + testMode);
        UnityMonetization.listener = listener;
        waiting.clear();
        initialized = true;
    }

    public static boolean isReady(String placementId) {
        return initialized && !waiting.contains(placementId);
    }

    public static PlacementContent getPlacementContent(final String placementId) {
        waiting.add(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                waiting.remove(placementId);
                listener.onPlacementContentReady(placementId, new ShowAdPlacementContent(placementId));
            }
        });
        return new ShowAdPlacementContent(placementId);
    }
}
