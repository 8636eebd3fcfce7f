/*
 * Text view that fades to 60% opacity over 100 ms when a press starts, provided it is clickable
 * and enabled, and fades back to full opacity over 100 ms on release or cancel.
 */
package com.syranor.nhanhnhuchop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AlphaClickTextView extends TextView {

    public AlphaClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isClickable() && isEnabled()) {
                    animate()
                            .alpha(0.60F)
                            .setDuration(100)
                            .start();
                }
                break;
            case MotionEvent.ACTION_UP:
                animate()
                        .alpha(1.0F)
                        .setDuration(100)
                        .start();
                break;
            case MotionEvent.ACTION_CANCEL:
                animate()
                        .alpha(1.0F)
                        .setDuration(100)
                        .start();
                break;
        }
        // Every event still reaches TextView's own handling, so the fade does not change click
        // behaviour.
        return super.onTouchEvent(event);
    }
}
