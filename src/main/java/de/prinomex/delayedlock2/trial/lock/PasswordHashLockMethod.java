package de.prinomex.delayedlock2.trial.lock;

import android.content.Context;
import android.content.SharedPreferences;

import de.prinomex.delayedlock2.trial.AdminReceiver;
import de.prinomex.delayedlock2.trial.PasswordCrypto;

/**
 * The PIN/password method: the device admin removes the password to disable the lock and sets the
 * stored one ("phash", encrypted; "pNum" when numeric) back to enable it.
 */
public class PasswordHashLockMethod extends AbstractLockMethod {

    private static SharedPreferences prefs(final Context c) {
        return c.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public boolean disableLock(final Context c) {
        return AdminReceiver.resetPassword("", c, prefs(c).getBoolean("pNum", false));
    }

    @Override
    public boolean enableLock(final Context c) {
        final SharedPreferences prefs = prefs(c);
        PasswordCrypto.reset(c);
        return AdminReceiver.resetPassword(PasswordCrypto.decrypt(prefs.getString("phash", null)), c,
                prefs.getBoolean("pNum", false));
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
