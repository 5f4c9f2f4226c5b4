// Stand-in for the on-screen controller library's direction pad, a working view: a touch becomes
// one of eight direction bits clockwise from right (1 right, 2 down-right, 4 down ... 128
// up-right), and a release sends 0.
package com.andretietz.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DirectionView extends InputView {
    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int buttons = 0;
        if (event.getAction() != MotionEvent.ACTION_UP) {
            double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            buttons = 1 << ((int) Math.round(angle / 45) + 8) % 8;
        }
        listener.onInputEvent(this, buttons);
        return true;
    }
}
