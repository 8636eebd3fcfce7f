package com.syranor.nhanhnhuchop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * Test helper: Robolectric keeps the classes of one sandbox between tests, so the app's lazily
 * created singletons (and the stand-ins' in-memory state) would outlive the test's application.
 * reset() drops them so that each test starts as a fresh process does.
 */
public class TestSupport {
    private static final String[] SINGLETONS = {
            "com.syranor.nhanhnhuchop.utils.PrefsManager",
            "com.syranor.nhanhnhuchop.data.DataManager",
            "com.syranor.nhanhnhuchop.data.GameProgress",
            "com.syranor.nhanhnhuchop.quiz.NotificationScheduler",
            "com.syranor.nhanhnhuchop.service.TextToSpeechHelper",
    };

    public static void reset() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs what the main looper has due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
