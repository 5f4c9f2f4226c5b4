/*
 * Bridges the IronSource mediation SDK to the Cocos2d-x JavaScript side for rewarded video and
 * interstitial ads. The shared instance is set up by initSDK with the host activity. initSDK looks
 * up the advertiser id on a background thread, then registers this object as both listeners and
 * initializes each ad unit. Static show and readiness methods act on the SDK directly. SDK
 * callbacks return to this instance, which requests a new interstitial after every show success,
 * show failure, close or load failure, and forwards reward and close events to JavaScript. The
 * activity must pass its onResume and onPause calls to this class.
 */
package org.cocos2dx.javascript.Ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IronSourceAds implements RewardedVideoListener, InterstitialListener  {

    private final String TAG = "IronSourceAds";
    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private final String FALLBACK_USER_ID = "userId";
    /**
     * Created when the class loads, but SDK callbacks reach it only after initSDK, because the
     * listeners are registered later in initIronSource.
     */
    public static IronSourceAds instance = new IronSourceAds();

    /**
     * Captured in initSDK and read by the advertiser id lookup, both init calls and the 508
     * re-init path.
     */
    private Activity  activity;
    /**
     * Set when a reward is granted and cleared when the rewarded video closes.
     */
    private Placement mPlacement;

    public IronSourceAds(){

    }

    public static IronSourceAds getInstance(){
        return instance;
    }

    public static void loadRewardedVideo(){
    }

    public static void loadInterstitial(){
        IronSource.loadInterstitial();
    }

    /**
     * Does nothing when no video is available, so the game gets no callback for that request.
     */
    public static void showRewardedVideo(String placementID){
        if(IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(placementID);
        }
    }

    public static void showInterstitial(String placementID){
        if(IronSource.isInterstitialReady()) {
            IronSource.showInterstitial(placementID);
        }
    }

    /**
     * A false result also requests an interstitial load, so repeated polling keeps asking the SDK
     * to load until one is ready.
     */
    public static boolean isInterstitialReady(){
        boolean isInterstitialReady = IronSource.isInterstitialReady();
        if(!isInterstitialReady){
            loadInterstitial();
        }
        return isInterstitialReady;
    }

    public static boolean isRewardedVideoAvailable(){
        return IronSource.isRewardedVideoAvailable();
    }


    private void initIronSource(final String appKey, String userId) {
        // Both listeners and the user id are set before either init call, so events raised during
        // initialization go to this instance.
        IronSource.setRewardedVideoListener(this);

        // Enables client-side callbacks in the adapter config before init, so rewards are
        // delivered through onRewardedVideoAdRewarded.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setInterstitialListener(this);

        IronSource.setUserId(userId);
        // Each ad unit is initialized by a separate call, with the same activity and key.
        IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        IronSource.init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
    }

    private void startIronSourceInitTask() {
        // Fetch the advertiser id off the main thread, then init with it as the user id
        AsyncTask<Void, Void, String> IronSourceInitTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(activity);
            }

            @Override
            protected void onPostExecute(String advertiserId) {
                // onPostExecute runs on the main thread. TextUtils.isEmpty treats null and
                // zero-length the same, so either result makes the SDK use the fixed
                // FALLBACK_USER_ID.
                String uid = advertiserId;
                if(TextUtils.isEmpty(uid)){
                    uid = FALLBACK_USER_ID;
                }
                initIronSource(APP_KEY, uid);
            }
        };

        // Returns at once and initialization finishes later, so ads are not ready when initSDK
        // returns.
        IronSourceInitTask.execute();
    }

    //////////////////////////////////////////
    // Implements IronSource lifecycle methods
    //////////////////////////////////////////
    public void initSDK(Activity activity){
        //Init IronSource
        Log.d(TAG,"initSDK");
        // Must be stored before the init task starts, because the background lookup and
        // initIronSource both read this field.
        this.activity = activity;
        //Integration validating helper
        IntegrationHelper.validateIntegration(activity);
        startIronSourceInitTask();
        // This runs right away, so it takes effect before the background init has finished.
        IronSource.shouldTrackNetworkState(activity, true);
    }

    public void onResume(Activity activity){
        IronSource.onResume(activity);
    }

    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    //////////////////////////////////////////
    // Implements RewardedVideoListener
    //////////////////////////////////////////
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        Log.d(TAG, "onRewardedVideoAvailabilityChanged " + available);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.d(TAG, "onRewardedVideoAdStarted");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Log.d(TAG, "onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.d(TAG,"onRewardedVideoAdRewarded "+placement);
        mPlacement = placement;
        // The SDK calls back on its own thread, so script evaluation is posted to the Cocos GL
        // thread where the JavaScript engine runs.
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String jsStr = "IronSourceAds.getInstance().onRewardedVideoRewarded()";
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        Log.d(TAG,"onRewardedVideoAdShowFailed "+ironSourceError);
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG,"onRewardedVideoAdClosed");
        // Drops the placement stored by the reward callback. A close with no reward still notifies
        // JavaScript below.
        if(null != mPlacement){
            mPlacement = null;
        }
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String jsStr = "IronSourceAds.getInstance().onRewardedVideoClosed()";
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }

    //////////////////////////////////////////
    // Implements InterstitialListener
    //////////////////////////////////////////
    /**
     * Invoked when Interstitial Ad is ready to be shown after load function was called.
     */
    @Override
    public void onInterstitialAdReady() {
        Log.d(TAG,"onInterstitialAdReady");
    }

    /**
     * invoked when there is no Interstitial Ad available after calling load function.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        Log.d(TAG,"onInterstitialAdLoadFailed "+error);
        // Only error code 508 re-initializes the interstitial unit before the reload. Any other
        // code goes straight to the reload. Each failure requests another load, so repeated
        // failures keep the load cycle going.
        if(error.getErrorCode() == 508){
            IronSource.init(activity,APP_KEY,IronSource.AD_UNIT.INTERSTITIAL);
        }
        IronSource.loadInterstitial();
    }

    /**
     * Invoked when the Interstitial Ad Unit has opened. This is the impression indication.
     */
    @Override
    public void onInterstitialAdOpened() {
        Log.d(TAG,"onInterstitialAdOpened");
    }

    /**
     * Invoked when the ad is closed and the user is about to return to the application.
     */
    @Override
    public void onInterstitialAdClosed() {
        Log.d(TAG,"onInterstitialAdClosed");
        // The next interstitial starts loading before JavaScript hears about the close.
        IronSource.loadInterstitial();
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String jsStr = "IronSourceAds.getInstance().onInterstitialAdClosed()";
                Cocos2dxJavascriptJavaBridge.evalString(jsStr);
            }
        });
    }

    /**
     * Invoked when the ad failed to show.
     * @param error - An object which represents the reason of showInterstitial failure.
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        Log.d(TAG,"onInterstitialAdShowFailed "+error);
        // A failed show also requests a fresh load, so a later readiness check has a chance to
        // succeed.
        IronSource.loadInterstitial();
    }

    /**
     * Invoked when the end user clicked on the interstitial ad.
     */
    @Override
    public void onInterstitialAdClicked() {
        Log.d(TAG,"onInterstitialAdClicked");
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.d(TAG,"onInterstitialAdShowSucceeded");
        // A load is requested as soon as the show succeeds, and onInterstitialAdClosed requests
        // another when the ad closes.
        IronSource.loadInterstitial();
    }
}
