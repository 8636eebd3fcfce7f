/*
 * Builds a rating prompt: the Builder inflates the dialog layout and animates the star bar. On
 * each rating change it stores the whole-star value, relabels and shows the rate button, and shows
 * a matching statement. Listeners for the rate and cancel buttons must be set on the Builder
 * before create(), which wires only those that are non-null. The chosen rating is kept in the
 * Builder, so every dialog made by one Builder shares it.
 */
package com.syranor.nhanhnhuchop.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class RateAppDialog extends BaseDialog {

    public RateAppDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the search key is reported as handled; every other key returns false without
        // reaching the Dialog default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }

    public interface RateClickListener {
        void onRateClick(DialogInterface dialog, int rating);
    }

    public static class Builder {
        private Context context;

        private SimpleRatingBar ratingBar;
        private RateClickListener rateListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * Labels for ratings 1 to 5, read at index rating - 1.
         */
        private String[] statements = {
                "Quá tệ",
                "Tệ",
                "Bình thường",
                "Tốt",
                "Tuyệt vời ^^"
        };

        /**
         * Stays 0 until the user touches the bar, so a rate click before that passes 0 to the
         * listener.
         */
        private int selectedRating = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder setRateListener(RateClickListener listener) {
            rateListener = listener;
            return this;
        }

        public RateAppDialog create() {

            // instantiate the dialog with the custom Theme
            final RateAppDialog dialog = new RateAppDialog(context);

            dialog.setContentView(R.layout.dialog_rate_app);

            ratingBar = dialog.findViewById(R.id.ratingBar);

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_twinkling);
            ratingBar.startAnimation(anim);

            final TextView statementText = dialog.findViewById(R.id.statement);
            statementText.setVisibility(View.GONE);

            final Button rateButton = dialog.findViewById(R.id.btnWatchAds);
            // Without a rate listener the button gets no click handler at all.
            if (rateListener != null)
                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateListener.onRateClick(dialog, selectedRating);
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

            final Animation focusAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_focus_button);

            ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
                    // The float rating is truncated, so 3.5 stars counts as 3.
                    selectedRating = (int) rating;
                    // Ratings 4 and 5 get the first label; 0 to 3 get the second.
                    rateButton.setText(selectedRating > 3 ? "ĐÁNH GIÁ" : "GÓP Ý");
                    rateButton.setVisibility(View.VISIBLE);
                    rateButton.startAnimation(focusAnimation);

                    statementText.setVisibility(View.VISIBLE);
                    // Out-of-range values such as 0 show the rating-required text, while rating 2
                    // shows statements[1].
                    if (selectedRating < 1 || selectedRating > statements.length)
                        statementText.setText(R.string.rating_bar_required);
                    else
                        statementText.setText(statements[selectedRating - 1]);
                    // Same split as the button label: 4 and up uses the good color, anything below
                    // uses the alert color.
                    statementText.setTextColor(UiHelper.getColor(selectedRating >= 4 ? R.color.statement_good : R.color.statement_alert));
                }
            });

            return dialog;
        }
    }
}
