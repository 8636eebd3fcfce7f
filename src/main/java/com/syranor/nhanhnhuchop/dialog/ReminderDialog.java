/*
 * Builds a full-screen reminder picker with one spinner for time and one for repeat. Their
 * selections are previewed as the next trigger time and handed to a listener on confirm. The
 * Builder keeps the initial indices, the listeners and the view references. create() inflates the
 * layout, shows the saved schedule first, then recomputes the preview whenever either spinner
 * changes. Listeners must be set before create(), which wires only non-null ones, and tapping the
 * outer container dismisses the dialog.
 */
package com.syranor.nhanhnhuchop.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class ReminderDialog extends BaseDialog {

    public ReminderDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports only the search key as handled and leaves all other keys unhandled, bypassing
        // the Dialog default.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }

    public interface ReminderClickListener {
        void onReminderSet(DialogInterface dialog, int when, int repeat);
    }

    public static class Builder {

        private Context context;

        /**
         * Zero-based spinner indices; both stay 0 if setInitialTime is never called.
         */
        private int initialTime;
        private int initialRepeat;
        private ReminderClickListener reminderListener;

        private DialogInterface.OnClickListener negativeListener;

        private TextView triggerText;

        private MaterialSpinner timeSpinner;
        private MaterialSpinner repeatSpinner;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInitialTime(int initialTime, int repeat) {
            this.initialTime = initialTime;
            initialRepeat = repeat;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder setReminderListener(ReminderClickListener listener) {
            reminderListener = listener;
            return this;
        }

        public ReminderDialog create() {
            // instantiate the dialog with the custom Theme
            final ReminderDialog dialog = new ReminderDialog(context);

            LayoutInflater inflater = LayoutInflater.from(context);

            View contentView = inflater.inflate(R.layout.dialog_reminder, null);

            dialog.setContentView(contentView);

            triggerText = dialog.findViewById(R.id.reminderTriggerAt);
            // Until a spinner changes, the label shows the saved schedule from preferences, not a
            // time computed from the initial indices.
            triggerText.setText(AppUtils.styledTimeLabel(AppPrefs.getReminderSchedule(), R.string.reminderTriggerAtExpect));

            MaterialSpinner.OnItemSelectedListener selectingListener = new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
                    // Reads both spinners' current indices rather than the position passed in,
                    // shifting each by one, so the first time item and first repeat item give
                    // computeNextTrigger(1, 1). The spinner fields are assigned below, before any
                    // selection can fire this.
                    long when = AppUtils.computeNextTrigger(timeSpinner.getSelectedIndex() + 1, repeatSpinner.getSelectedIndex() + 1);
                    triggerText.setText(AppUtils.styledTimeLabel(when, R.string.reminderTriggerAtExpect));
                }
            };

            timeSpinner = dialog.findViewById(R.id.remindTimeSpinner);
            timeSpinner.setItems(UiHelper.getStringArray(R.array.remind_time_array));
            // The index is set before the listener is attached, so this initial selection cannot
            // trigger the listener.
            timeSpinner.setSelectedIndex(initialTime);
            timeSpinner.setOnItemSelectedListener(selectingListener);

            repeatSpinner = dialog.findViewById(R.id.remindRepeatSpinner);
            repeatSpinner.setItems(UiHelper.getStringArray(R.array.remind_repeat_array));
            repeatSpinner.setSelectedIndex(initialRepeat);
            repeatSpinner.setOnItemSelectedListener(selectingListener);

            Button okButton = dialog.findViewById(R.id.btnWatchAds);
            if (reminderListener != null)
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the preview, the listener receives the raw zero-based indices:
                        // selecting the first items yields when 0 and repeat 0.
                        reminderListener.onReminderSet(dialog, timeSpinner.getSelectedIndex(), repeatSpinner.getSelectedIndex());
                    }
                });

            Button cancelButton = dialog.findViewById(R.id.txtDiamond);
            if (negativeListener != null)
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });

            // With the window sized to the full display below, this container spans the screen, so
            // a tap on it closes the dialog without calling either listener.
            dialog.findViewById(R.id.dialogContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            if (dialog.getWindow() != null) {
                // A transparent background plus a display-sized layout makes the dialog cover the
                // whole screen.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                dialog.getWindow().setLayout(width, height);
            }

            return dialog;
        }
    }
}
