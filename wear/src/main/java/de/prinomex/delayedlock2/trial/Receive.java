/*
 * Listens for Wearable messages and keeps one ongoing notification, ID 1, in step with them: each
 * message either posts or replaces it, or cancels it. The notification carries Lock and Ring
 * actions that start the Send service with the extra "action" set to "lock" or "ring".
 */
package de.prinomex.delayedlock2.trial;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class Receive extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d("DelayedLock", messageEvent.getPath());
        super.onMessageReceived(messageEvent);
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The phone sends "/dl/<line>": the line "hide" removes the notification, any other line
        // is used as the notification's title.
        final String line = messageEvent.getPath().replaceFirst("^/dl/", "");
        if (!line.equals("hide")) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(line).setSmallIcon(R.drawable.icon)
                    .extend(new NotificationCompat.WearableExtender().setContentIntentAvailableOffline(false).addAction(
                            new NotificationCompat.Action(R.drawable.lock, "Lock",
                                    PendingIntent.getService(this, 1,
                                            new Intent(this, Send.class).putExtra("action", "lock"),
                                            0))).addAction(
                            new NotificationCompat.Action(R.drawable.sound, "Ring",
                                    PendingIntent.getService(this, 2,
                                            new Intent(this, Send.class).putExtra("action", "ring"),
                                            0))).setBackground(
                            BitmapFactory.decodeResource(getResources(), R.drawable.wear_bg))).setOngoing(true);
            // Reusing ID 1 replaces any earlier notification, and because it is ongoing the user
            // cannot swipe it away; only a "hide" message removes it.
            notificationManager.notify(1, builder.build());
        } else {
            notificationManager.cancel(1);
        }
    }
}
