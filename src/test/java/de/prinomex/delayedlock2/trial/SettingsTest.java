/*
 * Robolectric tests that drive the launcher activity Main, its pager fragments, the Preferences
 * screen and SectionContainer, checking what each control writes to the "DelayedLock" shared
 * preferences, which activities and services it starts, and what the shadowed DevicePolicyManager
 * records. setUp resets the locker service state, fetches the preferences and zeroes Main's static
 * saved page, so every test opens on page 0. The helpers build activities, switch pages through
 * showSection and look up a fragment's view only after idling the main looper, because page
 * changes and fragment attachment settle only once queued main-thread work has run. Admin rights
 * come from admin(), which marks the AdminReceiver component active in the shadow policy manager,
 * so a test that needs an admin calls it before acting.
 */
package de.prinomex.delayedlock2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import de.prinomex.delayedlock2.trial.plugin.bt.BluetoothFragment;
import de.prinomex.delayedlock2.trial.plugin.wifi.WifiSettingsFragment;
import de.prinomex.delayedlock2.trial.settings.DelayFragment;
import de.prinomex.delayedlock2.trial.settings.LockSettingsFragment;
import de.prinomex.delayedlock2.trial.settings.Main;
import de.prinomex.delayedlock2.trial.settings.MoreFragment;
import de.prinomex.delayedlock2.trial.settings.Preferences;
import de.prinomex.delayedlock2.trial.settings.SectionContainer;
import de.prinomex.delayedlock2.trial.plugin.wear.WearSend;
import de.prinomex.delayedlock2.trial.util.BackupAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** The settings screens, driven from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context from the Jobs helper; system services, started intents and broadcasts
     * below are all read through it.
     */
    private final Context app = Jobs.app();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Clears service state left by an earlier test before any activity can start the service
        // again.
        Jobs.resetLockerService();
        prefs = Jobs.prefs("DelayedLock");
        // the saved page is static: each test starts from a fresh process
        java.lang.reflect.Field page = Main.class.getDeclaredField("currentPage");
        page.setAccessible(true);
        // Static fields outlive a single test under Robolectric, so without this reset a page
        // saved by one test would decide where the next one opens.
        page.set(null, 0);
    }

    private static void ok(AlertDialog d) {
        // Runs queued main-thread work after the click, so that values stored or intents started
        // by the button are visible to the next assertion.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Main start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the pager and
        // its first fragments exist when this returns.
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    private Main start() {
        return start(new Intent(app, Main.class));
    }

    private static int page(Main main) {
        // The tests treat item 0 as the lock page, 1 as delay, 2 as more, 3 as Wi-Fi and 4 as
        // Bluetooth, as their assertions show.
        return ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** Switches to the page as the app does and returns the view of its fragment. */
    private static View show(Main main, int section, Class<?> type) {
        main.showSection(section);
        ShadowLooper.idleMainLooper();
        // Fails at once if showSection did not move the pager to the requested index.
        assertEquals(section, page(main));
        return view(main, type);
    }

    private static View view(Main main, Class<?> type) {
        // Pager fragments are attached through queued transactions, so the looper is idled before
        // the fragment list is read.
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The first fragment of the requested class is used; its view can still be null if
            // that fragment has not created it.
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private DevicePolicyManager dpm() {
        return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private ComponentName admin() {
        ComponentName c = new ComponentName(app, AdminReceiver.class);
        // From here on AdminReceiver.isAdminActive and the app's password calls see an active
        // admin.
        shadowOf(dpm()).setActiveAdmin(c);
        return c;
    }

    private Intent nextStarted() {
        // Pops the oldest recorded activity start and returns null when none is left, so each call
        // consumes exactly one start.
        return shadowOf(Jobs.app()).getNextStartedActivity();
    }

    @Test
    public void mainOpensOnLockPageAndShowSectionSwitchesInPlace() {
        Main main = start();
        assertEquals(0, page(main));
        assertNotNull(view(main, LockSettingsFragment.class));
        assertNotNull(show(main, 2, MoreFragment.class));
        // showSection switches the pager in place instead of starting another activity, so no
        // start is recorded.
        assertNull(nextStarted());
        // noLockSelected reopens page 0 whatever page was saved
        Main again = start(new Intent(app, Main.class).putExtra("noLockSelected", true));
        assertEquals(0, page(again));
    }

    @Test
    public void backLeadsToTheLockPageThenCloses() {
        Main main = start();
        // Both navigation buttons leave page 0; each time, Back must bring the pager back to it
        // without finishing the activity.
        for (int button : new int[]{R.id.toDelay, R.id.toMore}) {
            view(main, LockSettingsFragment.class).findViewById(button).performClick();
            assertTrue(page(main) != 0);
            main.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(0, page(main));
            assertFalse(main.isFinishing());
        }
        // On page 0, Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionsMenu() {
        admin();
        Main main = start();
        // With an active admin, uninstalling must first drop the admin rights, then start
        // ACTION_DELETE for this package and finish.
        shadowOf(main).clickMenuItem(R.id.uninstall);
        assertFalse(AdminReceiver.isAdminActive(app));
        Intent i = nextStarted();
        assertEquals(Intent.ACTION_DELETE, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
        assertTrue(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.thread);
        assertTrue(nextStarted().getDataString().contains("showthread.php"));
        shadowOf(main).clickMenuItem(R.id.translate);
        assertTrue(nextStarted().getDataString().contains("translations"));
    }

    @Test
    public void protectPrefsLocksOnOpen() throws Exception {
        prefs.edit().putBoolean("protectPrefs", true).commit();
        start();
        // With protectPrefs set, opening the settings queues a lock; Jobs.run executes the queued
        // work so that the lock actually happens.
        Jobs.run();
        // No admin: the lock falls back to the ScreenOff screen.
        assertEquals(ScreenOff.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void oldPluginDialogOffersUninstall() {
        String pkg = "de.prinomex.delayedlock.plugins.wifi2";
        ComponentName c = new ComponentName(pkg, pkg + ".Prefs");
        // Registers an older plugin package with an activity answering its PREFERENCES action; its
        // presence makes Main show a dialog whose positive button starts uninstalling it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(pkg + ".PREFERENCES");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        start();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("package:" + pkg, nextStarted().getDataString());
    }

    private static View typePin(Main main) {
        // Fills the lock page with PIN 1234 and ticks numeric; callers press setPassword on the
        // returned view.
        View v = view(main, LockSettingsFragment.class);
        ((EditText) v.findViewById(R.id.password)).setText("1234");
        ((CheckBox) v.findViewById(R.id.numeric)).setChecked(true);
        return v;
    }

    private void assertPinStored() throws Exception {
        // A stored PIN shows in three places: the encrypted phash preference, the pNum flag and
        // the password last handed to the policy manager.
        assertEquals("1234", PasswordCrypto.decrypt(prefs.getString("phash", null)));
        assertTrue(prefs.getBoolean("pNum", false));
        assertEquals("1234", shadowOf(dpm()).getLastSetPassword());
    }

    @Test
    public void pinWithAdminStoredEncrypted() throws Exception {
        admin();
        Main main = start();
        // an empty field is refused, and nothing is stored
        view(main, LockSettingsFragment.class).findViewById(R.id.setPassword).performClick();
        assertEquals(app.getString(R.string.password_not_set),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(prefs.contains("phash"));
        assertNull(shadowOf(dpm()).getLastSetPassword());
        typePin(main).findViewById(R.id.setPassword).performClick();
        assertPinStored();
        // Setting the PIN also starts LockerService.
        Intent s = shadowOf(Jobs.app()).getNextStartedService();
        assertEquals(LockerService.class.getName(), s.getComponent().getClassName());
    }

    /** The process ends: the next one has neither the loaded key nor the service's state. */
    private static void newProcess() throws Exception {
        // Clearing the static key makes PasswordCrypto load it anew, as a new process would;
        // clearStarted drops the intents recorded so far, so later lookups see only new ones.
        Field key = PasswordCrypto.class.getDeclaredField("key");
        key.setAccessible(true);
        key.set(null, null);
        Jobs.resetLockerService();
        Jobs.clearStarted();
    }

    @Test
    public void samsungPinComesBackInAFreshProcess() throws Exception {
        // The build manufacturer is set before any app code reads it.
        ShadowBuild.setManufacturer("samsung");
        admin();
        typePin(start()).findViewById(R.id.setPassword).performClick();
        newProcess();
        // Another password is set outside the app and reported as sufficient; onPasswordChanged
        // must then restore the stored PIN, which requires decrypting phash with the freshly
        // loaded key.
        dpm().resetPassword("abcd", 0);
        shadowOf(dpm()).setActivePasswordSufficient(true);
        new AdminReceiver().onPasswordChanged(app, new Intent());
        assertEquals("1234", shadowOf(dpm()).getLastSetPassword());
    }

    private static Object field(Object o, String name) throws Exception {
        // Looks only at fields declared by the object's own class; inherited fields raise
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void backupRestoresThePinThatLocksAgain() throws Exception {
        admin();
        // Storing measureMethod, as the delay checkbox does, makes the unlock below schedule an
        // alarm instead of locking again at once.
        prefs.edit().putInt("measureMethod", 0).commit();
        typePin(start()).findViewById(R.id.setPassword).performClick();
        // the backup keeps the files of the agent's helper
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // Reads which preference files the agent's SharedPrefsBackup helper covers, through
        // private fields of the backup classes, and copies their current contents as the backup
        // would.
        Object helpers = field(agent.getClass().getMethod("getDispatcher").invoke(agent), "mHelpers");
        Map<String, Map<String, ?>> kept = new HashMap<>();
        for (String file : (String[]) field(((Map<?, ?>) helpers).get("SharedPrefsBackup"), "mPrefGroups")) {
            kept.put(file, new HashMap<>(Jobs.prefs(file).getAll()));
        }
        // a fresh install, into which they are restored
        for (String file : new File(app.getApplicationInfo().dataDir, "shared_prefs").list()) {
            // The preference name is the file name without its .xml ending.
            Jobs.prefs(file.replace(".xml", "")).edit().clear().commit();
        }
        newProcess();
        // Writes each kept value back with the putter for its type; values that are neither String
        // nor Boolean are cast to Integer.
        for (Map.Entry<String, Map<String, ?>> file : kept.entrySet()) {
            SharedPreferences.Editor e = Jobs.prefs(file.getKey()).edit();
            for (Map.Entry<String, ?> v : file.getValue().entrySet()) {
                if (v.getValue() instanceof String) e.putString(v.getKey(), (String) v.getValue());
                else if (v.getValue() instanceof Boolean) e.putBoolean(v.getKey(), (Boolean) v.getValue());
                else e.putInt(v.getKey(), (Integer) v.getValue());
            }
            e.commit();
        }
        // The unlock clears the password right away (the last set password is ""); the PIN returns
        // only when the alarm fires, which shows the restored preferences alone are enough to
        // bring it back.
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        assertEquals("", shadowOf(dpm()).getLastSetPassword());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getSavedIntent takes the intent out of the alarm's PendingIntent, so it can be delivered
        // directly without advancing time.
        Jobs.deliver(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
        assertEquals("1234", shadowOf(dpm()).getLastSetPassword());
    }

    @Test
    public void pinWithoutAdminAsksAdminFirst() throws Exception {
        Main main = start();
        // Without an admin the PIN is not stored yet; the app first asks for admin rights through
        // an activity result.
        typePin(main).findViewById(R.id.setPassword).performClick();
        assertFalse(prefs.contains("phash"));
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        admin();
        // A RESULT_OK answer, given after the admin became active, completes storing the PIN.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        assertPinStored();
    }

    @Test
    public void rootAndHiddenStoreTheirKeysAndLeadOn() {
        Main main = start();
        View v = view(main, LockSettingsFragment.class);
        v.findViewById(R.id.rootMethod).performClick();
        assertTrue(prefs.getBoolean("root", false));
        // Root and hidden exclude each other: choosing hidden removes the root key.
        v.findViewById(R.id.hiddenMethod).performClick();
        assertTrue(prefs.getBoolean("hide", false));
        assertFalse(prefs.contains("root"));
        v.findViewById(R.id.toDelay).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, page(main));
        // Returns to the lock page first, because the toDelay click moved the pager to page 1.
        show(main, 0, LockSettingsFragment.class).findViewById(R.id.toMore).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, page(main));
    }

    @Test
    public void delayBoxAndMethodStored() {
        Main main = start();
        View v = show(main, 1, DelayFragment.class);
        CheckBox box = v.findViewById(R.id.delaycheckbox);
        // With no measureMethod stored the box starts unchecked; checking it stores method 0, and
        // the sleep option then stores 1.
        assertFalse(box.isChecked());
        box.setChecked(true);
        assertEquals(0, prefs.getInt("measureMethod", -1));
        v.findViewById(R.id.sleep).performClick();
        assertEquals(1, prefs.getInt("measureMethod", -1));
        // Drops earlier service starts, so the next lookup finds the start caused by unchecking.
        Jobs.clearStarted();
        box.setChecked(false);
        assertFalse(prefs.contains("measureMethod"));
        // the service hears of it, as of a method change
        assertEquals("preferenceChange: method",
                shadowOf(Jobs.app()).getNextStartedService().getStringExtra("event"));
    }

    @Test
    public void delayTimeStoredInSecondsAndBadNumberRejected() {
        prefs.edit().putInt("measureMethod", 0).putInt("timeList", 60).commit();
        Main main = start();
        View v = show(main, 1, DelayFragment.class);
        EditText time = v.findViewById(R.id.time);
        Spinner unit = v.findViewById(R.id.unit);
        // With 60 seconds stored, the unit spinner shows minutes, so typing 10 stores 10 × 60 =
        // 600 seconds.
        assertEquals(1, unit.getSelectedItemPosition()); // 60 s shows as 1 minute
        time.setText("10");
        assertEquals(600, prefs.getInt("timeList", 0));
        // A non-number shows a toast and leaves the stored 600 untouched.
        time.setText("x");
        assertEquals(app.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertEquals(600, prefs.getInt("timeList", 0));
    }

    @Test
    public void externalPowerBoxEnablesPowerReceiver() {
        Main main = start();
        View v = show(main, 1, DelayFragment.class);
        v.findViewById(R.id.externalpower).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, PowerReceiver.class)));
    }

    @Test
    public void delayPluginButtons() {
        Main main = start();
        View v = show(main, 1, DelayFragment.class);
        // The Wi-Fi and Bluetooth buttons open in-app pages 3 and 4; the location and tasker
        // buttons start outside activities instead.
        v.findViewById(R.id.wifi2).performClick();
        assertNotNull(view(main, WifiSettingsFragment.class));
        assertEquals(3, page(main));
        // Switches back to the delay page, since the Wi-Fi click moved the pager away from it.
        v = show(main, 1, DelayFragment.class);
        v.findViewById(R.id.bt2).performClick();
        assertNotNull(view(main, BluetoothFragment.class));
        assertEquals(4, page(main));
        v.findViewById(R.id.location2).performClick();
        assertTrue(nextStarted().getDataString().endsWith("plugins.location2"));
        v.findViewById(R.id.tasker).performClick();
        assertEquals("com.example.taskerdelayedlock", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void morePageLinks() {
        Main main = start();
        View v = show(main, 2, MoreFragment.class);
        v.findViewById(R.id.settings).performClick();
        assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());
        v.findViewById(R.id.faq).performClick();
        assertTrue(nextStarted().getDataString().contains("faq"));
        v.findViewById(R.id.rate).performClick();
        assertTrue(nextStarted().getDataString().endsWith(app.getPackageName()));
    }

    @Test
    public void widgetLockerBoxWhenInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.teslacoilsw.widgetlocker";
        // Installing a package with this name makes the checkbox visible; its state is stored
        // under widgetLocker.
        shadowOf(app.getPackageManager()).installPackage(info);
        Main main = start();
        CheckBox box = show(main, 2, MoreFragment.class).findViewById(R.id.widgetlocker);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        assertTrue(prefs.getBoolean("widgetLocker", false));
    }

    private PreferenceActivity prefsScreen() {
        return Robolectric.buildActivity(Preferences.class).setup().get();
    }

    @SuppressWarnings("deprecation")
    private static boolean change(PreferenceActivity a, String key, boolean value) {
        Preference p = a.findPreference(key);
        // Calls the change listener directly, as the framework does before saving; the framework's
        // own save is skipped, so any stored value a test checks was written by the app's listener
        // or dialog, and the result tells whether the change was accepted.
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    @SuppressWarnings("deprecation")
    private static void click(PreferenceActivity a, String key) {
        Preference p = a.findPreference(key);
        // Calls the click listener directly, without rendering the preference list.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    @Test
    public void notificationDialogSavesOnDismiss() {
        PreferenceActivity a = prefsScreen();
        click(a, "showNotification");
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.showicon)).setChecked(false);
        // The dialog stores its settings when Save is pressed: the icon flag as unticked,
        // notification and buttons as on.
        d.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("showNotificationIcon", true));
        assertTrue(prefs.getBoolean("showNotification", false));
        assertTrue(prefs.getBoolean("showNotificationButtons", false));
    }

    @Test
    public void wearNotificationSendsLine() {
        PreferenceActivity a = prefsScreen();
        // Turning the wear notification on starts WearSend with a status line and keeps the value.
        change(a, "notification_wear", true);
        Intent i = shadowOf(Jobs.app()).getNextStartedService();
        assertEquals(WearSend.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("line").startsWith("Delayed Lock"));
        assertTrue(prefs.getBoolean("notification_wear", false));
    }

    /** As on a device: a service that no installed package holds is not started (null). */
    @Implements(className = "android.app.ContextImpl")
    public static class NoSuchServiceShadow extends ShadowContextImpl {
        @Implementation
        protected ComponentName startService(Intent service) {
            // An explicit intent whose component resolves to no installed service returns null
            // instead of being recorded, as starting a missing helper service does on a device.
            return service.getComponent() != null && Jobs.app().getPackageManager().resolveService(service, 0) == null
                    ? null : super.startService(service);
        }
    }

    @Test
    @Config(shadows = NoSuchServiceShadow.class)
    public void togglesStoredWithTheirDialogs() {
        PreferenceActivity a = prefsScreen();
        change(a, "vibrateOnEnable", true);
        assertTrue(prefs.getBoolean("vibrateOnEnable", false));
        // Turning vibrateOnEnable on opens a dialog; its OK stores a duration of 1000.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1000, prefs.getInt("vibration_duration", -1));
        for (String key : new String[]{"keep_running", "airplane", "protectPrefs"}) {
            change(a, key, true);
            assertTrue(key, prefs.getBoolean(key, false));
        }
        // Turning manualonce off stores false and leaves a dialog showing.
        change(a, "manualonce", false);
        assertFalse(prefs.getBoolean("manualonce", true));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // USB debugging needs a root helper app, which is not installed
        assertFalse(change(a, "usbdebug", true));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("root helper app"));
        assertFalse(prefs.contains("disable_usb"));
    }

    @Test
    public void wipeNeedsAdminThenAsksCount() {
        PreferenceActivity a = prefsScreen();
        // Without an admin the wipe change is refused; OK in the dialog that follows starts
        // ACTION_ADD_DEVICE_ADMIN.
        assertFalse(change(a, "wipe", true));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, nextStarted().getAction());

        ComponentName c = admin();
        // Both wipe-data and watch-login policies are granted before wipe is accepted.
        shadowOf(dpm()).grantPolicy(c, DeviceAdminInfo.USES_POLICY_WIPE_DATA);
        shadowOf(dpm()).grantPolicy(c, DeviceAdminInfo.USES_POLICY_WATCH_LOGIN);
        assertTrue(change(a, "wipe", true));
        AlertDialog count = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(count).getView()).setText(""); // cleared: nothing stored, no crash
        ok(count);
        assertFalse(prefs.contains("wipe_count"));
        // Accepting the count dialog unchanged stores its default of 5; switching wipe off then
        // stores 0 rather than removing the key.
        assertTrue(change(a, "wipe", true));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(5, prefs.getInt("wipe_count", 0));
        change(a, "wipe", false);
        assertEquals(0, prefs.getInt("wipe_count", -1));
    }

    @Test
    public void reportAProblemAndMoreApps() throws Exception {
        PreferenceActivity a = prefsScreen();
        // With enabled stored as false, the report's sys parameter must begin with "E false".
        prefs.edit().putBoolean("enabled", false).commit();
        click(a, "reportAProblem");
        String url = nextStarted().getDataString();
        assertTrue(url.startsWith("http://developer.example/contact.php?app=dl&sys="));
        // The contact page decodes its query once.
        String sys = URLDecoder.decode(url.substring(url.indexOf("&sys=") + 5), "UTF-8");
        assertTrue(sys, sys.startsWith("E false unlock pw ") && sys.contains(" SDK 35 "));
        click(a, "moreapps");
        assertTrue(nextStarted().getDataString().contains("ExampleDeveloper"));
    }

    private static Object section(int n) {
        SectionContainer a = Robolectric.buildActivity(SectionContainer.class, new Intent(
                Jobs.app(), SectionContainer.class).putExtra("section", n)).setup().get();
        // Returns null when the container finished during setup, otherwise its first fragment.
        return a.isFinishing() ? null : a.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void sectionContainerHostsWifiOrBluetoothElseCloses() {
        assertTrue(section(3) instanceof WifiSettingsFragment);
        assertTrue(section(4) instanceof BluetoothFragment);
        // Section 1 is not hosted here, so the container closes itself.
        assertNull(section(1));
    }
}
