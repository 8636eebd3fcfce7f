/*
 * Dialog assembled by its nested Builder, which collects a title, message, button texts and
 * listeners and applies them to the dialog_confirm layout in create. Setters that take a resource
 * id resolve it right away with the builder's Context, while the String overloads store the value
 * as given. Clicks are forwarded to the caller's listener together with the dialog itself. Nothing
 * here dismisses the dialog, so a listener that wants it closed must call dismiss.
 */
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
 * Two-choice dialog: a positive and a negative button, each hidden when its text is empty.
 */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Consumes the search key so it has no effect while the dialog shows. Every other key returns
     * false without calling the superclass method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }

    /**
     * Each setter returns the builder for chaining. A later call to the same setter overwrites the
     * earlier value, and create can be called more than once, each time building a new dialog.
     */
    public static class Builder {
        private Context context;
        private CharSequence message;
        private CharSequence title;

        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private CharSequence positiveText;
        private CharSequence negativeText;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Resolves the resource now, so an unknown id throws Resources.NotFoundException here
         * rather than in create.
         */
        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setPositiveButton(int text, OnClickListener listener) {
            this.positiveText = context.getText(text);
            this.positiveListener = listener;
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

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public ConfirmDialog create() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            // The layout must be set first, because findViewById returns views only after
            // setContentView.
            dialog.setContentView(R.layout.dialog_confirm);
            ((TextView) dialog.findViewById(R.id.title)).setText(title);

            // The positive button is looked up by R.id.btnWatchAds. With text but no listener, it
            // shows but gets no click handler.
            Button positiveButton = dialog.findViewById(R.id.btnWatchAds);
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                if (positiveListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The positive button reports BUTTON_POSITIVE and the negative one
                            // reports BUTTON_NEGATIVE, so callers can share one listener.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            // The negative button is looked up by R.id.txtDiamond.
            Button negativeButton = dialog.findViewById(R.id.txtDiamond);
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                if (negativeListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            TextView messageTxt = dialog.findViewById(R.id.message);
            // Only a non-null message replaces the text; otherwise the view keeps whatever text
            // the layout gives it.
            if(message != null) {
                messageTxt.setText(message);
            }
            return dialog;
        }

        public Builder setNegativeButton(int text, OnClickListener listener) {
            this.negativeText = context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }
    }
}
