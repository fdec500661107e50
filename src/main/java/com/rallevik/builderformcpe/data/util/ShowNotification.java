/*
 * Broadcast receiver that posts a "Builds updated!" notification built from a custom layout
 * whenever a broadcast arrives. Tapping the notification opens MainActivity in a fresh task. The
 * manager, builder and final notification go into static fields that each broadcast overwrites.
 * Posting always uses id 1005, so repeated broadcasts replace one notification instead of stacking
 * new ones.
 */
package com.rallevik.builderformcpe.data.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rallevik.builderformcpe.MainActivity;
import com.rallevik.builderformcpe.R;

public class ShowNotification extends BroadcastReceiver {
    public static NotificationManager notificationManager;
    public static NotificationCompat.Builder notificationBuilder;
    public static Notification notification;

    public ShowNotification() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder starts on channel "notify_001"; on Android 8.0 and newer it is moved to
        // "channel_id" before the final build.
        notificationBuilder = new NotificationCompat.Builder(context, "notify_001");
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.layout_custom_nofication);
        bigView.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        bigView.setTextViewText(R.id.label, "Builds updated!");

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // These flags clear any existing task, so the tap starts MainActivity with a fresh back
        // stack.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The same intent and request code 0 reuse one PendingIntent; from Android 12 a mutability
        // flag such as FLAG_IMMUTABLE is required.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setSmallIcon(R.drawable.notify_icon);
        notificationBuilder.setAutoCancel(true);
        // Ongoing keeps the user from swiping it away, while auto-cancel still removes it once
        // tapped.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        notificationBuilder.setOnlyAlertOnce(false);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notificationAuto = notificationBuilder.build();
        notificationAuto.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_NO_CLEAR;
        // The custom view is attached after the earlier build call, so only the build at the end
        // carries it.
        notificationBuilder.setContent(bigView);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so doing this on
            // every broadcast is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("channel_id", "channel name", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId("channel_id");
        }
        notification = notificationBuilder.build();
        notificationManager.notify(1005, notification);

    }
}
