/*
 * Extends g1_2 with an extra stroke Paint held in outline.b, set up from styled attributes, size
 * and typeface when the view is built. Setters change its color and width, and text size changes
 * are copied to it. Each draw passes the view and canvas to outline.n before the normal text draw.
 */
package com.syranor.nhanhnhuchop.outlinedtextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import dc.a_2;

import j.g1_2;

import lb.c_2;

public class OutlinedTextView extends g1_2 {

    // Holds the stroke paint used to draw the outline behind the text.
    public final c_2 outline;

    public OutlinedTextView(Context context, AttributeSet attrs) {

        super(context, attrs, 0);
        outline = new c_2(15);
        // Index 1 is read as the stroke width dimension and index 0 as the stroke color; both
        // default to 0 when unset, and color 0 is fully transparent.
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, a_2.b);

        float strokeWidth = attrArray.getDimension(1, 0f);
        int strokeColor = attrArray.getColor(0, 0);
        // Recycling here is fine because both values were already copied into locals.
        attrArray.recycle();

        ((Paint) outline.b).setColor(strokeColor);
        ((Paint) outline.b).setTextAlign(Paint.Align.LEFT);
        ((Paint) outline.b).setTextSize(getTextSize());
        ((Paint) outline.b).setStyle(Paint.Style.STROKE);
        ((Paint) outline.b).setStrokeWidth(strokeWidth);
        ((Paint) outline.b).setAntiAlias(true);
        ((Paint) outline.b).setTypeface(getPaint().getTypeface());
    }

    public void setStrokeColor(int color) {
        ((Paint) outline.b).setColor(color);
    }

    public void setStrokeWidth(float width) {
        ((Paint) outline.b).setStrokeWidth(width);
    }

    @Override
    public final void setTextSize(int unit, float size) {
        // getTextSize returns pixels after unit conversion, so 16sp at a scale of 2 gives the
        // stroke paint 32px whatever unit was passed.
        super.setTextSize(unit, size);
        ((Paint) outline.b).setTextSize(getTextSize());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // If n throws, the stack trace is printed and the normal text is still drawn.
        try {
            outline.n(this, canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after n, so the regular text is painted over whatever n drew.
        super.onDraw(canvas);
    }
}
