/*
 * Checks small utility rules: the reminder trigger time, count formatting, abbreviation expansion,
 * the min-aware SeekBarSupportMin and its saved state, and the bounds TextToSpeechHelper puts on
 * speech rate and pitch. The speech test swaps a recording TextToSpeech into the helper singleton
 * by reflection.
 */
package com.syranor.nhanhnhuchop.utils;

import static org.junit.Assert.assertEquals;

import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.widget.SeekBar;

import com.syranor.nhanhnhuchop.TestSupport;
import com.syranor.nhanhnhuchop.model.UserInfo;
import com.syranor.nhanhnhuchop.service.TextToSpeechHelper;
import com.syranor.nhanhnhuchop.views.SeekBarSupportMin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void nextTriggerIsTheHourAfterTheGivenDays() {
        // Expected value for computeNextTrigger(8, 2): two days from now at 08:00:00.000 local
        // time.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 2);
        expected.set(Calendar.HOUR_OF_DAY, 8);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), AppUtils.computeNextTrigger(8, 2));
    }

    @Test
    public void countsAndScores() {
        // 0 shows as --, and anything above maxDisplayCount shows as > followed by the limit.
        assertEquals("--", AppUtils.formatCount(0));
        assertEquals("7", AppUtils.formatCount(7));
        assertEquals(">" + UserInfo.maxDisplayCount, AppUtils.formatCount(UserInfo.maxDisplayCount + 1));
        // native weights: square 1, win 10, diamond 5
        assertEquals(56, AppUtils.computeWinScore(3, 7, 2));
    }

    @Test
    public void abbreviationsAreSpelledOut() {
        // Replacements carry their own spaces, so => becomes suy ra and ... becomes ba chấm,
        // leaving a double space where a space already followed.
        assertEquals("Không biết thì suy ra  hỏi được ba chấm  con mẹ nó rồi",
                AppUtils.expandAbbreviations("Ko biết thì=> hỏi dc... cmnr"));
    }

    @Test
    public void seekBarMapsItsRangeFromMin() {
        SeekBarSupportMin bar = new SeekBarSupportMin(RuntimeEnvironment.getApplication(), null);
        // Max 400, then min 25: setProgress(100) keeps raw progress 75 = 100 - 25, reports 100
        // with the min added, and getMax gives 375 = 400 - 25.
        bar.setMax(400);
        bar.setMin(25);
        final List<Integer> reported = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { reported.add(progress); }
            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        bar.setProgress(100);
        assertEquals(75, bar.getProgress());
        assertEquals(100, bar.getProgressWithMin());
        assertEquals(375, bar.getMax());
        assertEquals(Arrays.asList(100), reported);

        // the saved state holds the raw progress, which a recreated screen restores as it is
        bar.setId(1);
        // Views save hierarchy state only when they have an id, so both bars get id 1; the
        // restored raw 75 plus min 25 reads 100.
        SparseArray<Parcelable> state = new SparseArray<>();
        bar.saveHierarchyState(state);
        SeekBarSupportMin restored = new SeekBarSupportMin(RuntimeEnvironment.getApplication(), null);
        restored.setId(1);
        restored.setMax(400);
        restored.setMin(25);
        restored.restoreHierarchyState(state);
        assertEquals(100, restored.getProgressWithMin());
    }

    @Test
    public void speechRateAndPitchAreKeptInBounds() throws Exception {
        final List<Float> values = new ArrayList<>();
        // Records the floats the helper passes, in call order, instead of speaking.
        TextToSpeech recorder = new TextToSpeech(RuntimeEnvironment.getApplication(), null) {
            @Override public int setSpeechRate(float rate) { values.add(rate); return SUCCESS; }
            @Override public int setPitch(float pitch) { values.add(pitch); return SUCCESS; }
        };
        TextToSpeechHelper helper = TextToSpeechHelper.getInstance();
        Field tts = TextToSpeechHelper.class.getDeclaredField("tts");
        tts.setAccessible(true);
        // Waits up to 100 × 50 ms = 5 s for the helper's own instance; replacing it sooner would
        // let that thread overwrite the recorder.
        for (int i = 0; i < 100 && tts.get(helper) == null; i++) Thread.sleep(50); // built on a thread first
        tts.set(helper, recorder);
        // Inputs are in hundredths and clamped: rate 5 → 0.1, 700 → 6, 150 → 1.5; pitch 10 → 0.25,
        // 500 → 4.
        helper.setSpeechRate(5);
        helper.setSpeechRate(700);
        helper.setSpeechRate(150);
        helper.setPitch(10);
        helper.setPitch(500);
        assertEquals(Arrays.asList(0.1f, 6f, 1.5f, 0.25f, 4f), values);
    }
}
