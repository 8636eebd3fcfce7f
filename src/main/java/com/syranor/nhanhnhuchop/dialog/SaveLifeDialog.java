/*
 * Dialog built from dialog_help_save_life_confirm with a diamond button, a watch-ads button and a
 * close button, but no message. The Builder applies per-button text, enabled flag and listener,
 * hiding any button whose text is empty. Taps outside the dialog are ignored. The close button
 * hands control to an optional close listener instead of dismissing the dialog itself.
 */
package com.syranor.nhanhnhuchop.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class SaveLifeDialog extends BaseDialog {

    public SaveLifeDialog(Context context) {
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
        private CharSequence title;

        private OnClickListener watchAdsListener;
        private OnClickListener diamondListener;
        private CharSequence watchAdsText;
        private CharSequence diamondText;
        private boolean watchAdsEnabled;
        private boolean diamondEnabled;
        private OnClickListener closeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCloseListener(OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setWatchAds(String text, boolean enabled, OnClickListener listener) {
            this.watchAdsText = text;
            this.watchAdsListener = listener;
            this.watchAdsEnabled = enabled;
            return this;
        }

        public SaveLifeDialog create() {
            final SaveLifeDialog dialog = new SaveLifeDialog(context);
            dialog.setContentView(R.layout.dialog_help_save_life_confirm);
            // Taps outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            // An empty or unset title leaves the layout's title text unchanged, unlike
            // HelpConfirmDialog, which always sets it.
            if(!TextUtils.isEmpty(title)) {
                ((TextView) dialog.findViewById(R.id.title)).setText(title);
            }

            // Diamond taps report BUTTON_NEGATIVE. When diamondEnabled is false the button stays
            // visible but ignores taps.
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
            // Only visibility depends on watchAdsText; the label comes from the layout.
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

            // Close reports BUTTON_POSITIVE, the same code as the watch-ads button, so a listener
            // shared by both cannot tell them apart. Without a close listener the tap does nothing
            // and the dialog stays open.
            dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(closeListener != null) {
                        closeListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            return dialog;
        }

        public Builder setDiamond(String diamond, boolean enabled, OnClickListener listener) {
            this.diamondText = diamond;
            this.diamondListener = listener;
            this.diamondEnabled = enabled;
            return this;
        }
    }
}
