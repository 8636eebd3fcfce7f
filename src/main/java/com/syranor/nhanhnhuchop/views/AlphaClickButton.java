/*
 * Button that fades to 60% opacity over 100 ms when a press starts and back to full opacity over
 * 100 ms when the press lifts or is cancelled, while every touch event still reaches the stock
 * Button handling.
 */
package com.syranor.nhanhnhuchop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class AlphaClickButton extends Button {

    public AlphaClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled or non-clickable button is not dimmed; the up and cancel cases
                // restore alpha regardless, which leaves it at 1.0.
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
        return super.onTouchEvent(event);
    }
}
