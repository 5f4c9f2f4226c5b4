// Stand-in for the NES emulator core's view (not served by any registry): no CPU, picture or sound.
// It checks the iNES image, sizes itself, paces frames and logs what it is given.
package com.suzukiplan.emulator.nes.core;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class NESView extends View {
    private static final String TAG = "NESView";
    private int[] nesSize = {0, 0};
    private int lastKeyCode = -1;

    public NESView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNesSize(int[] size) {
        Log.d(TAG, "setNesSize " + size[0] + "x" + size[1]);
        nesSize = size;
    }

    public void changeView(int width, int height) {
        Log.d(TAG, "changeView " + width + "x" + height);
        nesSize = new int[]{width, height};
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(nesSize[0], nesSize[1]);
    }

    /**
     * Accepts an iNES image: the "NES" 0x1A mark and as many bytes as its header's banks need.
     */
    public boolean load(byte[] rom) {
        boolean ok = rom != null && rom.length >= 16 && rom[0] == 'N' && rom[1] == 'E' && rom[2] == 'S' && rom[3] == 0x1A
                && rom.length >= 16 + (rom[4] & 0xff) * 16384 + (rom[5] & 0xff) * 8192;
        Log.d(TAG, "load " + (rom == null ? "nothing" : rom.length + " bytes") + (ok ? ": iNES image" : ": not an iNES image"));
        return ok;
    }

    /**
     * Runs one frame of 1/60 s with player 1's key code; logs the first code and each change.
     */
    public void tick(int keyCode) {
        if (keyCode != lastKeyCode) {
            Log.d(TAG, "tick key " + keyCode);
            lastKeyCode = keyCode;
        }
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void destroy() {
        Log.d(TAG, "destroy");
    }
}
