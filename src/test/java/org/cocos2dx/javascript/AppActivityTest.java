/*
 * Launches the app as Android would and opens a game the way the script does, checking that
 * AppActivity starts both ad SDKs once and that PlayActivity takes the size and controller ids it
 * stored.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.TestSupport.count;
import static org.cocos2dx.javascript.TestSupport.startApp;
import static org.cocos2dx.javascript.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import classic.game.retro.emulator.nes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsBothAdSdksAndBridgeOpensChosenGame() throws Exception {
        AppActivity app = startApp();
        // The manifest's launch intent must resolve to AppActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(1, count("IronSource", "init YOUR_IRONSOURCE_APP_KEY REWARDED_VIDEO"));
        assertEquals(1, count("UnityMonetization", "initialize YOUR_UNITY_GAME_ID testMode=false"));

        // Size id 2 gives a 320x470 view and controller id 1 shows the joystick; Robolectric only
        // records the started intent, so PlayActivity is built from it by hand.
        AppActivity.playGame("placeholder.nes", 2, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        waitFor("NESView", "load 24592 bytes: iNES image");
        assertEquals(1, count("NESView", "setNesSize 320x470"));
        assertEquals(View.VISIBLE, play.get().findViewById(R.id.joyStick).getVisibility());
        play.pause().stop().destroy();
    }
}
