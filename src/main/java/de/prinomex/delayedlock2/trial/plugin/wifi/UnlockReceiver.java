/*
 * Reacts to the user unlocking the device while WifiStateReciever.scheduleLock has this receiver
 * enabled. If disabledByPlugin is still set, it starts LockerService with action 0 and the
 * wifi-plugin event, then cancels the pending lock alarm. Otherwise it disables itself, so no more
 * unlock broadcasts arrive until scheduleLock enables it again.
 */
package de.prinomex.delayedlock2.trial.plugin.wifi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import de.prinomex.delayedlock2.trial.LockerService;

/**
 * Receives android.intent.action.USER_PRESENT broadcasts to detect if the user unlocked the device if autolock
 * is disabled
 */
public class UnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            SharedPreferences prefs =
                    context.getSharedPreferences("DelayedLock_WiFi", Context.MODE_MULTI_PROCESS);
            // The flag is shared with WifiStateReciever and the settings fragment through the
            // multi-process preferences file.
            if (prefs.getBoolean("disabledByPlugin", false)) {
                context.startService(new Intent(context, LockerService.class)
                        .putExtra("action", (byte) 0).putExtra("event", "wifi-plugin"));
                // Passing false cancels the lock alarm and also disables this receiver.
                WifiStateReciever.scheduleLock(context, false);
            } else {
                // disable unlock receiver until next wifi change
                context.getPackageManager()
                        .setComponentEnabledSetting(
                                new ComponentName(
                                        context,
                                        UnlockReceiver.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
            }

        }
    }
}
