/*
 * Turns USB debugging on or off on Android versions below API 18, and only when the "DelayedLock"
 * preferences contain a "disable_usb" key. It first asks the CommandService of the separate
 * systemhelper package to make the change. When no such service exists, it writes the setting
 * itself: to the Global table on API 17 and to the Secure table below that. A refused direct write
 * removes "disable_usb", so later calls do nothing.
 */
package de.prinomex.delayedlock2.trial.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import de.prinomex.delayedlock2.trial.R;

public abstract class AdbToggler {
    public static void setAdbEnabled(final Context c, final boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final boolean wasPreviouslyInstalled = c.getSharedPreferences("DelayedLock",
                    Context.MODE_MULTI_PROCESS).contains("disable_usb");
            if (wasPreviouslyInstalled) {
                try {
                    final ComponentName commandService = new ComponentName("de.prinomex.systemhelper",
                            "de.prinomex.systemhelper.CommandService");
                    // startService returns null only when no matching service is found, so the
                    // direct write below is the path taken when the helper is missing.
                    if (c.startService(
                            new Intent("adb_enabled").setComponent(commandService).putExtra("value", on ? 1 : 0))
                            != null) {
                        return;
                    }
                } catch (SecurityException e) {
                    // The helper exists but rejects this caller, so the user is notified and no
                    // direct write is tried.
                    DialogHelper.showNotification(c, c.getString(R.string.error),
                            "Try uninstall & reinstall the RootHelper app");
                    return;
                }
                try {
                    // Within the outer version check this branch runs only on API 17.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        GlobalSettingsHelper.putGlobalInt(c.getContentResolver(),
                                Settings.Global.ADB_ENABLED, on ? 1 : 0);
                    } else {
                        Settings.Secure.putInt(c.getContentResolver(),
                                Settings.Secure.ADB_ENABLED, on ? 1 : 0);
                    }
                } catch (SecurityException e) {
                    // not allowed to change the setting
                    // => delete 'disable_usb' flag
                    c.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS).edit()
                            .remove("disable_usb").apply();
                }
            }
        }
    }
}
