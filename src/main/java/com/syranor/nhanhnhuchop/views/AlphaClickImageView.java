/*
 * Image view that dims to clickAlpha over 100 ms when a press starts on a clickable, enabled view
 * and returns to full opacity over 100 ms on release or cancel, leaving click handling to
 * ImageView.
 */
package com.syranor.nhanhnhuchop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AlphaClickImageView extends ImageView {

    /**
     * Opacity used while pressed; the code-only constructor sets it, while views inflated from XML
     * keep 0.6.
     */
    float clickAlpha = 0.6F;

    public AlphaClickImageView(Context context, float clickAlpha) {
        super(context);

        this.clickAlpha = clickAlpha;
    }


    public AlphaClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isClickable() && isEnabled()) {
                    animate()
                            .alpha(clickAlpha)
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
        // Returning the superclass result means the fade never consumes an event on its own.
        return super.onTouchEvent(event);
    }
}
