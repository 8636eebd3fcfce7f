/*
 * Shared base for the app's activities: on creation it locks the screen to portrait, keeps the
 * display on and applies the immersive UI flags from AppUtils, and it reapplies those flags
 * whenever the window regains focus. Subclasses add and remove fragments in the mainLayout
 * container through showFragment and removeFragment, post work to the main thread through handler,
 * and check isActivityResumed, which onPause and onResume keep current.
 */
package com.syranor.nhanhnhuchop.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

public class BaseActivity extends AppCompatActivity {
    private static final String emptyString = "";
    /**
     * Starts true, so isActivityResumed reports true even before the first onResume has run.
     */
    private boolean resumed = true;

    public Handler handler = new Handler(Looper.getMainLooper());


    public void showFragment(Fragment df, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Uses add rather than replace, so earlier fragments stay in the container beneath the new
        // one.
        transaction.add(R.id.mainLayout, df, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    public void removeFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment df = fm.findFragmentByTag(tag);
        // An unknown tag leaves the transaction uncommitted, so the call then does nothing.
        if (df != null) {
            transaction.remove(df);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.commit();
        }
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(AppUtils.getImmersiveUiFlags());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    public boolean isActivityResumed() {
        return resumed;
    }

}
