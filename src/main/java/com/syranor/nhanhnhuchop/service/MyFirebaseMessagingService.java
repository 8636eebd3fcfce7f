/*
 * Turns incoming cloud messages that carry a notification payload into a local notification on the
 * CLOUD_MESSAGING channel. onMessageReceived hands the title, body and data map to
 * showNotification. That method picks the tap target from the data map's CMD_ID: a Play Store
 * listing, a Facebook page, a plain URL, or SplashScreen for anything else. Data-only messages
 * show nothing here. The fixed notification ID means a new cloud message replaces the one still on
 * screen.
 */
package com.syranor.nhanhnhuchop.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.syranor.nhanhnhuchop.activities.SplashScreen;
import com.syranor.nhanhnhuchop.utils.AppUtils;
import com.syranor.nhanhnhuchop.utils.UiHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mthstudio.nhanhnhuset.doccauhoi.R;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notif = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        // Only messages with a notification part are shown; a data map on its own never reaches
        // showNotification.
        if(notif != null) {
            showNotification(notif.getTitle(), notif.getBody(), data);
            Log.d("QuizDebug", "Cloud Msg: " + notif.getTitle());
        }
    }

    void showNotification(String title, String body, Map<String, String> data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "CLOUD_MESSAGING")
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_noti);
            notificationBuilder.setColor(UiHelper.getColor(R.color.notification_color));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_noti);
        }

        // Create new Intent
        String command = "";
        if(data != null && data.containsKey("CMD_ID")) {
            command = data.get("CMD_ID");
        }
        Intent openAppIntent = null;
        try {
            // A null command makes the switch throw; the catch below turns that, and any other
            // failure while building an intent, into opening SplashScreen.
            switch (command){
                case "CMD_OPEN_APP_IN_PLAYSTORE":
                    String appId = data.get("appId");
                    // The market scheme opens the store app directly; without the store, the same
                    // listing opens as a web page, with appId appended to the details query either
                    // way.
                    if(AppUtils.hasPlayStore(this)) {
                        openAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
                    } else {
                        openAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
                    }
                    break;
                case "CMD_OPEN_FANPAGE":
                    String fbId = data.get("fbId");
                    String fbUsername = data.get("fbUsername");
                    // The app form needs the page ID while the web form needs the username, so a
                    // message must carry both fbId and fbUsername to work on either path.
                    if(AppUtils.isFacebookInstalled(this)) {
                        openAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbId)); // Add 'fb://page/+ PageID'
                    } else {
                        openAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + fbUsername)); // UserName or ID'
                    }
                    break;
                case "CMD_VIEW_URL":
                    String url = data.get("url");
                    // A missing url makes Uri.parse throw, which lands in the catch and opens
                    // SplashScreen instead.
                    openAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    break;
                default:
                    openAppIntent = new Intent(this, SplashScreen.class);
            }
        } catch (Exception e) {
            openAppIntent = new Intent(this, SplashScreen.class);
        }

        // The flag is applied to every target, including the external view intents.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent for an equal
        // intent is updated instead of a new one being made.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pIntent);

        // Sets an ID for the notification, so it can be updated.
        int notifyID = 1001;
        String CHANNEL_ID = "CLOUD_MESSAGING";// The id of the channel.
        CharSequence name = "Thông báo";// The user-visible name of the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int channelImportance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, channelImportance);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Issue the notification.
        Notification notification = notificationBuilder.build();
        // The badge is set to 1 for each message rather than counting unread ones.
        ShortcutBadger.applyNotification(this, notification, 1);
        notificationManager.notify(notifyID, notification);
    }
}
