/*
 * Registers the "DelayedLock" shared preferences file with Android key/value backup under
 * "SharedPrefsBackup"; AppUtils.notifyBackupManager schedules its next backup.
 */
package de.prinomex.delayedlock2.trial.util;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.FROYO)
public class BackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        addHelper("SharedPrefsBackup", new SharedPreferencesBackupHelper(this, "DelayedLock"));
    }
}
