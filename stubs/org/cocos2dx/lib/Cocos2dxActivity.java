// Stand-in for the Cocos2d-x engine's activity (not served by any registry): no GL view and no
// script engine; it only hands runnables to the stand-in GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
