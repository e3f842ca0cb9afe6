/*
 * Keeps the device's lock method switched off for a while after an unlock and switches it back on
 * when a timer runs out, a plugin lets go or the user asks. Callers start the service with a byte
 * "action" extra and an optional "event" string. onStartCommand dispatches these to disableLocker,
 * enableLocker, startSleepTimer or clearTimers, and the alarms those methods set come back as
 * further start commands. State lives in static fields shared by every service instance in the
 * process, is written to LockerDatabaseHelper when the service stays sticky or is destroyed, and
 * is read back in onCreate, which must run first because it assigns prefs.
 */
package de.prinomex.delayedlock2.trial;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import de.prinomex.delayedlock2.trial.lock.AbstractLockMethod;
import de.prinomex.delayedlock2.trial.lock.HiddenLockMethod;
import de.prinomex.delayedlock2.trial.root.LockSettingsDb;
import de.prinomex.delayedlock2.trial.lock.PasswordHashLockMethod;
import de.prinomex.delayedlock2.trial.plugin.wear.WearSend;
import de.prinomex.delayedlock2.trial.util.AdbToggler;
import de.prinomex.delayedlock2.trial.util.AlarmScheduler;
import de.prinomex.delayedlock2.trial.util.DialogHelper;
import de.prinomex.delayedlock2.trial.util.NotificationBuilderHelper;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LockerService extends Service {

    /**
     * Chosen by initLockMethod; disableLocker, enableLocker and the unlock handler build it on
     * demand when it is null, and showNotification reads it to decide on foreground mode.
     */
    public static AbstractLockMethod lockMethod;
    /**
     * True while the lock method is meant to be active. Being static, it outlives a stopped
     * service within the same process; onCreate overwrites it from the database.
     */
    private static boolean enabled = true;
    /**
     * Wall-clock milliseconds at which the locker turns back on: 0 when no delay is running, a
     * future time while one is, and -1 while a plugin holds it off with no deadline.
     */
    private static long enableTime = 0;
    /**
     * Assigned in onCreate from the multi-process "DelayedLock" file; every method that reads it
     * relies on onCreate having run.
     */
    private static SharedPreferences prefs;
    /**
     * Non-null only when measureMethod is 1; showNotification and cancelNotification test it to
     * tell whether the service runs in the foreground.
     */
    private static ScreenStateReceiver screenReceiver;
    /**
     * Event names of the plugins currently holding the locker off; any event containing "plugin"
     * can join. enableLocker empties it, so any enable request drops every plugin hold.
     */
    private static final Set<String> activePlugins = new HashSet<>(3);

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        try {
            // A null intent means the system restarted the sticky service. If the deadline is
            // still ahead, the alarm is rescheduled with the remaining seconds. If it has
            // passed and no plugin holds the lock, the locker is enabled.
            if (intent == null) {
                // started by service check
                if (!enabled && enableTime > System.currentTimeMillis()) {
                    // reset the alarm with the remaining seconds
                    disableLocker((int) ((enableTime - System.currentTimeMillis()) / 1000));
                } else if (!enabled && enableTime <= System.currentTimeMillis() && enableTime > 0 && activePlugins.isEmpty()) {
                    // Enabling here needs enableTime > 0, so after a restart neither a plugin hold
                    // (-1) nor the idle state (0) turns the locker on.
                    enableLocker(0, false);
                }
            } else if (intent.getExtras() != null) {
                // Action codes: 0 disable, 1 enable, 2 toggle, 3 start the sleep timer, 4 clear
                // timers, 6 device unlocked, 7 enable and turn the screen off, 9 flip the stored
                // "enabled" setting. getByte returns 0 when the key is absent, so extras without
                // "action" count as a disable request.
                switch (intent.getExtras().getByte("action")) {
                    case 0:
                        final String event = intent.getExtras().getString("event");
                        // Captured before anything changes, so the plugin branch below can tell
                        // whether this is the first plugin to take hold.
                        final boolean wasDisabledByPlugin = !activePlugins.isEmpty();
                        // A locker that is already off, by a plugin or a timer, counts as success;
                        // only an enabled locker calls disableLocker, and a false result from it
                        // leaves the plugin unregistered.
                        boolean lockerDisabled = wasDisabledByPlugin || !enabled;
                        if (!lockerDisabled) {
                            lockerDisabled = disableLocker(intent.getIntExtra("time", 0));
                        }
                        if (lockerDisabled) {
                            // Only a plugin event with a missing or zero "time" extra becomes a
                            // hold; a timed plugin request acts like an ordinary timed disable.
                            if (event != null && event.contains("plugin") && intent.getIntExtra("time", 0) == 0) {
                                activePlugins.add(event);
                                if (!wasDisabledByPlugin) {
                                    // The first plugin replaces any running timer: both alarms are
                                    // cancelled, so no unlockTimer or sleepTimer event arrives,
                                    // and the notification switches to naming the plugin.
                                    cancelAlarms();
                                    // activePlugins is a HashSet, so when several plugins hold the
                                    // lock, which one is named follows no fixed order.
                                    final String line = getString(R.string.disabled_by_plugin, activePlugins.iterator().next());
                                    if (prefs.getBoolean("showNotification", true)) {
                                        showNotification(line);
                                    }
                                    if (prefs.getBoolean("notification_wear", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                                        startService(new Intent(this, WearSend.class).putExtra("line", line));
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        final String enableEvent = intent.getExtras().getString("event");
                        if (enableEvent != null) {
                            if (enableEvent.contains("plugin")) {
                                // Removing a name that is not in the set changes nothing; the
                                // branch still either enables or refreshes the notification.
                                activePlugins.remove(enableEvent);
                                if (activePlugins.isEmpty()) {
                                    // all conditions are ok - finally enable the locker
                                    enableLocker(0, false);
                                } else {
                                    // Other plugins still hold the lock, so instead of enabling,
                                    // the notification is refreshed to name one of them.
                                    final String line = getString(R.string.disabled_by_plugin, activePlugins.iterator().next());
                                    if (prefs.getBoolean("showNotification", true)) {
                                        showNotification(line);
                                    }
                                    if (prefs.getBoolean("notification_wear", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                                        startService(new Intent(this, WearSend.class).putExtra("line", line));
                                    }
                                }
                                break;
                            } else if (enableEvent.contains("preferenceChange")) {
                                // A preference change re-applies the lock and then stops the
                                // service, so the next start runs onCreate again and re-chooses
                                // the lock method from current settings.
                                enableLocker(0, false);
                                if (enableEvent.contains("preferenceChange: notification")) {
                                    cancelNotification();
                                }
                                stopSelf();
                                break;
                            } else if ((enableEvent.equals("unlockTimer") || enableEvent.equals("sleepTimer")) && !activePlugins.isEmpty()) {
                                // ignore disabledTill timeout while still a plugin is disabling
                                break;
                            } else {
                                // Any other named event, such as "notification bar", "retryCall",
                                // "shutdown" or "app-update", enables at once and, through
                                // enableLocker, drops every plugin hold.
                                enableLocker(0, false);
                            }
                        } else {
                            // A missing event string also enables.
                            enableLocker(0, false);
                        }
                        break;
                    case 2:
                        // toggle: a plugin event switches its own state, anything else the locker state
                        final String toggleEvent = intent.getExtras().getString("event");
                        if (toggleEvent != null && toggleEvent.contains("plugin")) {
                            // A new plugin joins the set before disableLocker runs, so
                            // disableLocker takes its plugin branch: enableTime becomes -1 and no
                            // alarm is set.
                            if (!activePlugins.contains(toggleEvent)) {
                                activePlugins.add(toggleEvent);
                                disableLocker(0);
                                break;
                            }
                            // A plugin that already holds is released; the rest mirrors the enable
                            // path of action 1.
                            activePlugins.remove(toggleEvent);
                            if (activePlugins.isEmpty()) {
                                enableLocker(0, false);
                                break;
                            }
                            final String line = getString(R.string.disabled_by_plugin, activePlugins.iterator().next());
                            if (prefs.getBoolean("showNotification", true)) {
                                showNotification(line);
                            }
                            if (prefs.getBoolean("notification_wear", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                                startService(new Intent(this, WearSend.class).putExtra("line", line));
                            }
                            break;
                        }
                        // Non-plugin toggles flip the locker; disabling passes timeout 0, so the
                        // "timeList" delay applies.
                        if (enabled) {
                            disableLocker(0);
                        } else {
                            enableLocker(0, false);
                        }
                        break;
                    // Actions 3 and 4 only act when measureMethod is 1; see startSleepTimer and
                    // clearTimers.
                    case 3:
                        startSleepTimer();
                        break;
                    case 4:
                        clearTimers();
                        break;
                    case 6:
                        // the user unlocked the device
                        if (!enabled && prefs.contains("hide")) {
                            if (lockMethod == null) initLockMethod();
                            // While the locker is off and "hide" is set, the lock method is cycled
                            // on and then off, so after the unlock it ends in the disabled state
                            // again.
                            lockMethod.enableLock(this);
                            lockMethod.disableLock(this);
                        }
                        // With any measureMethod stored, an unlock while enabled starts a new
                        // delay of "timeList" seconds.
                        if (enabled && prefs.contains("measureMethod")) {
                            disableLocker(0);
                        }
                        break;
                    case 7:
                        // Enables even during a call and with forceOff 2, then locks through
                        // AdminReceiver, falling back to the ScreenOff activity when that returns
                        // false; the service stops afterwards either way.
                        enableLocker(2, true);
                        if (!AdminReceiver.lockDevice(this)) {
                            Intent i = new Intent(this, ScreenOff.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                        stopSelf();
                        break;
                    case 9:
                        // While "inv" is true, which is also its default, the feature toggle is
                        // refused with a toast.
                        if (prefs.getBoolean("inv", true)) {
                            Toast.makeText(this, "Please revalidate your license!", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The "new" extra sets the status directly; without it the stored value is
                        // flipped, e.g. stored true and no extra gives false.
                        boolean newStatus = intent.getExtras().containsKey("new") ? intent.getBooleanExtra(
                                "new", false) : !prefs.getBoolean("enabled", true);
                        // Switching the feature off first turns the lock method back on; from then
                        // on disableLocker refuses, because it reads "enabled" as false.
                        if (!newStatus) {
                            enableLocker(2, false);
                        }
                        prefs.edit().putBoolean("enabled", newStatus).commit();
                        // toggleID 2 marks the feature setting for widgets; changes of the locker
                        // state itself are sent with toggleID 1.
                        sendBroadcast(new Intent("de.prinomex.delayedlock.intent.action.WIDGET_UPDATE").putExtra("enabled", newStatus).putExtra("toggleID",
                                2));
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception during dispatch stops the service and asks for no restart.
            stopSelf();
            return START_NOT_STICKY;
        }
        // && binds before ||: the service stops when the locker is enabled, or when it is not in
        // measureMethod 1 without plugins and the lock method does not report itself enabled.
        // Otherwise it saves its state and stays sticky, so a restart finds the same enabled flag,
        // deadline and plugins.
        if (enabled || !(prefs.getInt("measureMethod", -1) == 1 && activePlugins.isEmpty()) &&
                (lockMethod == null || !lockMethod.isEnabled())) {
            stopSelf();
            return START_NOT_STICKY;
        } else {
            try {
                // Plugins are joined with a trailing ';', e.g. {"a-plugin", "b-plugin"} becomes
                // "a-plugin;b-plugin;", which onCreate splits back into the set.
                String plugins = "";
                Iterator<String> i = activePlugins.iterator();
                while (i.hasNext()){
                    plugins += i.next()+";";
                }
                LockerDatabaseHelper helper = LockerDatabaseHelper.getInstance(this);
                helper.putSetting("enabled", enabled ? "true" : "false");
                helper.putSetting("enableTime", String.valueOf(enableTime));
                helper.putSetting("plugins", plugins);
                helper.close();
            } catch (Exception e) {
            }
        }
        // Reached only after the state was saved; a system restart then arrives with a null intent
        // and is handled at the top.
        return START_STICKY;
    }

    /**
     * @param timeout
     *            in seconds
     * @return true if delayed lock has been disabled, false otherwise
     */
    private boolean disableLocker(final int timeout) {
        // Once the feature is switched off through action 9, every disable request fails.
        if (!prefs.getBoolean("enabled", true)) {
            return false;
        }
        if (lockMethod == null) initLockMethod();
        if (lockMethod == null) return false; // impossible to disable

        KeyguardManager kg = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Read before the lock method changes; it drives both the manualonce early exit and the
        // keyguard cycling at the end.
        boolean wasLocked = kg.inKeyguardRestrictedInputMode();

        // With "manualonce" set (default true), a disable request while the keyguard is showing is
        // refused and the service stops.
        if (wasLocked && prefs.getBoolean("manualonce", true)) {
            stopSelf();
            return false;
        }
        if (!lockMethod.disableLock(this)) return false;
        enabled = false;

        // AdbToggler gets true while the locker is off; enableLocker passes false when the lock
        // returns.
        AdbToggler.setAdbEnabled(this, true);

        if (prefs.getBoolean("widgetLocker", false)) {
            // addressed to WidgetLocker's package: implicit service intents throw from target 21 on
            startService(new Intent("com.teslacoilsw.widgetlocker.SUSPEND").setPackage("com.teslacoilsw.widgetlocker"));
        }

        // Widgets receive the new locker state with toggleID 1.
        sendBroadcast(new Intent("de.prinomex.delayedlock.intent.action.WIDGET_UPDATE").putExtra("enabled", false).putExtra("toggleID",
                1));

        String line = null;
        // A timeout of 0 means the "timeList" setting, 600 seconds when unset.
        int toWait = timeout != 0 ? timeout : prefs.getInt("timeList", 600);

        // Example: measureMethod 0, no plugins, timeList 600 at time T gives enableTime T +
        // 600,000 ms and an exact wake-up alarm under request code 2 that later delivers action 1
        // with "unlockTimer".
        if (prefs.getInt("measureMethod", -1) == 0 && activePlugins.isEmpty()) {
            enableTime = System.currentTimeMillis() + toWait * 1000;
            line = getString(R.string.disabledTill, " "
                    + DateFormat.getTimeFormat(this).format(new Date(enableTime)));
            PendingIntent pi =
                    PendingIntent.getService(this, 2, new Intent(this, LockerService.class)
                            .putExtra("action", (byte) 1).putExtra("event", "unlockTimer"),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // From API 19 on, AlarmManager.set may deliver late, so AlarmScheduler is used there;
            // older releases keep the plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AlarmScheduler.setExactAlarm((AlarmManager) getSystemService(ALARM_SERVICE), AlarmManager.RTC_WAKEUP, enableTime, pi);
            } else {
                ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, enableTime, pi);
            }
        } else if (!activePlugins.isEmpty()) {
            line = getString(R.string.disabled_by_plugin, activePlugins.iterator().next());
            enableTime = -1; // permanently until the plugin turns it on again
        } else {
            // Other modes store the deadline without an alarm; in measureMethod 1 the timer is
            // started later by startSleepTimer.
            line = getString(R.string.disabled);
            enableTime = System.currentTimeMillis() + toWait * 1000;
        }

        if (prefs.getBoolean("showNotification", true)) {
            showNotification(line);
        }
        if (prefs.getBoolean("notification_wear", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            startService(new Intent(this, WearSend.class).putExtra("line", line));
        }
        // When "inv" is true or "sinv" is set, the Werbung activity opens once the first install
        // lies more than 604,800,000 ms (7 days) back, or when the install time lies in the
        // future.
        if (prefs.getBoolean("inv", true) || prefs.getBoolean("sinv", false)) {
            try {
                long firstInstall =
                        getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                if (System.currentTimeMillis() - firstInstall > 604800000L || firstInstall > System.currentTimeMillis()) {
                    Intent i = new Intent(this, Werbung.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            } catch (Exception e) {
            }
        }
        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Only when the keyguard was showing on a lit screen, a keyguard lock is disabled and
        // re-enabled right away, cycling the keyguard once after the lock method changed.
        if (wasLocked && pm.isScreenOn()) {
            KeyguardManager.KeyguardLock keyguardLock = kg.newKeyguardLock("DelayedLockStatusBarHack");
            keyguardLock.disableKeyguard();
            keyguardLock.reenableKeyguard();
        }

        return true;
    }


    /**
     * @param forceOff
     *            1 to exit the process afterwards, 2 to keep the service
     *            running and lock the device if the screen is off
     * @param ignoreActiveCall
     *            if false, enabling is postponed while a call is active
     */
    private void enableLocker(final int forceOff, final boolean ignoreActiveCall) {
        // Runs on every call, even when already enabled: both timer alarms are cancelled and every
        // plugin hold is dropped.
        cancelAlarms();
        activePlugins.clear();
        // Only a disabled locker is switched; an enabled one goes straight to the forceOff
        // handling.
        if (!enabled) {
            if (lockMethod == null) initLockMethod();
            // Without a lock method there is nothing to enable, and the forceOff handling is
            // skipped as well.
            if (lockMethod == null) return;

            // During an off-hook call enabling is postponed: an alarm 60,000 ms ahead delivers
            // action 1 with "retryCall", which reaches the generic enable branch and calls this
            // method again.
            if (!ignoreActiveCall &&
                    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                Intent i = new Intent(this, LockerService.class);
                i.putExtra("action", (byte) 1);
                i.putExtra("event", "retryCall");
                PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    AlarmScheduler.setExactAlarm((AlarmManager) getSystemService(ALARM_SERVICE), AlarmManager.RTC_WAKEUP, System
                            .currentTimeMillis() + 60000, pi);
                } else {
                    ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pi);
                }
                // Returning here leaves enabled false and skips the forceOff handling.
                return;
            }
            KeyguardManager kg = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // Lower-cased with the default locale before the substring test below.
            String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
            // The keyguard workaround is skipped for manufacturers whose name contains "samsung"
            // and for HiddenLockMethod.
            if (!manufacturer.contains("samsung") && kg.inKeyguardRestrictedInputMode()
                    && !(lockMethod instanceof HiddenLockMethod)) {
                // enable the locker while the keyguard is temporarily disabled
                KeyguardManager.KeyguardLock lock = kg.newKeyguardLock("DelayedLockStatusBarHack");
                lock.disableKeyguard();
                lockMethod.enableLock(this);
                lock.reenableKeyguard();
            } else {
                lockMethod.enableLock(this);
            }
            enabled = true;
            AdbToggler.setAdbEnabled(this, false);

            // Vibrates for "vibration_duration" milliseconds, 1000 when unset.
            if (prefs.getBoolean("vibrateOnEnable", false)) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(prefs.getInt("vibration_duration", 1000));
            }
            if (prefs.getBoolean("showNotification", true)) {
                // Uses the same check under which showNotification is called.
                cancelNotification();
            }
            if (prefs.getBoolean("notification_wear", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                // WearSend receives "hide" in place of a status line.
                startService(new Intent(this, WearSend.class).putExtra("line", "hide"));
            }

            sendBroadcast(new Intent("de.prinomex.delayedlock.intent.action.WIDGET_UPDATE").putExtra("enabled", true).putExtra("toggleID",
                    1));
            if (prefs.getBoolean("widgetLocker", false)) {
                startService(new Intent("com.teslacoilsw.widgetlocker.RESUME").setPackage("com.teslacoilsw.widgetlocker"));
            }
            // Back to 0, the no-deadline value, so a restart neither re-enables nor reschedules.
            enableTime = 0;
        }
        if (forceOff == 1) {
            // forceOff 1 ends the whole process.
            System.exit(0);
        } else if (forceOff == 2 || prefs.getBoolean("keep_running", false) ||
                (!prefs.contains("keep_running") && Build.MODEL.equals("GT-I9100"))) {
            // keep the service running; briefly wake the screen
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            final boolean screenOn = pm.isScreenOn();
            // Reached for forceOff 2, when "keep_running" is true, or on model GT-I9100 while
            // "keep_running" was never stored; ACQUIRE_CAUSES_WAKEUP turns the screen on, which is
            // why screenOn was read before.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DelayedLock");
            wl.acquire(100);
            wl.release();
            if (!screenOn) { // only lock the device if the screen was off before
                AdminReceiver.lockDevice(this);
            }
        } else {
            // if the service is not needed anymore, quit
            stopSelf();
        }
    }

    /**
     * In measureMethod 1 cancels both timer alarms; enableTime is left unchanged.
     */
    private void clearTimers() {
        if (prefs.getInt("measureMethod", -1) == 1) {
            cancelAlarms();
        }
    }

    /**
     * Arms the delay only in measureMethod 1 while the locker is off and no plugin holds it.
     * Example: timeList 300 at time T sets enableTime T + 300,000 ms and an alarm under request
     * code 1 delivering action 1 with "sleepTimer"; a second call replaces that pending alarm and
     * moves the deadline.
     */
    private void startSleepTimer() {
        if (prefs.getInt("measureMethod", -1) == 1 &&
                !enabled && activePlugins.isEmpty()) {
            enableTime = System.currentTimeMillis() + prefs.getInt("timeList", 600) * 1000;
            Intent i = new Intent(this, LockerService.class);
            i.putExtra("action", (byte) 1);
            i.putExtra("event", "sleepTimer");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AlarmScheduler.setExactAlarm((AlarmManager) getSystemService(ALARM_SERVICE), AlarmManager.RTC_WAKEUP, enableTime,
                        PendingIntent.getService(this, 1, i,
                                PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, enableTime,
                        PendingIntent.getService(this, 1, i,
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // not registered
        }
        // Same persistence as in onStartCommand, so the state is also saved when the service stops
        // on its own.
        try {
            String plugins = "";
            Iterator<String> i = activePlugins.iterator();
            while (i.hasNext()){
                plugins += i.next()+";";
            }
            LockerDatabaseHelper helper = LockerDatabaseHelper.getInstance(this);
            helper.putSetting("enabled", enabled ? "true" : "false");
            helper.putSetting("enableTime", String.valueOf(enableTime));
            helper.putSetting("plugins", plugins);
            helper.close();
        } catch (Exception e) {
        }
    }

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Picks the lock method by which preference exists, in order "hide", "root", "phash", then
     * HiddenLockMethod on API 21 exactly. Otherwise a method whose calls all return false is
     * installed, the user is notified and the service stops, so disableLocker cannot succeed.
     */
    private void initLockMethod() {
        if (prefs.contains("hide"))
            lockMethod = new HiddenLockMethod();
        else if (prefs.contains("root")) {
            lockMethod = new LockSettingsDb();
        } else if (prefs.contains("phash")) {
            lockMethod = new PasswordHashLockMethod();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            lockMethod = new HiddenLockMethod();
        } else {
            lockMethod = new AbstractLockMethod() {

                @Override
                public boolean disableLock(final Context c) {
                    return false;
                }

                @Override
                public boolean enableLock(final Context c) {
                    return false;
                }

                @Override
                public boolean isEnabled() {
                    return false;
                }
            };
            DialogHelper.showNotification(this, getString(R.string.no_lock_selected), "Delayed Lock won't work");
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Multi-process mode makes this call reread values written by other processes.
        prefs = getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);
        // With the feature off, nothing is restored and no lock method is chosen, but prefs is
        // already set for onStartCommand, which still runs for this start.
        if (!prefs.getBoolean("enabled", true)) {
            stopSelf();
            return;
        }

        try {
            LockerDatabaseHelper helper = LockerDatabaseHelper.getInstance(this);
            // A missing database or setting is swallowed; the inner try keeps the restored enabled
            // flag when only the deadline or plugins fail to load.
            enabled = "true".equals(helper.getSetting("enabled"));
            try {
                enableTime = Long.parseLong(helper.getSetting("enableTime"));
                String plugins = helper.getSetting("plugins");
                for (String plugin : plugins.split(";")) {
                    // Entries shorter than two characters are skipped, which drops the single
                    // empty entry that "".split(";") returns for an empty plugin list.
                    if (plugin.length() > 1) {
                        activePlugins.add(plugin);
                    }
                }
            } catch (Exception e) {
            }
            helper.close();
        } catch (Exception e) {
        }

        initLockMethod();

        // The screen receiver is registered only for measureMethod 1; other methods test whether
        // it is non-null.
        if (prefs.getInt("measureMethod", -1) == 1) {
            IntentFilter f = new IntentFilter();
            f.addAction(Intent.ACTION_SCREEN_ON);
            f.addAction(Intent.ACTION_SCREEN_OFF);
            // receiver that listens for screen on/off
            screenReceiver = new ScreenStateReceiver();
            registerReceiver(screenReceiver, f);
        }
    }

    /**
     * Called when the user removes the app from the task list
     */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // re-start service when the app gets removed from the task list

        final Intent restart = new Intent(this, LockerService.class);
        // request code 4: code 0 is the notification's, whose extras this one would drop
        PendingIntent pi = PendingIntent.getService(this, 4, restart, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Non-wakeup alarm 500 ms later; the restart intent carries no extras, so onStartCommand
        // skips dispatch and only decides whether to stay running.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pi);
    }

    @SuppressWarnings("deprecation")
    private void cancelNotification() {
        try {
            if (screenReceiver != null) {
                // Foreground mode is only dropped when the screen receiver exists; the
                // notification with id 1 is cancelled in every case.
                stopForeground(true);
            }
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotification(final String line) {
        try {
            // Tapping the notification sends action 1 with "notification bar", which enables the
            // locker and clears every plugin hold.
            Intent notificationIntent = new Intent(this, LockerService.class).putExtra("action", (byte) 1).putExtra(
                    "event", "notification bar");
            // "-plugin" is stripped from the text, e.g. a line naming "external-power-plugin"
            // shows "external-power".
            Notification.Builder mBuilder =
                    new Notification.Builder(this).setSmallIcon(R.drawable.ic_notification).setAutoCancel(false).setOngoing(true)
                            .setContentTitle(getString(R.string.tapToEnable)).setContentText(line.replace("-plugin", ""))
                            .setContentIntent(PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Foreground when measureMethod 1 runs without plugins, or when the lock method
            // reports enabled; otherwise a plain notification with the same id 1 is posted, so
            // cancelNotification removes either kind.
            if ((screenReceiver != null && activePlugins.isEmpty()) || (lockMethod != null && lockMethod.isEnabled())) {
                // service is running in foreground
                startForeground(
                        1,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                                NotificationBuilderHelper.buildLockNotification(mBuilder,
                                        prefs.getBoolean("showNotificationButtons", true),
                                        prefs.getBoolean("showNotificationIcon",
                                                true), this, notificationIntent)
                                : mBuilder.getNotification());
            } else {
                stopForeground(true);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
                        1,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                                NotificationBuilderHelper.buildLockNotification(mBuilder,
                                        prefs.getBoolean("showNotificationButtons", true),
                                        prefs.getBoolean("showNotificationIcon",
                                                true), this, notificationIntent)
                                : mBuilder.getNotification());
            }
        } catch (Exception e) {
        }
    }

    private void cancelAlarms() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, LockerService.class);
        i.putExtra("action", (byte) 1);
        i.putExtra("event", "clearEnableTimer");
        // PendingIntent matching ignores extras, so this "clearEnableTimer" intent matches the
        // sleepTimer alarm (request code 1) and the unlockTimer alarm (request code 2) and cancels
        // both.
        am.cancel(PendingIntent.getService(this, 1, i, 0));
        am.cancel(PendingIntent.getService(this, 2, i, 0));
    }
}
