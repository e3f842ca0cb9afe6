/*
 * Tells whether the global Wi-Fi sleep policy, on API 17 and later, is never; an absent setting
 * throws SettingNotFoundException, which the settings fragment turns into hiding its button.
 */
package de.prinomex.delayedlock2.trial.plugin.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
abstract class WifiSleepPolicy {

    static boolean isSleepPolicyNever(Context context) throws Settings
            .SettingNotFoundException {
        return Settings.Global.WIFI_SLEEP_POLICY_NEVER ==
                Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.WIFI_SLEEP_POLICY);
    }
}
