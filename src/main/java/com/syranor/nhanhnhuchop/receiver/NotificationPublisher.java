/*
 * Builds and posts the daily-question notification when its broadcast arrives. It first checks the
 * notification setting in AppPrefs, then calls loadQuestions(1) on the NotificationScheduler
 * singleton and reads its DailyQuestion. The question's text goes in the collapsed body and its
 * serialized form in the expanded view. Tapping the notification opens SplashScreen with the
 * question ID as an extra. Any exception along the way is caught and printed, so a failure drops
 * the notification instead of crashing the receiver.
 */
package com.syranor.nhanhnhuchop.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.syranor.nhanhnhuchop.activities.SplashScreen;
import com.syranor.nhanhnhuchop.quiz.DailyQuestion;
import com.syranor.nhanhnhuchop.quiz.NotificationScheduler;
import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // With the setting off the method returns before anything is loaded or posted.
            if(!AppPrefs.isConfigNotification()) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationScheduler.getInstance().loadQuestions(1);
            // If the question comes back null, the text access below throws and the catch block
            // absorbs it, so no notification is shown.
            DailyQuestion dailyQuestion = NotificationScheduler.getInstance().getDailyQuestion();
            // The builder's channel ID must equal CHANNEL_ID below, because on Android O and later
            // a notification only appears in a channel that exists.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "DAILY_PROMOTE")
                    .setContentTitle(context.getString(R.string.noti_name))
                    .setContentText(dailyQuestion.text)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(dailyQuestion.serialize()))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Both branches use the same icon; only Lollipop and later also get the accent color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.ic_noti);
                notificationBuilder.setColor(UiHelper.getColor(R.color.notification_color));
            } else {
                notificationBuilder.setSmallIcon(R.drawable.ic_noti);
            }

            // Add a question ID
            Intent mainActIntent = new Intent(context, SplashScreen.class);
            mainActIntent.putExtra("EXTRA_DAILY_NOTI_QUESTION_ID", dailyQuestion.questionId);
            mainActIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent for the same target is
            // reused and its question ID extra is replaced by the newest one.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, mainActIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pIntent);

            // Sets an ID for the notification, so it can be updated.
            int notifyID = 1000;
            String CHANNEL_ID = "DAILY_PROMOTE";// The id of the channel.
            CharSequence name = "Hàng Ngày";// The user-visible name of the channel.
            // Creating the channel on every receive leaves an existing channel with this ID, and
            // its user settings, in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int channelImportance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, channelImportance);
                notificationManager.createNotificationChannel(mChannel);
            }

            // Issue the notification.
            Notification notification = notificationBuilder.build();
            // The badge count is set to 1 on each post and does not add up across notifications.
            ShortcutBadger.applyNotification(context.getApplicationContext(), notification, 1);
            notificationManager.notify(notifyID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
