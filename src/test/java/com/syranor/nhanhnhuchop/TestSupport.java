/*
 * reset clears leftover state in a fixed order. It restores the default media provider, nulls
 * every static field in each listed class whose type is that class itself, and signs out of
 * FirebaseAuth. It then empties the instance maps held by the FirebaseFirestore and
 * FirebaseRemoteConfig instances and zeroes UiHelper's lastPulsedId. idle moves the main looper's
 * clock forward and runs whatever falls due in that span.
 */
package com.syranor.nhanhnhuchop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;

/**
 * Test helper: Robolectric keeps the classes of one sandbox between tests, so the app's lazily
 * created singletons (and the stand-ins' in-memory state) would outlive the test's application, and
 * the stand-ins keep their users, documents and config values in static instances.
 * reset() drops them so that each test starts as a fresh process does.
 */
public class TestSupport {
    /**
     * Each listed class must keep its instance in a static field of its own type. A listed name
     * that no longer exists makes Class.forName throw, and a class that stores its instance under
     * another type is silently left alone.
     */
    private static final String[] SINGLETONS = {
            "com.syranor.nhanhnhuchop.utils.PrefsManager",
            "com.syranor.nhanhnhuchop.data.DataManager",
            "com.syranor.nhanhnhuchop.data.GameProgress",
            "com.syranor.nhanhnhuchop.quiz.NotificationScheduler",
            "com.syranor.nhanhnhuchop.service.TextToSpeechHelper",
    };

    public static void reset() throws Exception {
        // Set here because the provider is static as well; tests that need other durations install
        // their own after calling reset.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Matching on the exact field type skips constants and other statics, so only
                // self-typed instance references are nulled.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        FirebaseAuth.getInstance().signOut();
        clearMaps(FirebaseFirestore.getInstance());
        clearMaps(FirebaseRemoteConfig.getInstance());
        // The field must be a static int, or getDeclaredField or setInt throws.
        Field pulsed = Class.forName("com.syranor.nhanhnhuchop.utils.UiHelper").getDeclaredField("lastPulsedId");
        pulsed.setAccessible(true);
        pulsed.setInt(null, 0); // the id of the looping pulse animation
    }

    private static void clearMaps(Object standIn) throws Exception {
        for (Field field : standIn.getClass().getDeclaredFields()) {
            // Maps are cleared in place rather than replaced, so any reference the app already
            // holds sees them empty. Only instance fields are touched, and a Map field that is
            // null would throw here.
            if (!Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                ((Map<?, ?>) field.get(standIn)).clear();
            }
        }
    }

    /** Runs what the main looper has due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
