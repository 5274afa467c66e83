/*
 * Builds and posts status-bar notifications through the system NotificationManager, and clears
 * them. Posting first registers the channel on Android 8.0 and later, then wraps the caller's
 * intent in a PendingIntent for the tap. The class keeps no state beyond the channel id.
 */
package com.dortetia.ponjeslycbse.NotificationPackage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dortetia.ponjeslycbse.R;

public class NotificationUtils {

    /**
     * Channel id used both to register the channel and to build each notification; on Android 8.0
     * and later the two must match for the notification to appear.
     */
    private static final String CHANNEL_ID = "school_push";

    /**
     * Shows a push message in the status bar; a tap opens the given intent.
     */
    public static void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an id that already exists does not make a second channel, so this runs
            // on every message.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK lets the intent start an activity from a non-activity context; CLEAR_TOP
        // removes activities above an existing copy of the target instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, a PendingIntent matching an earlier one is
        // reused and takes this intent's extras; FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is the current time in milliseconds cut to 32 bits, so messages posted in
        // different milliseconds get different ids and stack rather than replace each other.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Removes all of the app's notifications from the status bar.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
