/*
 * Dialog with a diamond button, a watch-ads button, a message and a close button, assembled by its
 * nested Builder from the dialog_help_confirm layout. Each action button carries its own text,
 * enabled flag and listener, and is hidden when its text is empty. The diamond button reports
 * BUTTON_NEGATIVE and the watch-ads button BUTTON_POSITIVE. Neither of them dismisses the dialog;
 * only the close button does.
 */
package com.syranor.nhanhnhuchop.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class HelpConfirmDialog extends BaseDialog {

    public HelpConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Consumes the search key; all other keys return false without calling the superclass.
     */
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
        private boolean watchAdsEnabled;
        private boolean diamondEnabled;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Passing enabled=false keeps the button visible but disabled, so Android does not deliver
         * its taps to the listener.
         */
        public Builder setWatchAds(String text, boolean enabled, OnClickListener listener) {
            this.watchAdsText = text;
            this.watchAdsListener = listener;
            this.watchAdsEnabled = enabled;
            return this;
        }

        public HelpConfirmDialog create() {
            final HelpConfirmDialog dialog = new HelpConfirmDialog(context);
            dialog.setContentView(R.layout.dialog_help_confirm);
            ((TextView) dialog.findViewById(R.id.title)).setText(title);

            // The button is shown and given its text before the emptiness check, then hidden again
            // if the text is empty.
            TextView btnDiamond = dialog.findViewById(R.id.btnDiamond);
            btnDiamond.setVisibility(View.VISIBLE);
            btnDiamond.setText(diamondText);
            btnDiamond.setEnabled(diamondEnabled);
            if (!TextUtils.isEmpty(diamondText)) {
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

            View btnWatchAds = dialog.findViewById(R.id.btnWatchAds);
            // Unlike the diamond button, watchAdsText only decides visibility. The label is never
            // set here, so the button shows whatever text the layout defines.
            btnWatchAds.setEnabled(watchAdsEnabled);
            if (!TextUtils.isEmpty(watchAdsText)) {
                btnWatchAds.setVisibility(View.VISIBLE);
                if (watchAdsListener != null) {
                    btnWatchAds.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            watchAdsListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                btnWatchAds.setVisibility(View.GONE);
            }

            TextView messageTxt = dialog.findViewById(R.id.message);
            // A null message leaves the layout's own text in place.
            if(message != null) {
                messageTxt.setText(message);
            }

            // The close button always dismisses the dialog and has no caller listener.
            dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        /**
         * Stores the text, flag and listener together; calling it again replaces all three.
         */
        public Builder setDiamond(String diamond, boolean enabled, OnClickListener listener) {
            this.diamondText = diamond;
            this.diamondListener = listener;
            this.diamondEnabled = enabled;
            return this;
        }
    }
}
