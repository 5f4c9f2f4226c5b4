// Stand-in for the Cocos2d-x engine's helper: one thread of its own stands for the GL thread.
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

    public static void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
