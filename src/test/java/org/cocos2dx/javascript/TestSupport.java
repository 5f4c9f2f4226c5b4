package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its users do (AppActivity opens a game through its bridge method) and reads what
 * the stand-ins log.
 */
class TestSupport {
    /**
     * Starts AppActivity as the launcher does and waits for the IronSource init that it starts. What
     * an earlier test left on the GL thread is run and its log dropped first.
     */
    static AppActivity startApp() throws InterruptedException {
        waitForGL();
        ShadowLog.clear();
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        waitFor("IronSource", "init YOUR_IRONSOURCE_APP_KEY INTERSTITIAL");
        return app;
    }

    /** Opens a game as the game's script does, through AppActivity's bridge method. */
    static ActivityController<PlayActivity> openGame(String rom, int nesSizeId, int controllerId) throws InterruptedException {
        AppActivity app = startApp();
        AppActivity.playGame(rom, nesSizeId, controllerId);
        return Robolectric.buildActivity(PlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    static int count(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    static void waitFor(String tag, String message) throws InterruptedException {
        waitUntil(() -> count(tag, message) > 0);
        assertTrue(tag + ": " + message, count(tag, message) > 0);
    }

    /** Lets the main thread and the other threads run until the condition holds, five seconds at most. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for everything already handed to the stand-in GL thread. */
    static void waitForGL() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Cocos2dxHelper.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static String lastKey() {
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NESView")) {
            if (item.msg.startsWith("tick key")) {
                last = item.msg;
            }
        }
        return last;
    }

    /** Waits until the NES view's ticks carry this key code. */
    static void waitForKey(int code) throws InterruptedException {
        waitUntil(() -> lastKey().equals("tick key " + code));
        assertEquals("tick key " + code, lastKey());
    }

    static void touch(View view, int action, double x, double y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0));
    }
}
