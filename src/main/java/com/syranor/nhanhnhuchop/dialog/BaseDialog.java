package com.syranor.nhanhnhuchop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

/**
 * BaseDialog is the base class for all of the customized dialogs in this app
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.CustomDialog1);
        // The window starts without focus. show() applies the system UI flags first and only then
        // clears this flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void show() {
        super.show();
        // apply the system UI flags, then let the dialog take focus
        getWindow().getDecorView().setSystemUiVisibility(AppUtils.getImmersiveUiFlags());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
