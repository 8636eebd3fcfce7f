/*
 * Linear layout that fades to 60% opacity over 100 ms when a press starts, provided it is
 * clickable and enabled, and fades back to full opacity on release or cancel.
 */
package com.syranor.nhanhnhuchop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AlphaClickLinearLayout extends LinearLayout {

    public AlphaClickLinearLayout(Context context, AttributeSet attrs) {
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
        // The superclass result decides whether the event is consumed; a non-clickable layout was
        // never dimmed, so later events it misses leave nothing to restore.
        return super.onTouchEvent(event);
    }
}
