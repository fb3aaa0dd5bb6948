/*
 * Receives the broadcast a reminder alarm fires and passes the Notification it carries under
 * "notification" to the system notification service.
 */
package com.garrivia.chickenfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification a reminder alarm carries, under its "notification-id".
 */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra("notification");
        // A missing "notification-id" falls back to 0; posting again under the same id replaces
        // the notification already shown.
        notificationManager.notify(intent.getIntExtra("notification-id", 0), notification);
    }
}
