package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.iarcuschin:simpleratingbar: a bar of five stars. A tap sets the whole-star
 * rating under the finger (a tap on the star already rated clears it) and tells the listener
 * (fromUser true).
 */
public class SimpleRatingBar extends View {
    private static final int STARS = 5;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private OnRatingBarChangeListener listener;
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        // Custom XML attributes are ignored, so the bar always has five stars in fixed colors,
        // whereas the real view reads attributes such as the star count and colors.
        super(context, attrs);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(side * STARS, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only whole stars are set here, whereas the real bar rounds a touch to its step size,
            // which allows fractions.
            int tapped = Math.max(1, Math.min(STARS, (int) (event.getX() * STARS / getWidth()) + 1));
            // A tap on the star already rated clears the rating.
            rating = tapped == rating ? 0 : tapped;
            invalidate();
            if (listener != null) listener.onRatingChanged(this, rating, true);
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        float radius = Math.min(cell, getHeight()) * 0.45f;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI * p / 5 - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cell * (i + 0.5f) + (float) (r * Math.cos(angle));
                float y = getHeight() / 2f + (float) (r * Math.sin(angle));
                if (p == 0) star.moveTo(x, y);
                else star.lineTo(x, y);
            }
            star.close();
            paint.setColor(i < rating ? Color.rgb(255, 193, 7) : Color.rgb(189, 189, 189));
            canvas.drawPath(star, paint);
        }
    }
}
