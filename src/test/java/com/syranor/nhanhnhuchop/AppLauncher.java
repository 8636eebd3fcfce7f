/*
 * main runs the single launch test through JUnitCore so the class can be started as a plain
 * program; it prints each failure trace and exits with 0 or 1. launch walks through at most five
 * screens. Each pass builds the activity from the current intent, runs the main looper for two
 * seconds before the screenshot and four more after it, then takes the activity the app started
 * next as the following intent. The loop stops early as soon as no further activity was started.
 */
package com.syranor.nhanhnhuchop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as Android does: the launcher intent of the package, so
 * SplashScreen under MainApplication; waits out the splash and follows each screen it opens,
 * printing its name and saving a PNG of it under target/. Run by the README's start command;
 * surefire skips it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Every media source is reported as a 100 ms clip that prepares at once, so the app's
        // sounds complete quickly instead of staying unresolved.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The menu's pulse animation restarts itself for ever: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cap of five keeps screens that keep starting one another from looping for ever.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            // The intent names its screen only as a class name, so the class is loaded by name.
            // asSubclass throws if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, post-create, resume and make-visible, as a real launch
            // would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            String name = type.getSimpleName();
            System.out.println("Screen: " + name);
            save(activity, "target/screen-" + screen + "-" + name + ".png");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // getNextStartedActivity takes the queued intent off the list; when nothing was
            // started it returns null, which ends the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 720 by 1280 frame, measured EXACTLY, gives every saved image the same size
        // whatever display the runner emulates.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // missing directories.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + path);
    }
}
