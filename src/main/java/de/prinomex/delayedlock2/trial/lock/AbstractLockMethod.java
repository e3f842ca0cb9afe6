package de.prinomex.delayedlock2.trial.lock;

import android.content.Context;

/**
 * A way of switching the device's lockscreen off and on again, chosen by LockerService from the
 * stored preference keys.
 */
public abstract class AbstractLockMethod {

    /**
     * @return true if the lockscreen is now disabled
     */
    public abstract boolean disableLock(Context c);

    /**
     * @return true if the lockscreen is now enabled again
     */
    public abstract boolean enableLock(Context c);

    /**
     * @return true while this method itself holds the lockscreen off, so the service must keep
     *         running in the foreground
     */
    public abstract boolean isEnabled();
}
