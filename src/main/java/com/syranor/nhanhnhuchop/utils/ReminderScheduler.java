/*
 * Registers one repeating wake-up alarm that broadcasts to NotificationPublisher every few days at
 * a configured hour. The first trigger time is kept in AppPrefs, so repeated calls reuse it while
 * it is still valid.
 */
package com.syranor.nhanhnhuchop.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syranor.nhanhnhuchop.data.AppPrefs;
import com.syranor.nhanhnhuchop.receiver.NotificationPublisher;

/**
 * Alarm scheduling helpers for reminders.
 */
public class ReminderScheduler {
    public static void scheduleReminder(Context context) {
        try {
            Intent notificationIntent = new Intent(context,
                    NotificationPublisher.class);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
            // calling again replaces the earlier alarm instead of adding a second one.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The stored values are offset by one, so a stored 8 means hour 9 and a stored 0 means
            // every 1 day.
            int reminderTime = AppPrefs.getReminderTime() + 1;
            int reminderRepeat = AppPrefs.getReminderRepeat() + 1;
            long scheduledTimestamp = AppPrefs.getReminderSchedule();
            long duration = scheduledTimestamp - System.currentTimeMillis();
            //If schedule is not valid, we need to recompute it

            if (scheduledTimestamp <= 0 || duration <= 0 || duration > reminderRepeat * AlarmManager.INTERVAL_DAY) {
                // A missing, past or too-distant saved time is recomputed; with a repeat of 2, a
                // saved time up to 48 hours ahead is kept.
                scheduledTimestamp = AppUtils.computeNextTrigger(reminderTime, reminderRepeat);
                AppPrefs.setReminderSchedule(scheduledTimestamp);
            }
            long intervalDay = reminderRepeat * AlarmManager.INTERVAL_DAY;

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    scheduledTimestamp, intervalDay, broadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
