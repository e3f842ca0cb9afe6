/*
 * Wraps the Settings.Global calls added in API 17 so that callers such as AdbToggler can reach
 * them behind their own version check. getGlobalInt throws SettingNotFoundException when the name
 * is absent or not an integer.
 */
package de.prinomex.delayedlock2.trial.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class GlobalSettingsHelper {
    public static void putGlobalInt(ContentResolver cr, String name, int value) {
        Settings.Global.putInt(cr, name, value);
    }

    public static int getGlobalInt(ContentResolver cr, String name)
            throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(cr, name);
    }
}
