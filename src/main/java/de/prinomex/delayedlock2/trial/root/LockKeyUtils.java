package de.prinomex.delayedlock2.trial.root;

import android.content.Context;
import android.content.SharedPreferences;

import de.prinomex.delayedlock2.trial.lock.HiddenLockMethod;
import de.prinomex.delayedlock2.trial.lock.PasswordHashLockMethod;

/**
 * Undoes what the lock methods changed, before the app is uninstalled.
 */
public abstract class LockKeyUtils {

    public static void cleanUp(final Context c) {
        final SharedPreferences prefs = c.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);
        if (prefs.contains("phash")) {
            // the user's password is set back, so the device does not stay without one
            new PasswordHashLockMethod().enableLock(c);
        }
        if (prefs.contains("root")) {
            new LockSettingsDb().enableLock(c);
        }
        if (prefs.contains("hide")) {
            new HiddenLockMethod().enableLock(c);
        }
        prefs.edit().remove("phash").remove("pNum").remove("root").remove("hide").commit();
    }
}
