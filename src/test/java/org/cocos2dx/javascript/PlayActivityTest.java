/*
 * Drives PlayActivity as a player would, through openGame, touch events and its settings dialog,
 * and checks it through the log: the NES view logs each tick with the key code in force, so
 * waitForKey reads the controller state the emulator sees. Key codes add bits: A 1, B 2, Select 4,
 * Start 8, up 16, down 32, left 64, right 128. Results arrive through the main looper and other
 * threads, so each check waits or idles first.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.cocos2dx.javascript.TestSupport.count;
import static org.cocos2dx.javascript.TestSupport.lastKey;
import static org.cocos2dx.javascript.TestSupport.openGame;
import static org.cocos2dx.javascript.TestSupport.touch;
import static org.cocos2dx.javascript.TestSupport.waitFor;
import static org.cocos2dx.javascript.TestSupport.waitForGL;
import static org.cocos2dx.javascript.TestSupport.waitForKey;
import static org.cocos2dx.javascript.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import classic.game.retro.emulator.nes.R;

import org.cocos2dx.javascript.Ads.MyGameAds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private static final String BRIDGE = "Cocos2dxJavascriptJavaBridge";
    /**
     * Only these three bits are compared, through & below, so other system UI flags on the window
     * do not matter.
     */
    private static final int HIDDEN_BARS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void romLoadsIntoSizedViewAndTicksUntilDestroyedElseFails() throws Exception {
        // Size id 1 maps to a 658x470 view; waitForKey(0) waits for the first tick with nothing
        // pressed.
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 1, 0);
        waitForKey(0);
        assertEquals(1, count("NESView", "setNesSize 658x470"));
        assertEquals(1, count("NESView", "load 24592 bytes: iNES image"));
        play.pause().stop().destroy();
        assertEquals(1, count("NESView", "destroy"));

        // A ROM path with no asset behind it ends in a "Failed loading ROM" alert, which appears
        // only after posted work runs, hence waitUntil.
        openGame("missing.nes", 0, 0);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Failed loading ROM", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Restored alone, with no AppActivity behind it, it fails its create and must still call
        // super.onDestroy, which Android checks through mCalled.
        ReflectionHelpers.setStaticField(AppActivity.class, "instance", null);
        ActivityController<PlayActivity> alone = Robolectric.buildActivity(PlayActivity.class).setup();
        // mCalled is cleared so the check below can pass only if onDestroy reaches super.onDestroy
        // again.
        ReflectionHelpers.setField(alone.get(), "mCalled", false);
        assertTrue(ReflectionHelpers.<Boolean>getField(alone.destroy().get(), "mCalled"));
    }

    @Test
    public void buttonsSetKeyAndTintWhileHeld() throws Exception {
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 0, 0);
        // Button i sets key bit 1 << i, so A, B, Select and Start give 1, 2, 4 and 8; each carries
        // a color filter only while held.
        int[] buttons = {R.id.a, R.id.b, R.id.select, R.id.start};
        for (int i = 0; i < buttons.length; i++) {
            View button = play.get().findViewById(buttons[i]);
            touch(button, ACTION_DOWN, 1, 1);
            waitForKey(1 << i);
            assertNotNull(button.getBackground().getColorFilter());
            touch(button, ACTION_UP, 1, 1);
            waitForKey(0);
            assertNull(button.getBackground().getColorFilter());
        }
        play.pause().stop().destroy();
    }

    @Test
    public void startShowsAdInsteadOnReadyPressFromThirtieth() throws Exception {
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 0, 0);
        // Network 0 type 0 routes game ads to IronSource interstitials.
        MyGameAds.setAdsNetwork(0);
        MyGameAds.setAdsType(0);
        View start = play.get().findViewById(R.id.start);
        for (int press = 1; press < 30; press++) {
            touch(start, ACTION_DOWN, 1, 1);
            touch(start, ACTION_UP, 1, 1);
            // Idling after each press delivers the interstitial load answer, so the ad is ready by
            // the thirtieth press; the first 29 presses show nothing.
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(0, count("IronSource", "showInterstitial Interstitial"));

        // The thirtieth press shows the ad and logs a Firebase event instead of pressing Start:
        // holding A afterwards gives key 1, not 9.
        touch(start, ACTION_DOWN, 1, 1);
        assertEquals(1, count("IronSource", "showInterstitial Interstitial"));
        assertEquals(1, count("FirebaseAnalytics", "logEvent Show Ads Bundle[{value=Click On Button Start}]"));
        touch(play.get().findViewById(R.id.a), ACTION_DOWN, 1, 1);
        waitForKey(1);

        // The next press acts as Start again, so A plus Start gives 9 and no second ad is shown.
        touch(start, ACTION_UP, 1, 1);
        touch(start, ACTION_DOWN, 1, 1);
        waitForKey(9);
        assertEquals(1, count("IronSource", "showInterstitial Interstitial"));
        play.pause().stop().destroy();
    }

    /** Touches the pad at eight points clockwise from fromDegrees (0 is right), then lets go. */
    private static void assertKeysAround(View pad, double fromDegrees, int... codes) throws Exception {
        // Each point lies 50 pixels from the view's centre; screen y grows downward, so each added
        // 45 degrees moves clockwise, and with fromDegrees 0 the first point is straight right and
        // the third straight down.
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(fromDegrees + 45 * i);
            touch(pad, ACTION_DOWN, pad.getWidth() / 2 + 50 * Math.cos(angle), pad.getHeight() / 2 + 50 * Math.sin(angle));
            waitForKey(codes[i]);
        }
        // The stub direction view sends 0 on any release, wherever the point.
        touch(pad, ACTION_UP, 0, 0);
        waitForKey(0);
    }

    @Test
    public void dPadSendsEightDirectionsAndRelease() throws Exception {
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 0, 0);
        // The view reports one bit per direction (1 right, 2 down-right ... 128 up-right) and the
        // activity turns it into NES bits, a diagonal being the sum of its two sides: right gives
        // 128, down-right 128 + 32 = 160, down 32.
        assertKeysAround(play.get().findViewById(R.id.viewDirection), 0, 128, 160, 32, 96, 64, 80, 16, 144);
        play.pause().stop().destroy();
    }

    @Test
    public void joyStickSendsEightDirectionsAndRelease() throws Exception {
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 0, 1);
        // Starting from the left, the joystick must give the pad's code for each direction, so
        // left is 64 and up-left 64 + 16 = 80.
        assertKeysAround(play.get().findViewById(R.id.joyStick), 180, 64, 80, 16, 144, 128, 160, 32, 96);
        play.pause().stop().destroy();
    }

    private static AlertDialog openSettings(PlayActivity play) {
        View setting = play.findViewById(R.id.setting);
        touch(setting, ACTION_DOWN, 1, 1);
        assertNotNull(setting.getBackground().getColorFilter());
        touch(setting, ACTION_UP, 1, 1);
        assertNull(setting.getBackground().getColorFilter());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsControlTogglesPadAndJoyStick() throws Exception {
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 0, 0);
        View control = openSettings(play.get()).findViewById(R.id.btnControl);
        touch(control, ACTION_DOWN, 1, 1);
        // The control button shows its pressed shade while held and its normal shade on release.
        assertEquals(0xFF006600, ((ColorDrawable) control.getBackground()).getColor());
        touch(control, ACTION_UP, 1, 1);
        assertEquals(0xFF008000, ((ColorDrawable) control.getBackground()).getColor());
        // Starting on the direction pad (controller id 0), one toggle hides it and shows the
        // joystick.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, play.get().findViewById(R.id.viewDirection).getVisibility());
        assertEquals(View.VISIBLE, play.get().findViewById(R.id.joyStick).getVisibility());

        // A second toggle goes back; each toggle tells the script once, giving two
        // onControllerChanged calls once the GL thread drains.
        control.performClick();
        assertEquals(View.VISIBLE, play.get().findViewById(R.id.viewDirection).getVisibility());
        assertEquals(View.INVISIBLE, play.get().findViewById(R.id.joyStick).getVisibility());
        waitForGL();
        assertEquals(2, count(BRIDGE, "evalString: NativeUtils.onControllerChanged()"));
        play.pause().stop().destroy();
    }

    @Test
    public void settingsScreenSizeCyclesAndResizes() throws Exception {
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 0, 0);
        View screenSize = openSettings(play.get()).findViewById(R.id.btnScreenSize);
        // From size id 0 (501x470) each click moves to the next size and the third wraps back, so
        // 658x470, 320x470 and 501x470 each go through changeView once; 501x470 is set twice, at
        // open and after the wrap, and the script hears one onNesSizeChanged per click.
        for (String size : new String[]{"658x470", "320x470", "501x470"}) {
            screenSize.performClick();
            assertEquals(1, count("NESView", "changeView " + size));
        }
        assertEquals(2, count("NESView", "setNesSize 501x470"));
        waitForGL();
        assertEquals(3, count(BRIDGE, "evalString: NativeUtils.onNesSizeChanged()"));
        play.pause().stop().destroy();
    }

    @Test
    public void settingsExitAsksThenOkFinishesAndCancelStays() throws Exception {
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 0, 0);
        // Cancel runs first so the activity is still open for the OK round.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            AlertDialog settings = openSettings(play.get());
            View exit = settings.findViewById(R.id.btnExit);
            touch(exit, ACTION_DOWN, 1, 1);
            assertEquals(0xFF842222, ((ColorDrawable) exit.getBackground()).getColor());
            exit.performClick();
            assertFalse(settings.isShowing());
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Do you want to exit game?", shadowOf(question).getMessage());
            question.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
            // Only OK finishes the activity; cancel leaves it running.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, play.get().isFinishing());
        }
        play.pause().stop().destroy();
    }

    @Test
    public void backIgnoredPauseStopsTicksResumeGoesOnAndBarsStayHidden() throws Exception {
        ActivityController<PlayActivity> play = openGame("placeholder.nes", 0, 0);
        View decor = play.get().getWindow().getDecorView();
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);
        waitForKey(0);
        play.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back is swallowed: the activity does not finish.
        assertFalse(play.get().isFinishing());

        play.pause();
        assertEquals(1, count("IronSource", "onPause PlayActivity"));
        touch(play.get().findViewById(R.id.a), ACTION_DOWN, 1, 1);
        Thread.sleep(200);
        // A press while paused never reaches the ticks: 200 ms later the last tick still carries
        // key 0.
        assertEquals("tick key 0", lastKey());

        // Flags are cleared by hand so the check after resume proves that resume hides the bars
        // again.
        decor.setSystemUiVisibility(0);
        play.resume();
        // Two onResume lines: one from the setup in openGame and one now.
        assertEquals(2, count("IronSource", "onResume PlayActivity"));
        // Ticks go on after resume and pick up A, still held since the pause.
        waitForKey(1);
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);

        decor.setSystemUiVisibility(0);
        // Regaining window focus also hides the bars again.
        play.get().onWindowFocusChanged(true);
        assertEquals(HIDDEN_BARS, decor.getSystemUiVisibility() & HIDDEN_BARS);
        play.pause().stop().destroy();
    }
}
