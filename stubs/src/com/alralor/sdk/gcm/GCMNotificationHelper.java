package com.alralor.sdk.gcm;

// Stands in for the maker's SDK push notification helper: posts a status-bar notification
// whose tap starts the intent it was given.

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

public class GCMNotificationHelper {

    private static final String CHANNEL_ID = "com.alralor.sdk.gcm.notifications";
    private static final String CHANNEL_NAME = "Notifications";
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final int mIconResId;
    private final Intent mTargetIntent;

    private GCMNotificationHelper(Context context, int iconResId, Intent targetIntent) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mIconResId = iconResId;
        mTargetIntent = targetIntent;
    }

    /**
     * A helper posting notifications with the given small icon that open targetIntent; without
     * one, they open responderClass when it is an Activity, else the app's launcher activity.
     */
    public static GCMNotificationHelper getStatusBarNotificationResponder(Context context,
            int iconResId, Class<?> responderClass, Intent targetIntent) {
        Intent intent = targetIntent;
        if (intent == null && responderClass != null && Activity.class.isAssignableFrom(responderClass)) {
            intent = new Intent(context, responderClass);
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        return new GCMNotificationHelper(context, iconResId, intent);
    }

    /** Posts a notification with this title and text. */
    @SuppressWarnings("deprecation")
    public void run(String title, String message) {
        NotificationManager manager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        int id = sNextId.getAndIncrement();
        builder.setSmallIcon(mIconResId)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (mTargetIntent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            Intent intent = new Intent(mTargetIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(mContext, id, intent, flags));
        }
        manager.notify(id, builder.build());
    }
}
