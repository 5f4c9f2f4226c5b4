// Stand-in for the on-screen controller library's base view (not served by any registry): it
// hands the pressed buttons to one listener.
package com.andretietz.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class InputView extends View {
    public interface InputEventListener {
        void onInputEvent(View view, int buttons);
    }

    protected InputEventListener listener;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonListener(InputEventListener listener) {
        this.listener = listener;
    }
}
