/*
 * Settings panel that lets the user toggle background music, sound effects, speech, and an
 * ads-for-lives prompt, tune speech rate and pitch, and set a daily reminder. Every control is
 * seeded from AppPrefs when the view is built. Each later change is first written back to AppPrefs
 * and then pushed out: to the shared TextToSpeechHelper for voice settings, to ReminderScheduler
 * for reminders, and to the host activity through SettingsListener for the rest. The host must
 * implement SettingsListener, because onAttach casts it without checking.
 */
package com.syranor.nhanhnhuchop.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.syranor.nhanhnhuchop.MainApplication;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.dialog.ReminderDialog;
import com.syranor.nhanhnhuchop.service.TextToSpeechHelper;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.ReminderScheduler;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.syranor.nhanhnhuchop.views.SeekBarSupportMin;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class SettingsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach; onClick reports each setting to it only after the new value
     * is saved in AppPrefs.
     */
    SettingsListener listener;
    View rootView;
    View container, backgroundMusicButton, exitButton, soundEffectButton, speakerButton;
    Switch backgroundMusicSwitch, soundEffectSwitch, speakerSwitch;

    SeekBarSupportMin speechRateSeekBar, pitchSeekBar;
    View demoButton, resetButton;
    TextView speechRateLabel, pitchLabel;
    View reminderContainer;
    TextView reminderTimeText, reminderRepeatText, reminderTriggerText;
    Switch promoteAdsSwitch;
    View promoteAdsButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement SettingsListener.
        listener = (SettingsListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view. rootView must be assigned before initViews, which looks up every child
        // from it.
        rootView = inflater.inflate(R.layout.setting_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        ////exit
        container = rootView.findViewById(R.id.container);
        // The backdrop gets a listener but has no case in onClick. Being clickable, it takes taps
        // that land on it and does nothing with them.
        container.setOnClickListener(this);
        exitButton = rootView.findViewById(R.id.btnExitGame);
        exitButton.setOnClickListener(this);
        //////// promote ads
        promoteAdsSwitch = rootView.findViewById(R.id.switchPromoteWatchAdsSaveLife);
        // The switches only mirror AppPrefs. Taps go to the paired button views, whose handlers
        // flip the stored value and then update the switch.
        promoteAdsSwitch.setChecked(AppPrefs.isEnablePromoteSaveLife());
        promoteAdsButton = rootView.findViewById(R.id.btnPromoteWatchAdsSaveLife);
        promoteAdsButton.setOnClickListener(this);
        //////// background music
        backgroundMusicSwitch = rootView.findViewById(R.id.switchBackgroundMusic);
        backgroundMusicSwitch.setChecked(AppPrefs.isEnableBackgroundMusic());
        backgroundMusicButton = rootView.findViewById(R.id.btnBackgroundMusic);
        backgroundMusicButton.setOnClickListener(this);
        ////////// sound effect
        soundEffectSwitch = rootView.findViewById(R.id.switchSoundEffect);
        soundEffectSwitch.setChecked(AppPrefs.isEnableSoundEffect());
        soundEffectButton = rootView.findViewById(R.id.btnSoundEffect);
        soundEffectButton.setOnClickListener(this);
        /////////// speaker
        speakerSwitch = rootView.findViewById(R.id.switchSpeaker);
        speakerSwitch.setChecked(AppPrefs.isEnableSpeaker());
        speakerButton = rootView.findViewById(R.id.btnSpeaker);
        speakerButton.setOnClickListener(this);
        //////////// speech rate and pitch
        speechRateLabel = rootView.findViewById(R.id.labelSpeechRate);
        speechRateLabel.setText(String.valueOf(AppPrefs.getSpeechRate()));
        pitchLabel = rootView.findViewById(R.id.labelSpeechPitch);
        pitchLabel.setText(String.valueOf(AppPrefs.getSpeechPitch()));
        /////////// speech rate seek bar
        speechRateSeekBar = rootView.findViewById(R.id.seekBarSpeechRate);
        // Speech rate runs from 10 to 600. Pitch, below, runs from 25 to 400. The reset values 120
        // and 100 both fall inside these ranges.
        speechRateSeekBar.setMin(10);
        speechRateSeekBar.setMax(600);
        speechRateSeekBar.setProgress(AppPrefs.getSpeechRate());

        speechRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // During a drag, only the label changes. The value is saved and sent to speech once,
            // when the finger lifts, so one drag gives one save and one sample.
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {showSpeechRate(progress);}
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                // The saved value comes from getProgressWithMin rather than the raw progress.
                int rate = speechRateSeekBar.getProgressWithMin();
                setSpeechRate(rate);
                playSampleSpeech();
            }
        });

        //////////// speech pitch seek bar
        pitchSeekBar = rootView.findViewById(R.id.seekBarPitch);
        pitchSeekBar.setMin(25);
        pitchSeekBar.setMax(400);
        pitchSeekBar.setProgress(AppPrefs.getSpeechPitch());

        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {showSpeechPitch(progress);}
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                int pitch = pitchSeekBar.getProgressWithMin();
                setSpeechPitch(pitch);
                playSampleSpeech();
            }
        });
        ////////// demo button
        demoButton = rootView.findViewById(R.id.btnDemo);
        demoButton.setOnClickListener(this);
        ///////// reset button
        resetButton = rootView.findViewById(R.id.btnReset);
        resetButton.setOnClickListener(this);
        /////////// reminder
        reminderContainer = rootView.findViewById(R.id.reminder_container);
        reminderContainer.setOnClickListener(this);
        reminderTimeText = rootView.findViewById(R.id.tvReminderTime);
        // The reminder texts show the stored time index, repeat index, and next trigger time. The
        // index methods fall back to a default when the stored index is out of range.
        showReminderTime(AppPrefs.getReminderTime());
        reminderRepeatText = rootView.findViewById(R.id.tvReminderRepeat);
        showReminderRepeat(AppPrefs.getReminderRepeat());
        reminderTriggerText = rootView.findViewById(R.id.reminderTriggerAt);
        updateReminderTriggerText(AppPrefs.getReminderSchedule());
    }

    /**
     * Speaks a fixed sample sentence through the shared TTS instance. It is used after a slider is
     * released, after a reset, and for the demo button.
     */
    void playSampleSpeech() {
        TextToSpeechHelper.getInstance().speak("Đây là một ví dụ của tổng hợp lời nói Tiếng Việt");
    }

    void updateReminderTriggerText(long triggerAt) {
        // The trigger timestamp is formatted into the reminder-trigger string resource before it
        // is shown.
        CharSequence timeLabel = AppUtils.styledTimeLabel(triggerAt, R.string.reminderTriggerAt);
        reminderTriggerText.setText(timeLabel);
    }

    void showReminderTime(int time) {
        String[] times = UiHelper.getStringArray(R.array.remind_time_array);
        String labelTime = "Nhắc lúc %s";
        // fall back to a default entry when the stored index is out of range
        if (time < 0 || time >= times.length) {
            // Index 9 is used as the fallback, so remind_time_array must have at least 10 entries.
            // For example, a stored -1 shows the tenth entry.
            time = 9;
        }
        reminderTimeText.setText(String.format(labelTime, times[time]));
    }

    void showReminderRepeat(int repeat) {
        String[] repeatTimes = UiHelper.getStringArray(R.array.remind_repeat_array);
        String labelRepeat = "Lặp lại mỗi %s";
        // An out-of-range repeat index shows the first entry, so remind_repeat_array must not be
        // empty.
        if (repeat < 0 || repeat >= repeatTimes.length) {
            repeat = 0;
        }
     reminderRepeatText.setText(String.format(labelRepeat, repeatTimes[repeat]));
    }

    /**
     * Saves, then moves the slider, then refreshes the label, then applies the rate to the speech
     * engine. This keeps the stored, shown and spoken values the same. setProgress may also fire
     * onProgressChanged, which only rewrites the same label.
     */
    void setSpeechRate(int rate) {
        AppPrefs.setSpeechRate(rate);
        speechRateSeekBar.setProgress(rate);
        showSpeechRate(rate);
        TextToSpeechHelper.getInstance().setSpeechRate(rate);
    }

    void setSpeechPitch(int pitch) {
        AppPrefs.setSpeechPitch(pitch);
        pitchSeekBar.setProgress(pitch);
        showSpeechPitch(pitch);
        TextToSpeechHelper.getInstance().setPitch(pitch);
    }

    void showSpeechRate(int rate) {
        speechRateLabel.setText(String.valueOf(rate));
    }

    void showSpeechPitch(int pitch) {
        pitchLabel.setText(String.valueOf(pitch));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBackgroundMusic:
                // Each toggle reads the stored flag, not the switch, and inverts it. It then
                // updates the switch, saves the new value, and notifies the host, in that order.
                boolean enableMusic = !AppPrefs.isEnableBackgroundMusic();
                backgroundMusicSwitch.setChecked(enableMusic);
                AppPrefs.setEnableBackgroundMusic(enableMusic);
                listener.onBackgroundMusicChanged(enableMusic);
                break;
            case R.id.btnSoundEffect:
                boolean enableSfx = !AppPrefs.isEnableSoundEffect();
                soundEffectSwitch.setChecked(enableSfx);
                AppPrefs.setEnableSoundEffect(enableSfx);
                listener.onSoundEffectChanged(enableSfx);
                break;
            case R.id.btnSpeaker:
                boolean enableSpeaker = !AppPrefs.isEnableSpeaker();
                speakerSwitch.setChecked(enableSpeaker);
                AppPrefs.setEnableSpeaker(enableSpeaker);
                listener.onSpeakerChanged(enableSpeaker);
                break;
            case R.id.btnReset:
                // Reset sets rate 120 and pitch 100. It then falls through into the demo case, so
                // the defaults are heard right away.
                setSpeechRate(120);
                setSpeechPitch(100);
            case R.id.btnDemo: // no break
                playSampleSpeech();
                break;
            case R.id.btnExitGame:
                listener.onExitClicked();
                break;
            case R.id.reminder_container:
                // The dialog opens on the stored time and repeat indices. Cancel only dismisses
                // it.
                ReminderDialog.Builder diaBuilder = new ReminderDialog.Builder(requireActivity())
                        .setInitialTime(AppPrefs.getReminderTime(), AppPrefs.getReminderRepeat())
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                        }).setReminderListener(new ReminderDialog.ReminderClickListener() {
                    @Override
                    public void onReminderSet(DialogInterface dialog, int timeIdx, int repeatIdx) {
                        dialog.dismiss();
                        AppPrefs.setReminderTime(timeIdx);
                        AppPrefs.setReminderRepeat(repeatIdx);
                        // The dialog gives zero-based indices, but computeNextTrigger is passed
                        // them plus one. For example, time 0 and repeat 2 are passed as 1 and 3.
                        long nextTrigger = AppUtils.computeNextTrigger(timeIdx + 1, repeatIdx + 1);
                        AppPrefs.setReminderSchedule(nextTrigger);
                        // The next trigger is saved before scheduleReminder is called, which is
                        // given only the application instance and no time.
                        ReminderScheduler.scheduleReminder(MainApplication.getInstance());

                        showReminderTime(timeIdx);
                        showReminderRepeat(repeatIdx);
                        updateReminderTriggerText(nextTrigger);
                        // This is the only listener call that is guarded against null.
                        if (listener != null) {
                            listener.onReminderChanged(timeIdx, repeatIdx);
                        }
                    }
                });
                diaBuilder.create().show();
                break;
            case R.id.btnPromoteWatchAdsSaveLife:
                boolean isEnablePromoteAds = !AppPrefs.isEnablePromoteSaveLife();
                promoteAdsSwitch.setChecked(isEnablePromoteAds);
                AppPrefs.setEnablePromoteSaveLife(isEnablePromoteAds);
                listener.onPromoteAdsChanged(isEnablePromoteAds);
                break;
        }
    }

    /**
     * Must be implemented by any activity that hosts SettingsFragment. Each call carries the value
     * already saved in AppPrefs.
     */
    public interface SettingsListener {
        void onBackgroundMusicChanged(boolean enable);
        void onSoundEffectChanged(boolean enable);
        void onSpeakerChanged(boolean enable);
        void onReminderChanged(int timeIndex, int repeatIndex);
        void onPromoteAdsChanged(boolean enablePromote);
        void onExitClicked();
    }
}
