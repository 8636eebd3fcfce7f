/*
 * Checks the three notification paths end to end. The first is the daily question that
 * NotificationPublisher posts under id 1000 and that opens through SplashScreen into a game. The
 * second is the reminder alarm set again by the receiver the manifest registers for boot. The
 * third is cloud messages that MyFirebaseMessagingService turns into notification 1001, whose tap
 * runs a command or opens the app. Receivers and the service are first resolved through the
 * package manager, so the manifest wiring is checked too.
 */
package com.syranor.nhanhnhuchop.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.mthstudio.nhanhnhuset.doccauhoi.R;
import com.syranor.nhanhnhuchop.TestSupport;
import com.syranor.nhanhnhuchop.activities.MainGame;
import com.syranor.nhanhnhuchop.activities.SplashScreen;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.service.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception { TestSupport.reset(); }

    /**
     * Reads a posted notification by id from the shadow NotificationManager; gives null when none
     * was posted.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Object component(String action, List<ResolveInfo> found) {
        // Exactly one component must match the action; its activity name is returned, or the
        // service name when it is not an activity.
        assertEquals(action, 1, found.size());
        ResolveInfo info = found.get(0);
        return info.activityInfo != null ? info.activityInfo.name : info.serviceInfo.name;
    }

    // ---- 16: daily question

    @Test
    public void dailyNotificationAsksAFreshQuestionThatOpensTheNextGame() throws Exception {
        Set<Integer> used = new TreeSet<>();
        // Marks 1 to 50 except 17, so the assertion on id 17 holds only if no unused question id
        // lies outside that range.
        for (int id = 1; id <= 50; id++) if (id != 17) used.add(id);
        AppPrefs.setMarkedQuestions(used);

        // Calls the receiver directly instead of firing the alarm.
        new NotificationPublisher().onReceive(app, new Intent(app, NotificationPublisher.class));
        Notification notification = posted(1000);
        String question = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertFalse(question.isEmpty());
        assertEquals(app.getString(R.string.noti_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals(17, tap.getIntExtra("EXTRA_DAILY_NOTI_QUESTION_ID", 0));

        // The tap starts a new process; question 17 is marked used, so only the extra can bring it.
        TestSupport.reset();
        // Only 17 is marked now, so normal picking skips it and the game can show it only through
        // the extra.
        AppPrefs.setMarkedQuestions(Collections.singleton(17));
        Robolectric.buildActivity(SplashScreen.class, tap).setup();
        // Same wait as SplashScreenTest.awaitReminderThread, but matching the thread by its simple
        // class name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("ReminderThread")) thread.join(20000);
        }
        MainGame game = Robolectric.buildActivity(MainGame.class).setup().get();
        assertEquals(question, ((TextView) game.findViewById(R.id.txtQuestion)).getText().toString());
    }

    @Test
    public void noDailyNotificationWhenNotificationsAreOff() {
        AppPrefs.setConfigNotification(false);
        // With notifications off in config, the receiver posts nothing.
        new NotificationPublisher().onReceive(app, new Intent(app, NotificationPublisher.class));
        assertNull(posted(1000));
    }

    // ---- 17: after reboot

    @Test
    public void bootCompletedSetsTheReminderAlarmAgain() throws Exception {
        // A repeat of 2 and a saved trigger one hour ahead: the alarm must reuse the saved time
        // rather than compute a new one, and a repeat of 2 gives a three-day interval.
        AppPrefs.setReminderRepeat(2);
        long saved = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
        AppPrefs.setReminderSchedule(saved);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // The boot broadcast must resolve to exactly one receiver in the manifest, and it must be
        // BootReceiver; that receiver is then created by name.
        Object receiver = component(boot.getAction(), app.getPackageManager().queryBroadcastReceivers(boot, 0));
        assertEquals(BootReceiver.class.getName(), receiver);

        ((BroadcastReceiver) Class.forName((String) receiver).newInstance()).onReceive(app, boot);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(saved, alarm.triggerAtTime);
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(NotificationPublisher.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    // ---- 18: cloud message

    @Test
    public void cloudMessageNotificationRunsItsCommandOrOpensTheApp() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                component(event.getAction(), app.getPackageManager().queryIntentServices(event, 0)));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Each row holds: command id, extra key, extra value, and expected view URI. No Play Store
        // package is installed here, so the store command expects an https link. The last row has
        // no command and must open SplashScreen.
        String[][] cases = {
                {"CMD_OPEN_APP_IN_PLAYSTORE", "appId", "com.example.other", "https://play.google.com/store/apps/details?id=com.example.other"},
                {"CMD_OPEN_FANPAGE", "fbUsername", "examplepage", "https://www.facebook.com/examplepage"},
                {"CMD_VIEW_URL", "url", "https://example.com/news", "https://example.com/news"},
                {null, "x", "y", null},
        };
        for (String[] c : cases) {
            // The gcm.n keys give the message the notification title and body asserted below.
            RemoteMessage.Builder message = new RemoteMessage.Builder("x")
                    .addData("gcm.n.e", "1").addData("gcm.n.title", "Tin mới").addData("gcm.n.body", "Nội dung " + c[0])
                    .addData(c[1], c[2]);
            if (c[0] != null) message.addData("CMD_ID", c[0]);
            service.onMessageReceived(message.build());

            // Every case posts under the same id 1001, so this reads the notification of the
            // current case.
            Notification notification = posted(1001);
            assertEquals("Tin mới", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Nội dung " + c[0], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            if (c[0] == null) {
                assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, tap.getAction());
                assertEquals(c[3], tap.getDataString());
            }
        }
    }
}
