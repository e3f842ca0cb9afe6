/*
 * Wraps AlarmManager.setExact, added in API 19, so callers can schedule an exact alarm behind
 * their own version check.
 */
package de.prinomex.delayedlock2.trial.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class AlarmScheduler {
    public static void setExactAlarm(AlarmManager am, int type, long millis, PendingIntent intent) {
        am.setExact(type, millis, intent);
    }
}
