/*
 * Drives the SplashScreen activity under Robolectric through a normal launch, a launch with sound
 * off that goes on into a game, and launches that carry a command, then calls its private config
 * parsers by reflection with partial and malformed JSON. The normal launch is checked in time
 * order: intro animation and sound at once, config, player data and reminder alarm after a short
 * idle, then the question preload thread, then the menu only once about five seconds have passed.
 * Each test starts from TestSupport.reset, and the asserted state lives in shared singletons such
 * as AppPrefs, DataManager and GameProgress.
 */
package com.syranor.nhanhnhuchop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.mthstudio.nhanhnhuset.doccauhoi.R;
import com.syranor.nhanhnhuchop.TestSupport;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.data.DataManager;
import com.syranor.nhanhnhuchop.data.GameProgress;
import com.syranor.nhanhnhuchop.model.ItemRotator;
import com.syranor.nhanhnhuchop.quiz.NotificationScheduler;
import com.syranor.nhanhnhuchop.receiver.NotificationPublisher;
import com.syranor.nhanhnhuchop.utils.SoundPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        TestSupport.reset();
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the fade doesn't move it
    }

    /** Waits for the question preload that SplashScreen runs off the main thread. */
    static void awaitReminderThread() throws InterruptedException {
        // Scans every live thread and joins each ReminderThread for up to 20 s. A preload that has
        // already ended is not in the list, so no wait happens for it, and one still running after
        // 20 s is left running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SplashScreen.ReminderThread) thread.join(20000);
        }
    }

    private static void parse(String method, String json) throws Exception {
        // The activity is only built, not set up, so onCreate has not run when the parser is
        // called. An exception thrown by the parser would reach here wrapped in
        // InvocationTargetException and fail the test, so the malformed-JSON test also checks that
        // the parsers catch their own errors.
        Method parser = SplashScreen.class.getDeclaredMethod(method, String.class);
        parser.setAccessible(true);
        parser.invoke(Robolectric.buildActivity(SplashScreen.class).get(), json);
    }

    @Test
    public void launcherIntentPlaysIntroAppliesConfigLoadsDataAndOpensMenuAfterFiveSeconds() throws Exception {
        // These values differ from what the served config gives, so reading true, 3 and 3 later
        // proves that the config overwrote them.
        AppPrefs.setConfigNotification(false);
        AppPrefs.setHeartLifeConfig(9);
        AppPrefs.setMinPromoteAdsConfig(9);
        // Signs in as u1 and stores a record for that user, which is where the win count of 12 and
        // the rank checked below come from.
        FirebaseAuth.signInAs("u1", "Lan", "file:///none.png");
        MainMenuTest.putPlayer("u1", "Lan", 12, 300);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();

        assertNotNull(splash.findViewById(R.id.logo).getAnimation());
        // SoundPlayer keeps its MediaPlayer private, so the field is read by reflection to see
        // that the intro sound started.
        Field player = SoundPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(splash.soundPlayer)).isPlaying());

        // Idles 50 ms so the config and player data loads finish before their results are read.
        TestSupport.idle(50);
        DataManager data = DataManager.getInstance();
        assertEquals("ca-app-pub-0000000000000000/0000000000", data.adUnitId);
        assertEquals(1, data.bottomBannerAds.type);
        assertEquals("https://www.example.com/", data.bottomBannerAds.items.get(0).link);
        assertEquals(0, data.topBannerAds.type);
        assertTrue(AppPrefs.isConfigNotification());
        assertEquals(3, AppPrefs.getHeartLifeConfig());
        assertEquals(3, AppPrefs.getMinPromoteAdsConfig());

        assertEquals(12, GameProgress.getInstance().getWinCount());
        assertEquals(1, GameProgress.getInstance().currentRank);

        // The reminder alarm must target NotificationPublisher, which posts the daily question.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The daily question exists only once the preload thread has ended, so the test waits for
        // that thread first.
        awaitReminderThread();
        assertNotNull(NotificationScheduler.getInstance().getDailyQuestion());

        // Timing check: after 50 + 4850 = 4900 ms no activity has started, and 200 ms more (5100
        // ms) bring the menu, which pins the delay between those two times.
        TestSupport.idle(4850);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.idle(200);
        assertEquals(MainMenu.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Needs the pom's EMULATE media player flag: start() on a player without a sound only errs, as on a device. */
    @Test
    public void withSoundAndMusicOffTheLaunchReachesTheMenuAndAGameShowsItsFirstQuestion() throws Exception {
        AppPrefs.setEnableSoundEffect(false);
        AppPrefs.setEnableBackgroundMusic(false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        awaitReminderThread();
        // 5050 ms is past the five-second menu delay.
        TestSupport.idle(5050);
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
        Robolectric.buildActivity(MainMenu.class, menu).setup();

        MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
        // Runs tasks that are already due without moving the clock, so the game has shown its
        // first question.
        TestSupport.idle(0);
        assertEquals(game.currentQuestion.text, ((TextView) game.findViewById(R.id.txtQuestion)).getText().toString());
    }

    @Test
    public void launchCommandsStartTheirViewIntentAndFinishWithoutOpeningTheMenu() throws Exception {
        // Installs a package named com.android.vending; with it present the Play Store command is
        // expected to give a market: link, while the messaging test, which installs none, expects
        // an https link.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        // Each row holds: command id, extra key, extra value, and the expected data URI of the
        // view Intent that gets started.
        String[][] cases = {
                {"CMD_OPEN_APP_IN_PLAYSTORE", "appId", "com.example.other", "market://details?id=com.example.other"},
                {"CMD_OPEN_FANPAGE", "fbUsername", "examplepage", "https://www.facebook.com/examplepage"},
                {"CMD_VIEW_URL", "url", "https://example.com/news", "https://example.com/news"},
        };
        for (String[] c : cases) {
            Intent command = new Intent(app, SplashScreen.class).putExtra("CMD_ID", c[0]).putExtra(c[1], c[2]);
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, command).setup().get();
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(c[3], started.getDataString());
            assertTrue(splash.isFinishing());
            // Six seconds covers the five-second menu delay, so nothing else may start once a
            // command has been handled.
            TestSupport.idle(6000);
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void missingConfigKeysFallBackToDefaults() throws Exception {
        // Example: the JSON holds only default_life 5, so heart life becomes 5, while the missing
        // keys reset 7 to the default 3 and 70 to 50 instead of keeping the earlier values.
        AppPrefs.setHeartLifeConfig(7);
        AppPrefs.setMinPromoteAdsConfig(7);
        AppPrefs.setRankLimitConfig(70);
        parse("parseGameConfig", "{\"default_life\":5}");
        assertEquals(5, AppPrefs.getHeartLifeConfig());
        assertEquals(3, AppPrefs.getMinPromoteAdsConfig());
        assertEquals(50, AppPrefs.getRankLimitConfig());

        // An empty object turns notifications off, although AppPrefs defaults the flag to true.
        AppPrefs.setConfigNotification(true);
        parse("parseNotificationConfig", "{}");
        assertFalse(AppPrefs.isConfigNotification());

        // Only bottom_ads is given, so the top banner rotator set here must be the same object
        // afterwards.
        ItemRotator top = new ItemRotator(new JSONObject("{\"type\":0}"));
        DataManager.getInstance().topBannerAds = top;
        parse("parseAdsConfig", "{\"bottom_ads\":{\"type\":1,\"items\":[{\"link\":\"https://example.com/\"}]}}");
        assertEquals("https://example.com/", DataManager.getInstance().bottomBannerAds.items.get(0).link);
        assertSame(top, DataManager.getInstance().topBannerAds);
    }

    @Test
    public void badConfigJsonLeavesEarlierValues() throws Exception {
        AppPrefs.setHeartLifeConfig(7);
        AppPrefs.setMinPromoteAdsConfig(6);
        AppPrefs.setRankLimitConfig(70);
        AppPrefs.setConfigNotification(false);
        ItemRotator top = new ItemRotator(new JSONObject("{\"type\":0}"));
        ItemRotator bottom = new ItemRotator(new JSONObject("{\"type\":1}"));
        DataManager.getInstance().topBannerAds = top;
        DataManager.getInstance().bottomBannerAds = bottom;

        // Each string fails to parse, and unlike a missing key, a parse failure keeps every
        // earlier value, including both banner rotators.
        parse("parseGameConfig", "{default_life:");
        parse("parseNotificationConfig", "enable");
        parse("parseAdsConfig", "[");

        assertEquals(7, AppPrefs.getHeartLifeConfig());
        assertEquals(6, AppPrefs.getMinPromoteAdsConfig());
        assertEquals(70, AppPrefs.getRankLimitConfig());
        assertFalse(AppPrefs.isConfigNotification());
        assertSame(top, DataManager.getInstance().topBannerAds);
        assertSame(bottom, DataManager.getInstance().bottomBannerAds);
    }
}
