/*
 * Turns system broadcasts into LockerService start commands: an unlock becomes action 6, a
 * shutdown or app update an enable request, and airplane mode switched on an immediate lock when
 * the "airplane" option is set. Boot and shutdown keep a marker in "DelayedLockState": boot sets
 * "invalidShutdown" and a clean shutdown removes it. Finding it at boot means the last shutdown
 * went unseen, so the Bluetooth and WiFi plugin flags are reset and the locker is enabled with the
 * screen turned off.
 */
package de.prinomex.delayedlock2.trial;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import de.prinomex.delayedlock2.trial.plugin.bt.BluetoothPluginStore;
import de.prinomex.delayedlock2.trial.settings.LockSettingsFragment;
import de.prinomex.delayedlock2.trial.settings.Main;
import de.prinomex.delayedlock2.trial.util.AppUtils;

/**
 * receiver to capture the boot completed event (and start the lock service on device startup) or the system shutdown event
 * 
 */
public class UnlockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Intent i = new Intent(context, LockerService.class);
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			i.putExtra("action", (byte) 6);
		} else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())
				|| "de.prinomex.ACTION_SHUTDOWN".equals(intent.getAction())) {
			i.putExtra("action", (byte) 1).putExtra("event", "shutdown");
			// Both the system shutdown and the app's own "de.prinomex.ACTION_SHUTDOWN" clear the
			// marker and every plugin state, so the next boot starts with no plugin holding the
			// lock.
			context.getSharedPreferences("DelayedLockState", Context.MODE_MULTI_PROCESS).edit().remove("invalidShutdown").commit();
			context.getSharedPreferences("DelayedLock_BT", Context.MODE_MULTI_PROCESS).edit().putBoolean("disabledByPlugin", false).commit();
			context.getSharedPreferences("DelayedLock_WiFi", Context.MODE_MULTI_PROCESS).edit().putBoolean("disabledByPlugin", false).commit();
			BluetoothPluginStore db = BluetoothPluginStore.getInstance(context);
			db.clearAll();
			db.close();
			SharedPreferences prefs =
					context.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);
			// When "ssv" is false, "inv" and "sinv" are removed at shutdown.
			if (!prefs.getBoolean("ssv", true)) {
				prefs.edit().remove("inv").remove("sinv").commit();
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			SharedPreferences prefs =
					context.getSharedPreferences("DelayedLockState", Context.MODE_MULTI_PROCESS);
			if (prefs.contains("invalidShutdown")) {
				context.getSharedPreferences("DelayedLock_BT", Context.MODE_MULTI_PROCESS).edit().putBoolean("disabledByPlugin", false).commit();
				context.getSharedPreferences("DelayedLock_WiFi", Context.MODE_MULTI_PROCESS).edit().putBoolean("disabledByPlugin", false).commit();
				BluetoothPluginStore db = BluetoothPluginStore.getInstance(context);
				db.clearAll();
				db.close();
				i.putExtra("action", (byte) 7);
				i.putExtra("event", "boot");
				context.startService(i);
			} else {
				prefs.edit().putBoolean("invalidShutdown", true).commit();
			}
			// A valid signature without the "de.prinomex.delayedlock2" package installed disables
			// the Main component and switches the feature off.
			if (LockSettingsFragment.isSignatureValid(context)
					&& !AppUtils.isPackageInstalled(context, "de.prinomex.delayedlock2")) {
				context.getPackageManager().setComponentEnabledSetting(
						new ComponentName(context, Main.class),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				context.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS).edit().putBoolean("enabled", false).commit();
			}
			// Boot returns here, so the final startService does not run; the service was started
			// above only in the missed-shutdown case.
			return;
		} else if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
			// The "state" extra is true when airplane mode was turned on; turning it off starts
			// nothing.
			if (intent.getExtras() != null && intent.getExtras().getBoolean("state")) {
				if (context.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS).getBoolean(
						"airplane", false)) {
					i.putExtra("action", (byte) 7);
				} else {
					return;
				}
			} else {
				return;
			}
		} else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			// app update
			i.putExtra("action", (byte) 1).putExtra("event", "app-update");
		} else {
			// Any other action starts nothing.
			return;
		}
		context.startService(i);
	}

}
