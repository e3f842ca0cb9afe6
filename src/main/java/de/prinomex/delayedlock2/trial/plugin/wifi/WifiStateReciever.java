/*
 * Drives the plugin from Wi-Fi broadcasts and from its own alarm. On connecting, it looks the
 * network up in NetworkDatabase. A listed network starts LockerService with action 0, sets
 * disabledByPlugin and cancels the lock alarm. Disconnecting or turning Wi-Fi off schedules
 * LockerService with action 1 after the stored delay, but only while disabledByPlugin is set. A
 * separate auto-off alarm is armed on disconnect and cancelled on connect; it sends this receiver
 * a broadcast with the timer extra, which turns Wi-Fi off. The disabledByPlugin preference links
 * this class, UnlockReceiver and the settings fragment.
 */
package de.prinomex.delayedlock2.trial.plugin.wifi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.util.AlarmScheduler;

public class WifiStateReciever extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String intentAction = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intentAction)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                SharedPreferences prefs =
                        context.getSharedPreferences("DelayedLock_WiFi", Context.MODE_MULTI_PROCESS);
                if (info.isConnected()) {
                    if (prefs.contains("autooffdelay")) {
                        // Connected: a delay of 0 cancels any pending auto-off alarm.
                        scheduleAutoOff(context, 0);
                    }
                    WifiManager wifiManager =
                            (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    String networkSSID = wifiManager.getConnectionInfo().getSSID();
                    try {
                        NetworkDatabase db = NetworkDatabase.getInstance(context);
                        // getSSID may wrap the name in quotes, so a miss on the raw value is
                        // retried with the quotes stripped; example: "Home" is looked up as "Home"
                        // and then as Home.
                        boolean listed = db.isNetworkListed(networkSSID);

                        if (!listed && networkSSID != null && networkSSID.startsWith("\"") && networkSSID.endsWith("\"")) {
                            // quotation marks...
                            listed = db.isNetworkListed(networkSSID.substring(1, networkSSID.length() - 1));
                        }
                        // Balances the getInstance above, so the shared count returns to its
                        // earlier value before any action is taken.
                        db.close();
                        // A listed network starts LockerService and cancels the lock alarm; an
                        // unlisted one arms the lock alarm only if the plugin had set the flag.
                        if (listed) {
                            context.startService(new Intent(context, LockerService.class).putExtra("action",
                                    (byte) 0).putExtra("event", "wifi-plugin"));
                            scheduleLock(context, false);
                        } else if (prefs.getBoolean("disabledByPlugin", false)) {
                            // only enable lock scheduler if disabled by the plugin
                            scheduleLock(context, true);
                        }
                        // Written after scheduleLock has read the old value; it becomes true on a
                        // listed network and false otherwise.
                        prefs.edit().putBoolean("disabledByPlugin", listed).commit();
                    } catch (SQLiteException e) {
                        // just do nothing...
                    }

                } else if (info.getState().equals(State.DISCONNECTED) || info.getState().equals(State
                        .DISCONNECTING)) {
                    // disconnected -> schedule autolock
                    scheduleLock(context, true);
                    // Arms auto-off with the stored seconds, 120 if the key has no int.
                    if (prefs.contains("autooffdelay"))
                        scheduleAutoOff(context, prefs.getInt("autooffdelay", 120));
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intentAction)) {
            // schedule the lock as soon as wifi is disabled
            if ((intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLED
                    || intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_DISABLING)
                    && intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager
                    .WIFI_STATE_ENABLED) {
                // Only a change from enabled to disabling or disabled schedules the lock; other
                // transitions skip it.
                scheduleLock(context, true);
            }
            // Every Wi-Fi state change cancels the auto-off alarm, including Wi-Fi being switched
            // off by that alarm.
            scheduleAutoOff(context, 0);
        } else if (intent.hasExtra("timer")) {
            // Broadcast sent by the auto-off alarm: Wi-Fi is switched off, and any exception from
            // the call is ignored.
            try {
                ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            } catch (Exception e) {
            }
        } else if (intent.getAction().equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
            SharedPreferences prefs =
                    context.getSharedPreferences("DelayedLock_WiFi", Context.MODE_MULTI_PROCESS);
            // With auto-off on, a connected peer-to-peer link cancels the alarm and a lost one
            // arms it, the same as for a regular network.
            if (prefs.contains("autooffdelay")) {
                NetworkInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Reads without a null check, so this relies on the broadcast always carrying
                // EXTRA_NETWORK_INFO.
                if (p2pInfo.isConnected()) {
                    scheduleAutoOff(context, 0);
                } else {
                    scheduleAutoOff(context, prefs.getInt("autooffdelay", 120));
                }
            }
        }
    }

    /**
     * Arms the auto-off alarm when delay, in seconds, is positive, and cancels it when delay is 0
     * or less. Example: delay 120 sets it 120000 ms from now. The cancel matches the armed alarm
     * because it rebuilds request code 11 with an equal intent; extras are not compared.
     */
    private static void scheduleAutoOff(Context context, int delay) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent wifiOffIntent =
                new Intent(context, WifiStateReciever.class).putExtra("timer", true);
        if (delay > 0) {
            // From KitKat, set() alarms may arrive late, so the exact variant goes through
            // AlarmScheduler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AlarmScheduler.setExactAlarm(am, AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + delay * 1000,
                        PendingIntent.getBroadcast(context, 11, wifiOffIntent, 0));
            } else {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delay * 1000),
                        PendingIntent.getBroadcast(context, 11, wifiOffIntent, 0));
            }
        } else {
            am.cancel(PendingIntent.getBroadcast(context, 11, wifiOffIntent, 0));
        }
    }

    /**
     * With schedule true and disabledByPlugin set, arms the LockerService alarm, clears the flag
     * and enables UnlockReceiver. With schedule true and the flag clear, nothing happens, so
     * repeated disconnect broadcasts arm the alarm only once. With schedule false, it disables
     * UnlockReceiver and cancels the alarm.
     */
    static void scheduleLock(Context context, boolean schedule) {
        SharedPreferences prefs =
                context.getSharedPreferences("DelayedLock_WiFi", Context.MODE_MULTI_PROCESS);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, LockerService.class).putExtra(
                "action", (byte) 1).putExtra("event", "wifi-plugin");

        if (schedule && prefs.getBoolean("disabledByPlugin", false)) {
            // only schedule lock alarm if disabled by the plugin
            int delay = prefs.getInt("delay", 30);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AlarmScheduler.setExactAlarm(am, AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + delay * 1000,
                        PendingIntent.getService(context, 10, i, 0));
            } else {
                am.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + (delay * 1000),
                        PendingIntent.getService(context, 10, i, 0));
            }
            // Clearing the flag makes a second scheduling call do nothing until a listed network
            // sets the flag again.
            prefs.edit().putBoolean("disabledByPlugin", false).commit();

            // enable the user unlock receiver to disable app if user unlocked the device with autolock
            // disabled
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, UnlockReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

        } else if (!schedule) {
            // disable the user unlock receiver until the next wifi statechange
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, UnlockReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            // Request code 10 with an equal intent matches the PendingIntent armed above, so that
            // alarm is the one cancelled.
            am.cancel(PendingIntent.getService(context, 10, i, 0));
        }
    }
}
