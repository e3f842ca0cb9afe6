package de.prinomex.delayedlock2.trial.lock;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * The "hide" method: keeps the keyguard disabled for as long as the lock is held.
 */
public class HiddenLockMethod extends AbstractLockMethod {

    /**
     * Static, so that a new instance after a service restart releases the same lock.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;

    @Override
    @SuppressWarnings("deprecation")
    public boolean disableLock(final Context c) {
        if (keyguardLock == null) {
            keyguardLock = ((KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE))
                    .newKeyguardLock("DelayedLock");
        }
        keyguardLock.disableKeyguard();
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean enableLock(final Context c) {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        return true;
    }

    @Override
    public boolean isEnabled() {
        return keyguardLock != null;
    }
}
