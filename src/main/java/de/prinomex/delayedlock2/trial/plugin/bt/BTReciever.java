/*
 * Turns Bluetooth and Wear connection broadcasts into lock changes and runs the Bluetooth auto-off
 * timer. onReceive matches the device against BluetoothPluginStore and records its state there. A
 * listed device connecting calls updateState(false) and starts LockerService with action 0, and
 * the last listed one leaving calls updateState(true), which starts the lock intent at once or
 * after the "delay" seconds. The "disabledByPlugin" flag in the "DelayedLock_BT" preferences links
 * the two halves, so the lock is put back only after this plugin took it off. scheduleAutoOff arms
 * or cancels a broadcast back to this receiver that switches the adapter off.
 */
package de.prinomex.delayedlock2.trial.plugin.bt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.util.AlarmScheduler;

/**
 * Drives the Bluetooth plugin: a listed device (or the Wear link, listed as "wear"/"wear")
 * connecting holds the lock off; the last one disconnecting lets it come back after the delay.
 */
public class BTReciever extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        final SharedPreferences prefs = prefs(context);
        // The "timer" extra marks the broadcast that scheduleAutoOff arms; it carries no action,
        // so it is handled before the action is looked at.
        if (intent.hasExtra("timer")) {
            // the auto-off alarm
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) adapter.disable();
            return;
        }
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON && prefs.contains("autooffdelay")) {
                scheduleAutoOff(context, prefs.getInt("autooffdelay", 120));
            } else if (state == BluetoothAdapter.STATE_OFF) {
                scheduleAutoOff(context, 0);
            }
            return;
        }
        String name = null;
        String address = null;
        boolean wear = false;
        if ("WEAR_CONNECTED".equals(action) || "WEAR_DISCONNECTED".equals(action)) {
            name = "wear";
            address = "wear";
            wear = true;
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) return;
            name = device.getName();
            address = device.getAddress();
        } else {
            return;
        }
        // Every other action that gets this far is a disconnect.
        final boolean connected = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) || "WEAR_CONNECTED".equals(action);
        BluetoothPluginStore store = BluetoothPluginStore.getInstance(context);
        // A Wear event counts only while the ("wear", "wear") row is listed; otherwise the &&
        // stops, and setConnected never records the Wear link's state.
        final boolean listed = (!wear || store.contains("wear", "wear"))
                && store.setConnected(name, address, connected);
        // Read after setConnected, so a disconnect that just happened is already included.
        final boolean anyConnected = store.anyConnected();
        // Balances getInstance above; the shared database stays open while another holder has it.
        store.close();
        if (!wear) {
            // auto-off counts any connection, as the Wi-Fi plugin does
            if (connected) {
                // Any connection, listed or not, cancels the auto-off; a disconnect arms it again
                // only when "autooffdelay" is stored.
                scheduleAutoOff(context, 0);
            } else if (prefs.contains("autooffdelay")) {
                scheduleAutoOff(context, prefs.getInt("autooffdelay", 120));
            }
        }
        // An unlisted device changes only the auto-off timer, never the lock.
        if (!listed) return;
        if (connected) {
            updateState(context, false, false);
            context.startService(new Intent(context, LockerService.class).putExtra("action", (byte) 0)
                    .putExtra("event", "Bluetooth-plugin"));
        } else if (!anyConnected) {
            // If another listed device is still connected, nothing happens here.
            // "immediatellyWear" applies only to the Wear link.
            updateState(context, true, wear && prefs.getBoolean("immediatellyWear", false));
        }
    }

    private static SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences("DelayedLock_BT", Context.MODE_MULTI_PROCESS);
    }

    /**
     * @param disconnected
     *            true when no listed device is connected any more: the lock comes back after the
     *            delay (or at once); false when a listed device is
     *            connected: the plugin holds the lock and pending timers are cancelled
     * @param immediately
     *            with disconnected, lock at once instead of after the delay
     */
    public static void updateState(final Context context, final boolean disconnected, final boolean immediately) {
        final SharedPreferences prefs = prefs(context);
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent lock = new Intent(context, LockerService.class).putExtra("action", (byte) 1)
                .putExtra("event", "Bluetooth-plugin");
        if (!disconnected) {
            // Same request code and intent as the alarm set below, so this cancel removes a lock
            // that is still waiting from an earlier disconnect.
            am.cancel(PendingIntent.getService(context, 20, lock, 0));
            scheduleAutoOff(context, 0);
            prefs.edit().putBoolean("disabledByPlugin", true).commit();
            return;
        }
        BluetoothPluginStore store = BluetoothPluginStore.getInstance(context);
        // Every connected flag is reset, so a missed disconnect cannot keep anyConnected true.
        store.clearAll();
        store.close();
        // Only a lock that this plugin turned off is put back. The flag is cleared below, so a
        // second disconnect schedules nothing.
        if (prefs.getBoolean("disabledByPlugin", false)) {
            if (immediately) {
                context.startService(lock);
            } else {
                // With the default 30 this is now + 30000 ms; the long literal keeps large delays
                // from overflowing int.
                long at = System.currentTimeMillis() + prefs.getInt("delay", 30) * 1000L;
                // From KitKat on, plain set() may be delayed by the system, so the exact alarm is
                // used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    AlarmScheduler.setExactAlarm(am, AlarmManager.RTC_WAKEUP, at,
                            PendingIntent.getService(context, 20, lock, 0));
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, at, PendingIntent.getService(context, 20, lock, 0));
                }
            }
            prefs.edit().putBoolean("disabledByPlugin", false).commit();
        }
    }

    /**
     * delay in seconds; 0 or less cancels the alarm
     */
    private static void scheduleAutoOff(final Context context, final int delay) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 21 keeps this alarm apart from the lock alarm (20); both the set and the
        // cancel paths build the same PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 21,
                new Intent(context, BTReciever.class).putExtra("timer", true), 0);
        if (delay > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // E.g. delay 120 fires 120000 ms from now, and onReceive then disables the
                // adapter.
                AlarmScheduler.setExactAlarm(am, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, pi);
            }
        } else {
            am.cancel(pi);
        }
    }
}
