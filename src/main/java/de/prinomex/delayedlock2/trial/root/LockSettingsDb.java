package de.prinomex.delayedlock2.trial.root;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.prinomex.delayedlock2.trial.lock.AbstractLockMethod;

/**
 * The "root" method: switches the pattern lockscreen in the system's locksettings.db, which root
 * makes writable for the change.
 */
public class LockSettingsDb extends AbstractLockMethod {

    static final String DB = "/data/system/locksettings.db";

    /**
     * Runs one command as root.
     *
     * @return true if it ran and exited with 0
     */
    private static boolean su(final String command) {
        try {
            return Runtime.getRuntime().exec(new String[]{"su", "-c", command}).waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean makeWritable() {
        return su("chmod 666 " + DB);
    }

    public static boolean restorePermissions() {
        return su("chmod 660 " + DB);
    }

    /**
     * Writes the pattern lock switch "lock_pattern_autolock": 1 turns the pattern on, 0 off
     * ("lockscreen.disabled" is the swipe screen, which Preferences switches on its own).
     */
    private static boolean setPatternLock(final boolean on) {
        if (!makeWritable()) return false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
            ContentValues cv = new ContentValues();
            cv.put("value", on ? 1 : 0);
            return db.update("locksettings", cv, "name = ?", new String[]{"lock_pattern_autolock"}) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) db.close();
            restorePermissions();
        }
    }

    @Override
    public boolean disableLock(final Context c) {
        return setPatternLock(false);
    }

    @Override
    public boolean enableLock(final Context c) {
        return setPatternLock(true);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
