/*
 * Relative layout whose pressed opacity comes from XML: the constructor reads it once from the
 * AlphaClick styleable, and onTouchEvent fades to that value over 100 ms when a press starts on a
 * clickable, enabled layout, then back to full opacity on release or cancel.
 */
package com.syranor.nhanhnhuchop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class AlphaClickRelativeLayout extends RelativeLayout {

    float clickAlpha = 0.6F;

    public AlphaClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlphaClick);
        try {
            // Index 0 is the first entry of R.styleable.AlphaClick. An attribute missing
            // from the XML yields the 0.6 default.
            clickAlpha = typedArray.getFloat(0, 0.6F);
        } catch (Exception e) {
            // A failed read leaves clickAlpha at its 0.6 field default.
            e.printStackTrace();
        } finally {
            // Recycling in finally returns the TypedArray even when reading throws.
            typedArray.recycle();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press on a clickable, enabled layout dims it; up and cancel restore 1.0
                // unconditionally.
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
        return super.onTouchEvent(event);
    }
}
