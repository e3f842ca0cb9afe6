/*
 * Collects small static helpers: one pokes the backup service, some probe installed packages and
 * intent handlers, one checks network connectivity, and one builds a single-line diagnostic
 * string. buildDebugInfo ties most of them together. It reads the "DelayedLock" preferences,
 * probes the helper service and the plugins, and URL-encodes the result.
 */
package de.prinomex.delayedlock2.trial.util;

import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import de.prinomex.delayedlock2.trial.AdminReceiver;
import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.settings.Main;

import java.io.File;
import java.net.URLEncoder;

/**
 * Utility library
 * 
 */
@SuppressWarnings("deprecation")
public abstract class AppUtils {

    /**
     * Created lazily from the first context passed to notifyBackupManager and reused by every
     * later call; later contexts are ignored.
     */
    private static BackupManager bm;

    /**
     * Notifies the BackupmManager
     * 
     * @param context
     *            the context
     */
    public static void notifyBackupManager(final Context context) {
        if (bm == null) bm = new BackupManager(context);
        bm.dataChanged();
    }

    /**
     * Checks if the given intent action is resolveable by an installed package
     * 
     * @param context
     *            the context
     * @param action
     *            the intent action
     * @return true active plugin found with this intent action
     */
    public static boolean isIntentResolvable(final Context context, final String action) {
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY limits the query to activities that also accept the default category,
        // as startActivity needs; a single match is enough to return true.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Checks if the given package is installed on the phone
     * 
     * @param context
     *            the context
     * @param id
     *            the package id
     * @return true if the packages is installed
     */
    public static boolean isPackageInstalled(final Context context, final String id) {
        boolean isInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line proves the package exists.
            context.getPackageManager().getPackageInfo(id, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return isInstalled;
    }

    /**
     * With onlyTime set, only the time value is returned, unencoded; otherwise a space-separated
     * status line is built and URL-encoded. Below FROYO, time stays at 1.
     */
    public static String buildDebugInfo(final Context context, final boolean onlyTime) {
        final SharedPreferences prefs = context.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);
        Long time = 1l;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            time = Main.getApkEntrySize(context);
        }
        String text;
        if (onlyTime) {
            text = time.toString();
        } else {
            final int measureMethod = prefs.getInt("measureMethod", 0);
            final int timeList = prefs.getInt("timeList", 600);
            boolean helperStarted = false;
            try {
                // startService returns the service's ComponentName when it resolves and null
                // otherwise; any exception, such as a SecurityException, leaves helperStarted
                // false.
                helperStarted = null != context.startService(new Intent().setComponent(new ComponentName(
                        "de.prinomex.systemhelper", "de.prinomex.systemhelper.CommandService")));
            } catch (Exception e) {
            }
            String versionName = null;
            boolean systemApp = false;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // FLAG_SYSTEM is bit 0, so the masked value equals 1 exactly when the flag is set.
                // If either package lookup fails, versionName stays null and prints as "null".
                systemApp = (context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1;
            } catch (PackageManager.NameNotFoundException e1) {
            }
            // The fields keep a fixed order and booleans print as true or false; for example,
            // measureMethod 0 prints "unlock" and any other value prints "screen". The number
            // after "v<versionName>-" is time minus the version string resource, which
            // Long.parseLong must be able to parse or this throws NumberFormatException.
            final String info = "E "
                    + prefs.getBoolean("enabled", true)
                    + " "
                    + (measureMethod == 0 ? "unlock" : "screen")
                    + " pw "
                    + prefs.contains("phash")
                    + " root "
                    + prefs.contains("root")
                    + "|"
                    + systemApp
                    + "|"
                    + (new File("/data/system/locksettings.db").canWrite()) + " hel " + helperStarted + " hide "
                    + prefs.contains("hide") + " del " + timeList + " pl " + getInstalledPluginNames(context)
                    + " noti " + prefs.getBoolean("showNotification", true) + " Prot "
                    + prefs.getBoolean("protectPrefs", false) + " keep "
                    + prefs.getBoolean("keep_running", false) + " pwr "
                    + prefs.getBoolean("powerSupply", false) + " manOnce "
                    + prefs.getBoolean("manualonce", true)
                    + " "
                    + Build.MANUFACTURER
                    + " "
                    + Build.MODEL
                    + " SDK "
                    + Build.VERSION.SDK_INT
                    + " v"
                    + versionName
                    + "-"
                    + (time - Long.parseLong(context.getString(R.string.version)))
                    + " A "
                    + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? AdminReceiver.isAdminActive(context) + " "
                            + AdminReceiver.getActiveAdminsInfo(context) : "-");
            try {
                // Spaces become "+", so "E true unlock" encodes as "E+true+unlock". The
                // one-argument fallback uses the platform default charset and is the deprecated
                // call that the class-level suppression covers.
                text = URLEncoder.encode(info, "UTF-8");
            } catch (Exception e) {
                text = URLEncoder.encode(info);
            }
        }
        return text;
    }

    /**
     * Checks if the device is connected to any network at all (WIFI, 2G, 3G, 4G, LTE, ..)
     *
     * @param context
     *          the context
     * @return true if a network connection is available
     */
    public static boolean isNetworkConnected(final Context context) {
        // A null context yields false instead of throwing.
        boolean connected = false;
        if (context != null) {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when there is no default network, and the && chain
            // stops there before isAvailable is called.
            connected = connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo().isAvailable() &&
                    connectivityManager.getActiveNetworkInfo().isConnected();
        }
        return connected;
    }

    private static String getInstalledPluginNames(final Context context) {
        // Each short name is probed as the action
        // "de.prinomex.delayedlock.plugins.<name>.PREFERENCES". Matches are joined with a trailing
        // space, so wifi and bt give "wifi bt ", and no match gives an empty string.
        final String[] plugins = new String[]{"location", "wifi", "bt", "remoteLock", "wifi2", "bt2", "location2"};
        String installed = "";
        for (String s : plugins) {
            if (isIntentResolvable(context, "de.prinomex.delayedlock.plugins." + s + ".PREFERENCES")) {
                installed += s + " ";
            }
        }
        return installed;
    }
}
