package de.prinomex.delayedlock2.trial.util;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

@TargetApi(8)
public class BackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        // Backs up the "DelayedLock" preferences file under the key "SharedPrefsBackup"; renaming
        // either one stops existing backups from being restored into it.
        addHelper("SharedPrefsBackup", new SharedPreferencesBackupHelper(this, "DelayedLock"));
    }
}
