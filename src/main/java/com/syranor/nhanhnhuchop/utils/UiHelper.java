package com.syranor.nhanhnhuchop.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syranor.nhanhnhuchop.MainApplication;

/**
 * UI convenience helpers for Strings, colors, and animations.
 */
public class UiHelper {
    /**
     * Attempt to get color by resId from Context
     */
    public static int getColor(int resId) {
        // resId must be a color resource id, not a color value.
        return ContextCompat.getColor(MainApplication.appContext, resId);
    }

    public static String getStringWithArgs(int resId, Object... val) {
        return MainApplication.getAppContext().getString(resId, val);
    }


    /**
     * Id of the view whose pulse is looping. It is shared by all views, so views with the same id,
     * including views with no id, count as one.
     */
    static int lastPulsedId;

    public static void pulseView(final View view) {
        // Pulses loop until another view is pulsed or this view leaves its window. Each run scales
        // to 1.1 and back twice in 600 ms, then restarts after a 600 ms delay while this view's id
        // is still the latest.
        if (lastPulsedId == view.getId()) return;//Dont allow animate again
        lastPulsedId = view.getId();
        ObjectAnimator popUpAnimX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 1.1f, 1, 1.1f, 1);
        ObjectAnimator popUpAnimY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 1.1f, 1, 1.1f, 1);
        AnimatorSet popUpAnimSet = new AnimatorSet();
        popUpAnimSet.setDuration(600);
        popUpAnimSet.setInterpolator(new LinearInterpolator());
        popUpAnimSet.playTogether(popUpAnimX, popUpAnimY);
        popUpAnimSet.addListener(new AnimatorListenerAdapter() {

            /**
             * <p>Notifies the end of the animation. This callback is not invoked
             * for animations with repeat count set to INFINITE.</p>
             *
             * @param animation The animation which reached its end.
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                if (lastPulsedId == view.getId() && view.isAttachedToWindow()) {//If no new animation is set
                    animation.setStartDelay(600);
                    animation.start();
                } else if (lastPulsedId == view.getId()) {//Its screen is closed: the next screen may pulse this id
                    lastPulsedId = 0;
                }
            }
        });
        popUpAnimSet.start();
    }

    public static void animateNumber(final TextView textView, long from, long to, long duration) {
        try {
            // Values are cast to int, so counts beyond the int range wrap.
            ValueAnimator animator = ValueAnimator.ofInt((int) from, (int) to);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    textView.setText(animation.getAnimatedValue().toString());
                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates: 10 dp at density 2.75 gives 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void animateTimer(final TextView textView, long from, long to, long duration) {
        try {
            // from and to are milliseconds, shown as whole seconds: 90500 ms reads 01:30.
            ValueAnimator animator = ValueAnimator.ofInt((int) from, (int) to);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    textView.setText(formatMinutesSeconds((Integer) animation.getAnimatedValue() / 1000));
                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatMinutesSeconds(int totalSeconds) {
        // Minutes are not capped at 59: 3725 seconds gives 62:05.
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * Get localized string by resource id.
     */
    public static String getStringById(int resId) {
        return MainApplication.getAppContext().getString(resId);
    }

    public static String[] getStringArray(int stringArrayResId) {
        return MainApplication.getAppContext().getResources().getStringArray(stringArrayResId);
    }
}
