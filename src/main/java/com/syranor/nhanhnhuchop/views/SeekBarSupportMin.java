package com.syranor.nhanhnhuchop.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar whose public values span min..max, while super holds progress 0..(max − min).
 */
public class SeekBarSupportMin extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private int minValue = 0;
    private int maxValue = 0;
    private SeekBar.OnSeekBarChangeListener changeListener = null;
    /**
     * True while the platform restores the saved raw progress through setProgress.
     */
    private boolean restoring = false;

    public SeekBarSupportMin(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initialisers run after the super constructor and reset a max set from XML during
        // it. Reading getMax restores it.
        maxValue = getMax();
        // The outer listener is stored separately, so super always calls this class, which adds
        // minValue before forwarding.
        super.setOnSeekBarChangeListener(this);

    }

    @Override
    public synchronized int getProgress() {
        // Raw 0-based progress. getProgressWithMin gives the value in min..max terms.
        return super.getProgress();
    }

    public int getProgressWithMin() {
        return super.getProgress() + minValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (changeListener != null) changeListener.onProgressChanged(seekBar, progress + minValue, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) changeListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) changeListener.onStopTrackingTouch(seekBar);
    }

    @Override
    public void setMax(int max) {
        maxValue = max;
        super.setMax(maxValue - minValue);
        invalidate();
    }

    @Override
    public void setMin(int min) {
        minValue = min;
        // Re-applies max so super's range shrinks. For example, min 5 and max 20 give 0..15.
        setMax(maxValue);
        invalidate();
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        changeListener = seekBarChangeListener;
    }

    @Override
    public synchronized void setProgress(int n) {
        // Takes a value in min..max terms. With min 5, n = 12 stores 7. A restored state already
        // holds the raw progress, which is stored as it is.
        super.setProgress(restoring ? n : n - minValue);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        restoring = true;
        super.onRestoreInstanceState(state);
        restoring = false;
    }

}
