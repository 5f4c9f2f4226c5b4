// Stand-in for the NES emulator core's on-screen joystick, a working view: a touch becomes an angle
// (degrees, counter-clockwise from right), a power (0 to 100) and one of eight directions, 0 to 7
// clockwise from left; a release sends direction -1. Drawn as a pad with a button on it.
package com.suzukiplan.emulator.nes.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class JoyStick extends View {
    public interface JoyStickListener {
        void onMove(JoyStick joyStick, double angle, double power, int direction);

        void onTap();

        void onDoubleTap();
    }

    private final Paint padPaint = new Paint();
    private final Paint buttonPaint = new Paint();
    private JoyStickListener listener;
    private float buttonX, buttonY;

    public JoyStick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(JoyStickListener listener) {
        this.listener = listener;
    }

    public void setPadColor(int color) {
        padPaint.setColor(color);
    }

    public void setButtonColor(int color) {
        buttonPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        buttonX = 0;
        buttonY = 0;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.onMove(this, 0, 0, -1);
        } else {
            buttonX = event.getX() - getWidth() / 2f;
            buttonY = event.getY() - getHeight() / 2f;
            double angle = Math.toDegrees(Math.atan2(-buttonY, buttonX));
            double power = Math.min(100, 200 * Math.hypot(buttonX, buttonY) / Math.min(getWidth(), getHeight()));
            listener.onMove(this, angle, power, (int) Math.round((180 - angle) / 45) % 8);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, padPaint);
        canvas.drawCircle(getWidth() / 2f + buttonX, getHeight() / 2f + buttonY, radius / 3, buttonPaint);
    }
}
