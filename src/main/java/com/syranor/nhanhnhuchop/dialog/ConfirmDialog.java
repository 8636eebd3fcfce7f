package com.syranor.nhanhnhuchop.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mthstudio.nhanhnhuset.doccauhoi.R;

/**
 * Two-choice dialog: a watch-ads button and a diamond button, each hidden when its text is empty.
 */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }

    public static class Builder {
        private Context context;
        private CharSequence message;
        private CharSequence title;

        private OnClickListener watchAdsListener;
        private OnClickListener diamondListener;
        private CharSequence watchAdsText;
        private CharSequence diamondText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setWatchAds(int text, OnClickListener listener) {
            this.watchAdsText = context.getText(text);
            this.watchAdsListener = listener;
            return this;

        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setWatchAds(String text, OnClickListener listener) {
            this.watchAdsText = text;
            this.watchAdsListener = listener;
            return this;
        }

        /**
         * The title is set even when null, which leaves it blank. A null message keeps the
         * layout's own text.
         */
        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setContentView(R.layout.dialog_confirm);
            ((TextView) dialog.findViewById(R.id.title)).setText(title);

            Button btnWatchAds = (Button) dialog.findViewById(R.id.btnWatchAds);
            // A button with text but no listener is still shown, but tapping it does nothing.
            if (!TextUtils.isEmpty(watchAdsText)) {
                btnWatchAds.setVisibility(View.VISIBLE);
                btnWatchAds.setText(watchAdsText);
                if (watchAdsListener != null) {
                    btnWatchAds.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Watch-ads reports BUTTON_POSITIVE and the diamond button reports
                            // BUTTON_NEGATIVE, so callers can share one listener.
                            watchAdsListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                btnWatchAds.setVisibility(View.GONE);
            }

            // The diamond button is looked up by R.id.txtDiamond.
            Button btnDiamond = (Button) dialog.findViewById(R.id.txtDiamond);
            if (!TextUtils.isEmpty(diamondText)) {
                btnDiamond.setVisibility(View.VISIBLE);
                btnDiamond.setText(diamondText);
                if (diamondListener != null) {
                    btnDiamond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            diamondListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                btnDiamond.setVisibility(View.GONE);
            }

            TextView messageTxt = (TextView) dialog.findViewById(R.id.message);
            if(message != null) {
                messageTxt.setText(message);
            }
            return dialog;
        }

        public Builder setDiamond(int diamond, OnClickListener listener) {
            this.diamondText = context.getText(diamond);
            this.diamondListener = listener;
            return this;
        }

        public Builder setDiamond(String diamond, OnClickListener listener) {
            this.diamondText = diamond;
            this.diamondListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }
    }
}
