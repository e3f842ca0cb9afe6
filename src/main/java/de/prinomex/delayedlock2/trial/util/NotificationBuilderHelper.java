package de.prinomex.delayedlock2.trial.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class NotificationBuilderHelper {
    /**
     * Action request codes 0 and 3 keep the two PendingIntents distinct, and apart from LockerService's
     * sleep and unlock timers (1, 2) and restart alarm (4). Sharing one code with FLAG_UPDATE_CURRENT
     * would make the later one overwrite the earlier one's intent extras.
     */
    public static Notification buildLockNotification(Notification.Builder builder,
            final boolean showButtons, final boolean showIcon, final Context context,
            final Intent lockIntent) {
        if (showButtons) {
            builder.addAction(0, context.getString(R.string.enable_lock), PendingIntent
                    .getService(context, 0, lockIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.addAction(0, context.getString(R.string.lock_now), PendingIntent
                    .getService(context, 3,
                            new Intent(context, LockerService.class).putExtra("action",
                                    (byte) 7).putExtra("event",
                                    "notification bar"), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Low priority when showIcon is set, otherwise minimum, which keeps the icon out of the
        // status bar.
        builder.setPriority(
                showIcon ? Notification.PRIORITY_LOW : Notification.PRIORITY_MIN);
        return builder.build();
    }
}
