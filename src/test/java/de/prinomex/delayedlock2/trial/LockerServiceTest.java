/*
 * Drives the locker service through its receivers, notification buttons, alarms and lock-screen
 * helpers under Robolectric. Each test checks the static `enabled` flag, the lock method,
 * scheduled alarms, started activities and stored preferences. setUp clears the service's static
 * state and switches on the hidden lock method in the "DelayedLock" preferences, so no root or
 * device admin is needed. A typical test writes preferences and fires a receiver with onReceive.
 * It then calls Jobs.run() to process the service start this caused, and Jobs.deliver() to feed a
 * saved alarm or notification intent back to the service. Private static fields are read by
 * reflection.
 */
package de.prinomex.delayedlock2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import de.prinomex.delayedlock2.trial.util.FaceUnlockEnabler;
import de.prinomex.delayedlock2.trial.util.KeyRemoved;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The service keeps its state in static fields, which outlive a single test in the same
        // JVM; clearing them first keeps one test's disabled state or plugin holds from leaking
        // into the next.
        Jobs.resetLockerService();
        app = Jobs.app();
        // the hidden lock method works without root or admin
        Jobs.prefs("DelayedLock").edit().putBoolean("hide", true).commit();
    }

    /**
     * Reads the private `enabled` flag with get(null), which works only because the field is
     * static; true means the lock is active, false that the service is holding it off.
     */
    private static boolean lockerEnabled() throws Exception {
        Field f = LockerService.class.getDeclaredField("enabled");
        f.setAccessible(true);
        return (Boolean) f.get(null);
    }

    /**
     * Calls the receiver directly and then processes the service start it produced, so the
     * assertions see the finished state rather than a queued start.
     */
    private void broadcast(android.content.BroadcastReceiver r, Intent intent) throws Exception {
        r.onReceive(app, intent);
        Jobs.run();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Saved intent of the alarm at that position in the shadow's list; List.get throws when fewer
     * alarms are scheduled.
     */
    private Intent alarmIntent(int index) {
        return shadowOf(alarms().getScheduledAlarms().get(index).operation).getSavedIntent();
    }

    /**
     * The notification posted under id 1, which is the id the tests read the service's status text
     * from.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void unlockDisablesUntilTheUnlockTimerFires() throws Exception {
        // measureMethod 0 counts from the unlock itself, and timeList is the delay in seconds, so
        // 600 becomes an alarm 600000 ms after the unlock.
        Jobs.prefs("DelayedLock").edit().putInt("measureMethod", 0).putInt("timeList", 600).commit();
        // Taken before the unlock so the alarm time can be bounded on both sides, between before +
        // 600000 and now + 600000.
        long before = System.currentTimeMillis();
        LockerService s = null;
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        s = Jobs.run();
        assertFalse(lockerEnabled());
        assertTrue(LockerService.lockMethod.isEnabled());
        Notification n = shadowOf(s).getLastForegroundNotification();
        // Only the start of the text is compared, because the format argument is the end time;
        // formatting with "" and trimming leaves just the fixed prefix.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(app.getString(R.string.disabledTill, "").trim()));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 600000 && alarm.triggerAtTime <= System.currentTimeMillis() + 600000);
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("unlockTimer", timer.getStringExtra("event"));

        // Delivering the alarm's own saved intent does what the real alarm would: the lock comes
        // back and the temporary lock method is switched off.
        Jobs.deliver(timer);
        assertTrue(lockerEnabled());
        assertFalse(LockerService.lockMethod.isEnabled());
    }

    /**
     * Screen events go through sendBroadcast because only a receiver registered at runtime
     * receives them; idling the main looper delivers the broadcast before Jobs.run() processes any
     * start it caused.
     */
    private void screen(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Jobs.run();
    }

    @Test
    public void afterScreenOffTimerStartsAtScreenOffAndClearsAtScreenOn() throws Exception {
        // measureMethod 1 counts from screen off instead, so the unlock alone schedules no alarm.
        Jobs.prefs("DelayedLock").edit().putInt("measureMethod", 1).commit();
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        assertFalse(lockerEnabled());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // the service registered its screen receiver
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals("sleepTimer", alarmIntent(0).getStringExtra("event"));
        // Screen on cancels the sleep timer while the lock stays off.
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(lockerEnabled());
    }

    @Test
    public void notificationButtonsKeepTheirIntents() throws Exception {
        Jobs.prefs("DelayedLock").edit().putInt("measureMethod", 1).commit();
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Notification n = shadowOf(Jobs.run()).getLastForegroundNotification();
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_SCREEN_ON);
        // "Lock now" locks: without the admin, through ScreenOff
        Jobs.deliver(shadowOf(n.actions[1].actionIntent).getSavedIntent());
        assertTrue(lockerEnabled());
        assertEquals(ScreenOff.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        LockerService s = Jobs.run();
        n = shadowOf(s).getLastForegroundNotification();
        s.onTaskRemoved(null);
        // the restart alarm keeps a PendingIntent of its own (a shared one would lose its extras)
        assertNotEquals(n.actions[0].actionIntent, alarms().getNextScheduledAlarm().operation);
        // The first button still carries its own intent after the restart alarm was set, and
        // delivering it re-enables the lock.
        Jobs.deliver(shadowOf(n.actions[0].actionIntent).getSavedIntent());
        assertTrue(lockerEnabled());
    }

    @Test
    public void widgetLockerIsSuspendedWhileTheTimerRuns() throws Exception {
        // With widgetLocker on, the service broadcasts suspend and resume actions around the timer
        // as well as the widget update.
        Jobs.prefs("DelayedLock").edit().putInt("measureMethod", 0).putBoolean("widgetLocker", true).commit();
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        assertFalse(lockerEnabled());
        Intent update = null;
        // Several broadcasts may have been sent, so the loop keeps the last widget update; its
        // `enabled` extra must be false while the lock is held off.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (i.getAction().endsWith("WIDGET_UPDATE")) update = i;
        assertFalse(update.getBooleanExtra("enabled", true));
        Jobs.deliver(alarmIntent(0));
        Jobs.run();
        assertTrue(lockerEnabled());
        // Exactly two intents go elsewhere, in this order: suspend at the unlock, resume when the
        // timer fires.
        assertEquals(2, Jobs.elsewhere.size());
        assertEquals("com.teslacoilsw.widgetlocker.SUSPEND", Jobs.elsewhere.get(0).getAction());
        assertEquals("com.teslacoilsw.widgetlocker.RESUME", Jobs.elsewhere.get(1).getAction());
    }

    @Test
    public void broadcastApi() throws Exception {
        // The public action names use this prefix, which differs from the app's own package name.
        String p = "de.prinomex.delayedlock.intent.action.";
        // DISABLELOCK takes its duration in the `time` extra. Each TOGGLELOCK flips whatever state
        // the previous call left.
        broadcast(new ActionReceiver(), new Intent(p + "DISABLELOCK").putExtra("time", 60));
        assertFalse(lockerEnabled());
        broadcast(new ActionReceiver(), new Intent(p + "ENABLELOCK"));
        assertTrue(lockerEnabled());
        broadcast(new ActionReceiver(), new Intent(p + "TOGGLELOCK"));
        assertFalse(lockerEnabled());
        broadcast(new ActionReceiver(), new Intent(p + "TOGGLELOCK"));
        assertTrue(lockerEnabled());

        // LOCKNOW without the device admin turns the screen off through ScreenOff
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The loop just above drained earlier started activities, so the next started activity is
        // the one this LOCKNOW starts.
        broadcast(new ActionReceiver(), new Intent(p + "LOCKNOW"));
        assertEquals(ScreenOff.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Once the admin is active, LOCKNOW locks through it and starts no activity.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        broadcast(new ActionReceiver(), new Intent(p + "LOCKNOW"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // licence-gated: "inv" stays true, so nothing changes
        broadcast(new ActionReceiver(), new Intent(p + "TOGGLEENABLED").putExtra("new", false));
        assertEquals("Please revalidate your license!", ShadowToast.getTextOfLatestToast());
        // The preference is read with default true, so the check holds whether the key was left
        // untouched or kept true.
        assertTrue(Jobs.prefs("DelayedLock").getBoolean("enabled", true));
    }

    @Test
    public void pluginHoldsLastUntilTheirOwnEnable() throws Exception {
        // The `action` extra is a byte: 0 holds the lock off for the event named in `event`, and 1
        // releases that event's hold.
        Intent hold = new Intent(app, LockerService.class).putExtra("action", (byte) 0);
        Intent release = new Intent(app, LockerService.class).putExtra("action", (byte) 1);
        Jobs.deliver(new Intent(hold).putExtra("event", "wifi-plugin"));
        Jobs.deliver(new Intent(hold).putExtra("event", "Bluetooth-plugin"));
        assertFalse(lockerEnabled());
        // A release for an event that holds nothing, here the timer, ends no plugin hold; the lock
        // returns only after each holding plugin has released.
        Jobs.deliver(new Intent(release).putExtra("event", "unlockTimer"));
        assertFalse(lockerEnabled());
        Jobs.deliver(new Intent(release).putExtra("event", "wifi-plugin"));
        assertFalse(lockerEnabled());
        // With only the Bluetooth hold left, the notification names that plugin without the
        // "-plugin" suffix of its event.
        assertEquals(app.getString(R.string.disabled_by_plugin, "Bluetooth"),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Jobs.deliver(new Intent(release).putExtra("event", "Bluetooth-plugin"));
        assertTrue(lockerEnabled());
    }

    @Test
    public void powerPlugin() throws Exception {
        // Power connected holds the lock off and power disconnected brings it back, with no timer
        // in between.
        broadcast(new PowerReceiver(), new Intent(Intent.ACTION_POWER_CONNECTED));
        assertFalse(lockerEnabled());
        broadcast(new PowerReceiver(), new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(lockerEnabled());
    }

    @Test
    public void shutdownBootAirplaneAndUpdate() throws Exception {
        Jobs.prefs("DelayedLock").edit().putInt("measureMethod", 0).commit();
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        // first boot sets the flag; a boot with the flag still set (no clean shutdown) locks
        broadcast(new UnlockReceiver(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // invalidShutdown in "DelayedLockState" is the marker: boot sets it and ACTION_SHUTDOWN
        // removes it.
        assertTrue(Jobs.prefs("DelayedLockState").contains("invalidShutdown"));
        assertFalse(lockerEnabled());
        // This second boot finds the marker still set, so the lock comes back and the lock method
        // is switched off.
        broadcast(new UnlockReceiver(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(lockerEnabled());
        assertFalse(LockerService.lockMethod.isEnabled());

        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        // A clean shutdown re-enables the lock and removes the marker, so the next boot counts as
        // normal.
        broadcast(new UnlockReceiver(), new Intent(Intent.ACTION_SHUTDOWN));
        assertTrue(lockerEnabled());
        assertFalse(Jobs.prefs("DelayedLockState").contains("invalidShutdown"));

        // Airplane mode starts the service only when the `airplane` preference is on, and the
        // start then carries action 7.
        Intent airplane = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true);
        new UnlockReceiver().onReceive(app, airplane);
        assertNull(shadowOf(app).getNextStartedService());
        Jobs.prefs("DelayedLock").edit().putBoolean("airplane", true).commit();
        new UnlockReceiver().onReceive(app, airplane);
        assertEquals(7, shadowOf(app).getNextStartedService().getByteExtra("action", (byte) 0));

        // After a package update the service is started with the event "app-update".
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals("app-update", shadowOf(app).getNextStartedService().getStringExtra("event"));
    }

    @Test
    public void restartWithoutIntentRestoresTheSavedState() throws Exception {
        Jobs.prefs("DelayedLock").edit().putInt("measureMethod", 1).commit();
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        assertFalse(lockerEnabled());
        // Clearing the statics leaves only what the service stored in preferences, as after the
        // process has been killed.
        Jobs.resetLockerService();
        LockerService s = Robolectric.buildService(LockerService.class).create().get();
        assertFalse(lockerEnabled());
        // The system restarts a sticky service with a null intent, so the disabled state must be
        // rebuilt from preferences alone.
        s.onStartCommand(null, 0, 2);
        assertFalse(lockerEnabled());
        // the remaining seconds of the default 600, not milliseconds taken as seconds
        Field f = LockerService.class.getDeclaredField("enableTime");
        f.setAccessible(true);
        assertTrue((Long) f.get(null) <= System.currentTimeMillis() + 600000);
    }

    /** The device's count of failed unlock attempts, which Robolectric keeps at 0. */
    @Implements(DevicePolicyManager.class)
    public static class FailedAttemptsShadow extends ShadowDevicePolicyManager {
        /**
         * Static so the test can change the count between calls, since Robolectric, not the test,
         * creates the shadow instance.
         */
        static int attempts;

        @Implementation
        protected int getCurrentFailedPasswordAttempts() {
            return attempts;
        }
    }

    @Test
    @Config(shadows = FailedAttemptsShadow.class)
    public void adminReceiverWarnsWipesAndForgetsThePassword() {
        // With wipe_count 3, one failed attempt leaves 3 - 1 = 2, which the warning activity
        // receives as `remaining`.
        FailedAttemptsShadow.attempts = 1;
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        AdminReceiver r = new AdminReceiver();
        Jobs.prefs("DelayedLock").edit().putInt("wipe_count", 3).putString("phash", "x").commit();
        r.onPasswordFailed(app, new Intent());
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals(WipeWarning.class.getName(), warning.getComponent().getClassName());
        assertEquals(2, warning.getIntExtra("remaining", 0));
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        // Reaching the wipe count of 3 wipes the device once.
        FailedAttemptsShadow.attempts = 3;
        r.onPasswordFailed(app, new Intent());
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
        // onDisableRequested must return a non-null text; onDisabled then removes the stored
        // phash.
        assertNotNull(r.onDisableRequested(app, new Intent()));
        r.onDisabled(app, new Intent());
        assertFalse(Jobs.prefs("DelayedLock").contains("phash"));
    }

    @Test
    public void screenOffLocksThroughTheAdminElseLowersTheTimeout() throws Exception {
        // Without the admin, ScreenOff lowers the screen-off timeout to 100 ms and finishes on
        // screen off; destroying it restores the earlier 30000.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        ActivityController<ScreenOff> c = Robolectric.buildActivity(ScreenOff.class).create();
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(c.get().isFinishing());
        c.destroy();
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // with the PIN method and the admin, it locks through the admin and leaves the timeout,
        // which the user has changed since, alone
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Jobs.prefs("DelayedLock").edit().putString("phash", "x").commit();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        // This time the activity finishes during creation, with no screen-off broadcast, and the
        // timeout keeps the 60000 set just before.
        c = Robolectric.buildActivity(ScreenOff.class).create();
        assertTrue(c.get().isFinishing());
        c.destroy();
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void keyRemovedAndFaceUnlock() throws Exception {
        // Only the removal of the package named in the data URI, de.prinomex.delayedlock2, opens
        // the settings activity; any other package is ignored.
        new KeyRemoved().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:other")));
        assertNull(shadowOf(app).getNextStartedActivity());
        new KeyRemoved().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:de.prinomex.delayedlock2")));
        assertEquals(de.prinomex.delayedlock2.trial.settings.Main.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // FaceUnlockEnabler finishes itself as soon as the screen turns on.
        ActivityController<FaceUnlockEnabler> face = Robolectric.buildActivity(FaceUnlockEnabler.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(face.get().isFinishing());
    }

    @Test
    public void trialNagShowsAfterSevenDays() throws Exception {
        // Moving firstInstallTime eight days back puts the app past the seven-day trial.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 8 * 86400000L;
        // The nag activity starts even while the lock is held off; building Werbung with that
        // intent checks that its window is set up.
        Jobs.deliver(new Intent(app, LockerService.class).putExtra("action", (byte) 0));
        assertFalse(lockerEnabled());
        Intent nag = shadowOf(app).getNextStartedActivity();
        assertEquals(Werbung.class.getName(), nag.getComponent().getClassName());
        ActivityController<Werbung> w = Robolectric.buildActivity(Werbung.class, nag).setup();
        assertNotNull(w.get().getWindow().getDecorView());
    }
}
