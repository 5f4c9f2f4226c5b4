package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.Ads.IronSourceAds;
import org.cocos2dx.javascript.Ads.MyUnityAds;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity that hosts the game's script. It starts both ad SDKs and keeps the game,
 * screen size id and controller id that the script chose, which PlayActivity reads on create.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity instance;

    private String currentGamePath;
    private int nesSizeId = 0;
    private int controllerId = 0;

    public static AppActivity getInstance() {
        return instance;
    }

    public int getNesSizeId() {
        return nesSizeId;
    }

    public int getControllerId() {
        return controllerId;
    }

    public String getCurrentGamePath() {
        return currentGamePath;
    }

    /**
     * Called by the game's script through the JS bridge: opens PlayActivity on a ROM asset.
     */
    public static void playGame(String gamePath, int nesSizeId, int controllerId) {
        instance.currentGamePath = gamePath;
        instance.nesSizeId = nesSizeId;
        instance.controllerId = controllerId;
        instance.startActivity(new Intent(instance, PlayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        IronSourceAds.getInstance().initSDK(this);
        MyUnityAds.getInstance().initSDK(this);
    }
}
