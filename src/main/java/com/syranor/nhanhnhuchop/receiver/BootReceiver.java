/*
 * Re-arms the reminder schedule by passing the context to ReminderScheduler whenever any broadcast
 * reaches this receiver.
 */
package com.syranor.nhanhnhuchop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syranor.nhanhnhuchop.utils.ReminderScheduler;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderScheduler.scheduleReminder(context);
    }
}
