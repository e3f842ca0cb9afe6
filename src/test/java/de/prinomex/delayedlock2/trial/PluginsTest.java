/*
 * Exercises both plugins end to end. Network and device broadcasts reach the plugins' receivers,
 * which hold the lock off while a listed network or device is present and schedule a delayed lock
 * alarm when it leaves. The settings pages, sections 3 and 4 of SectionContainer, edit the lists
 * and the delay and auto-off preferences. setUp resets the locker service and the plugins'
 * ref-counted static helpers by reflection before each test, because that state is static. Whether
 * the lock is held is read from LockerService's static activePlugins set of event names such as
 * "wifi-plugin". Alarms are identified by the component that their saved intent targets.
 */
package de.prinomex.delayedlock2.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import de.prinomex.delayedlock2.trial.plugin.wifi.UnlockReceiver;
import de.prinomex.delayedlock2.trial.settings.SectionContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The Wi-Fi and Bluetooth plugins, from their receivers and settings pages. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private Context app;
    private WifiManager wifi;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Jobs.resetLockerService();
        // Both stores must be cleared for each test, or they would keep working against an
        // application from an earlier test.
        resetShared("de.prinomex.delayedlock2.trial.plugin.wifi.NetworkDatabase");
        resetShared("de.prinomex.delayedlock2.trial.plugin.bt.BluetoothPluginStore");
        app = Jobs.app();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Jobs.prefs("DelayedLock").edit().putBoolean("hide", true).commit();
    }

    /** The ref-counted helpers keep a static instance bound to an earlier test's application. */
    private static void resetShared(String type) throws Exception {
        // Works by convention: a static field of the class's own type is the instance and is set
        // to null; any static AtomicInteger is the reference count and is set to 0; other static
        // fields stay as they are.
        for (Field f : Class.forName(type).getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            if (f.getType().getName().equals(type)) f.set(null, null);
            else if (f.get(null) instanceof AtomicInteger) ((AtomicInteger) f.get(null)).set(0);
        }
    }

    /**
     * Returns the live static set itself, not a copy, so later reads show the service's current
     * holds.
     */
    private static Set<?> plugins() throws Exception {
        Field f = LockerService.class.getDeclaredField("activePlugins");
        f.setAccessible(true);
        return (Set<?>) f.get(null);
    }

    /**
     * Each plugin keeps its settings in a preferences file of its own, separate from
     * "DelayedLock".
     */
    private SharedPreferences wifiPrefs() { return Jobs.prefs("DelayedLock_WiFi"); }

    private SharedPreferences btPrefs() { return Jobs.prefs("DelayedLock_BT"); }

    /** The pending alarm whose intent targets the given component, or null. */
    private ScheduledAlarm alarmFor(Class<?> target) {
        // Returns the first scheduled alarm that matches; alarms whose intent has no explicit
        // component are skipped.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName()))
                return a;
        }
        return null;
    }

    /** Asserts a scheduled lock: LockerService, action 1, the plugin's event, after delay seconds. */
    private void assertLockScheduled(String event, int delay) {
        ScheduledAlarm a = alarmFor(LockerService.class);
        assertNotNull("lock alarm", a);
        Intent i = shadowOf(a.operation).getSavedIntent();
        assertEquals(1, i.getByteExtra("action", (byte) -1));
        assertEquals(event, i.getStringExtra("event"));
        // Alarm times are absolute wall-clock values, so the remaining time must fall in a
        // 5-second window: for a delay of 45 it must be above 40000 ms and at most 45000 ms from
        // now.
        long in = a.triggerAtTime - System.currentTimeMillis();
        assertTrue("delay " + in, in > (delay - 5) * 1000L && in <= delay * 1000L);
    }

    /**
     * Section 3 opens the Wi-Fi page and section 4 the Bluetooth page; setup() runs the activity
     * through to resumed, so its views and listeners exist.
     */
    private Activity page(int section) {
        return Robolectric.buildActivity(SectionContainer.class,
                new Intent(app, SectionContainer.class).putExtra("section", section)).setup().get();
    }

    /**
     * Setting the text fires the field's text listeners, which is how the pages store numbers such
     * as the delay as soon as they are typed.
     */
    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /** Swipes the list's row sideways, as a finger does. */
    private static void swipe(ListView list, int row) {
        // Rows get real positions only after the root view has been measured and laid out, here at
        // 480 by 800 pixels.
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View child = list.getChildAt(row);
        // The gesture runs along the vertical middle of the chosen row.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Four points 100 ms apart: down at x 10, moves at 100 and 250, and up at 400, a sideways
        // drag of 390 pixels.
        float[] xs = {10, 100, 250, 400};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 100, action, xs[i], y, 0);
            list.dispatchTouchEvent(e);
            // Events from MotionEvent.obtain come from a pool and are returned to it with recycle.
            e.recycle();
        }
    }

    // ---- Wi-Fi ----

    private void connectWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private void wifiState(NetworkInfo.DetailedState state, boolean connected) throws Exception {
        // Type 1 is the Wi-Fi network type; the receiver reads the detailed state and whether the
        // network is connected from this NetworkInfo.
        NetworkInfo ni = ShadowNetworkInfo.newInstance(state, 1, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
        ShadowLooper.idleMainLooper();
        Jobs.run();
    }

    /** Lists the networks through the Wi-Fi page, as the user types them. */
    private void listNetworks(String... ssids) {
        // Each name goes through the text field and the add button, so it is stored exactly as the
        // page stores typed names.
        Activity a = page(3);
        for (String s : ssids) {
            type(a, R.id.networkAdd, s);
            click(a, R.id.add);
        }
        a.finish();
    }

    @Test
    public void wifiListedNetworkHoldsLockAndDisconnectSchedulesIt() throws Exception {
        listNetworks("Home");
        wifiPrefs().edit().putInt("delay", 45).commit();
        connectWifi("Other");
        wifiState(NetworkInfo.DetailedState.CONNECTED, true);
        // An unlisted network holds nothing.
        assertFalse(plugins().contains("wifi-plugin"));

        connectWifi("Home"); // reported as "\"Home\"": matched without the quotes
        wifiState(NetworkInfo.DetailedState.CONNECTED, true);
        assertTrue(plugins().contains("wifi-plugin"));
        // While the listed network stays connected, no lock alarm exists.
        assertNull(alarmFor(LockerService.class));

        // Disconnecting schedules the lock after the stored 45 s and leaves the plugin's own
        // UnlockReceiver component enabled.
        wifiState(NetworkInfo.DetailedState.DISCONNECTED, false);
        assertLockScheduled("wifi-plugin", 45);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, UnlockReceiver.class)));
    }

    @Test
    public void wifiQuotedListedNameMatchesAndSwitchingOffSchedulesLock() throws Exception {
        // A name listed with quotes matches the bare SSID as well.
        listNetworks("\"Cafe\"");
        connectWifi("Cafe");
        wifiState(NetworkInfo.DetailedState.CONNECTED, true);
        assertTrue(plugins().contains("wifi-plugin"));

        // Switching Wi-Fi off, with no disconnect broadcast, still schedules the lock, here after
        // the default 30 s, since no delay is stored.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
                .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        assertLockScheduled("wifi-plugin", 30);
    }

    @Test
    public void userUnlockWhileHeldByWifiDisablesAgain() throws Exception {
        listNetworks("Home");
        connectWifi("Home");
        wifiState(NetworkInfo.DetailedState.CONNECTED, true);
        // the lock came back meanwhile (e.g. from the notification)
        Jobs.deliver(new Intent(app, LockerService.class).putExtra("action", (byte) 1)
                .putExtra("event", "wifi-plugin"));
        // Releasing through the service removes wifi-plugin from the set although the listed
        // network is still connected.
        assertFalse(plugins().contains("wifi-plugin"));

        // Earlier started services are cleared so that Jobs.run() handles only what this unlock
        // starts.
        Jobs.clearStarted();
        // This is the Wi-Fi plugin's UnlockReceiver, not the app's; on unlock while still held by
        // the plugin it puts the hold back.
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        Jobs.run();
        assertTrue(plugins().contains("wifi-plugin"));

        // not held by the plugin: the receiver only switches itself off
        wifiPrefs().edit().putBoolean("disabledByPlugin", false).commit();
        new UnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, UnlockReceiver.class)));
    }

    @Test
    public void wifiAutoOffTurnsWifiOffAndConnectionCancelsIt() throws Exception {
        // The class is loaded by name and used only to pick out its alarm.
        Class<?> receiver = Class.forName("de.prinomex.delayedlock2.trial.plugin.wifi.WifiStateReciever");
        // autooffdelay 60 turns Wi-Fi off 60 s after a disconnect; the check allows 5 s for the
        // test's own run time.
        wifiPrefs().edit().putInt("autooffdelay", 60).commit();
        wifi.setWifiEnabled(true);
        wifiState(NetworkInfo.DetailedState.DISCONNECTED, false);
        ScheduledAlarm off = alarmFor(receiver);
        assertNotNull(off);
        assertTrue(off.triggerAtTime - System.currentTimeMillis() > 55000);

        // Connecting to any network, listed or not, cancels the auto-off alarm.
        connectWifi("Other");
        wifiState(NetworkInfo.DetailedState.CONNECTED, true);
        assertNull(alarmFor(receiver));

        // Firing the PendingIntent kept from before checks the receiver's switch-off action
        // directly, although the alarm itself was cancelled.
        off.operation.send();
        ShadowLooper.idleMainLooper();
        assertFalse(wifi.isWifiEnabled());
    }

    // ---- Wi-Fi page ----

    @Test
    public void wifiPageAddsCurrentAndTypedNetworksAndRejectsDuplicate() throws Exception {
        connectWifi("Home");
        Activity a = page(3);
        // The page pre-fills the field with the SSID of the connected network.
        assertEquals("Home", ((EditText) a.findViewById(R.id.networkAdd)).getText().toString());
        type(a, R.id.networkAdd, "");
        click(a, R.id.add);
        ListView list = a.findViewById(R.id.networks);
        assertEquals("no empty name, which would match every network", 0, list.getAdapter().getCount());
        type(a, R.id.networkAdd, "Home");
        click(a, R.id.add);
        // Adding the network the phone is on starts the hold at once, without a new connection
        // broadcast.
        Jobs.run();
        assertTrue("current network holds the lock", plugins().contains("wifi-plugin"));

        type(a, R.id.networkAdd, "Office");
        click(a, R.id.add);
        assertEquals(2, list.getAdapter().getCount());

        type(a, R.id.networkAdd, "Office");
        click(a, R.id.add);
        assertEquals("Error: Network is already listed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void wifiPageSwipeRemovesNetworkAndBringsLockBack() throws Exception {
        connectWifi("Home");
        Activity a = page(3);
        // The field still holds the pre-filled "Home", so this adds the current network.
        click(a, R.id.add);
        Jobs.run();
        ListView list = a.findViewById(R.id.networks);
        // The swipe removes the row, releases the hold and sets disabledByPlugin to false, the
        // flag the plugin's unlock receiver checks.
        swipe(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        Jobs.run();
        assertFalse(plugins().contains("wifi-plugin"));
        assertFalse(wifiPrefs().getBoolean("disabledByPlugin", true));

        // gone from the store too: reconnecting holds nothing
        wifiState(NetworkInfo.DetailedState.CONNECTED, true);
        assertFalse(plugins().contains("wifi-plugin"));
    }

    @Test
    public void wifiPageStoresDelayAndAutoOff() {
        Activity a = page(3);
        // Typing stores at once; the invalid "x" shows a toast and keeps the last valid delay, 50.
        type(a, R.id.delay, "50");
        assertEquals(50, wifiPrefs().getInt("delay", 0));
        type(a, R.id.delay, "x");
        assertEquals(app.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertEquals(50, wifiPrefs().getInt("delay", 0));

        // When the box is checked with an invalid time typed, the stored value is whatever number
        // the field then shows, so field and preference agree; unchecking removes the key.
        type(a, R.id.autoofftime, "abc");
        check(a, R.id.autooff, true);
        String shown = ((EditText) a.findViewById(R.id.autoofftime)).getText().toString();
        assertEquals(shown, String.valueOf(wifiPrefs().getInt("autooffdelay", -1)));
        type(a, R.id.autoofftime, "90");
        assertEquals(90, wifiPrefs().getInt("autooffdelay", 0));
        check(a, R.id.autooff, false);
        assertFalse(wifiPrefs().contains("autooffdelay"));
    }

    // ---- Bluetooth ----

    private void bt(String action, BluetoothDevice d) throws Exception {
        // The device extra is optional, because the Wear events are sent without one.
        Intent i = new Intent(action);
        if (d != null) i.putExtra(BluetoothDevice.EXTRA_DEVICE, d);
        app.sendBroadcast(i);
        ShadowLooper.idleMainLooper();
        Jobs.run();
    }

    private void listDevice(String name, String address) {
        // A device may be listed by name alone or by address alone; the other field is left empty.
        Activity a = page(4);
        type(a, R.id.name, name);
        type(a, R.id.address, address);
        click(a, R.id.add);
        a.finish();
    }

    @Test
    public void btListedDeviceHoldsLockUntilLastOneLeaves() throws Exception {
        listDevice("Watch", "");
        listDevice("", "AA:BB:CC:DD:EE:02");
        btPrefs().edit().putInt("delay", 40).commit();
        BluetoothDevice watch = device("AA:BB:CC:DD:EE:01", "Watch");
        BluetoothDevice car = device("AA:BB:CC:DD:EE:02", "Car");
        // A device matching neither the listed name nor the listed address holds nothing.
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, device("AA:BB:CC:DD:EE:03", "Other"));
        assertFalse(plugins().contains("Bluetooth-plugin"));

        bt(BluetoothDevice.ACTION_ACL_CONNECTED, watch);
        assertTrue(plugins().contains("Bluetooth-plugin"));
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        // The car, matched by its address, keeps the hold after the watch leaves; only the last
        // disconnect schedules the lock, after the stored 40 s.
        bt(BluetoothDevice.ACTION_ACL_DISCONNECTED, watch);
        assertNull("a listed device is still there", alarmFor(LockerService.class));
        bt(BluetoothDevice.ACTION_ACL_DISCONNECTED, car);
        assertLockScheduled("Bluetooth-plugin", 40);
    }

    @Test
    public void wearLinkHoldsLockAndReleasesAtOnceWhenAsked() throws Exception {
        // Wear events are ignored until the Wear box on the page is checked, and checking it also
        // shows the option to release at once.
        bt("WEAR_CONNECTED", null);
        assertFalse("wear not listed", plugins().contains("Bluetooth-plugin"));
        Activity a = page(4);
        View now = a.findViewById(R.id.immediatellywear);
        assertEquals(View.GONE, now.getVisibility());
        check(a, R.id.btwear, true);
        assertEquals(View.VISIBLE, now.getVisibility());

        bt("WEAR_CONNECTED", null);
        assertTrue(plugins().contains("Bluetooth-plugin"));
        bt("WEAR_DISCONNECTED", null);
        assertLockScheduled("Bluetooth-plugin", 30);

        bt("WEAR_CONNECTED", null);
        check(a, R.id.immediatellywear, true);
        bt("WEAR_DISCONNECTED", null);
        // With that option on, the release has either happened already or is scheduled within a
        // second; both outcomes pass.
        ScheduledAlarm lock = alarmFor(LockerService.class);
        assertTrue(!plugins().contains("Bluetooth-plugin")
                || lock != null && lock.triggerAtTime <= System.currentTimeMillis() + 1000);

        // Unchecking the Wear box also clears immediatellyWear, and Wear events are ignored again.
        check(a, R.id.btwear, false);
        assertFalse(btPrefs().getBoolean("immediatellyWear", true));
        bt("WEAR_CONNECTED", null);
        assertFalse(plugins().contains("Bluetooth-plugin"));
    }

    @Test
    public void btAutoOffTurnsBluetoothOffAndConnectionCancelsIt() throws Exception {
        Class<?> receiver = Class.forName("de.prinomex.delayedlock2.trial.plugin.bt.BTReciever");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        btPrefs().edit().putInt("autooffdelay", 60).commit();
        BluetoothDevice other = device("AA:BB:CC:DD:EE:03", "Other");
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, other);
        // Connecting sets no auto-off alarm; the alarm appears only after the device disconnects,
        // and the next connection cancels it.
        assertNull(alarmFor(receiver));
        bt(BluetoothDevice.ACTION_ACL_DISCONNECTED, other);
        ScheduledAlarm off = alarmFor(receiver);
        assertNotNull(off);
        assertTrue(off.triggerAtTime - System.currentTimeMillis() > 55000);
        bt(BluetoothDevice.ACTION_ACL_CONNECTED, other);
        assertNull(alarmFor(receiver));

        // As for Wi-Fi, firing the kept PendingIntent checks the switch-off itself.
        off.operation.send();
        ShadowLooper.idleMainLooper();
        assertFalse(adapter.isEnabled());
    }

    // ---- Bluetooth page ----

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    private static void check(Activity a, int id, boolean on) { ((CheckBox) a.findViewById(id)).setChecked(on); }

    /**
     * Rows are strings "name - address", with one side empty when only the other was given.
     */
    private static String row(ListView list, int i) { return (String) list.getAdapter().getItem(i); }

    @Test
    public void btPageAddsTypedDeviceAndRejectsEmptyOne() {
        Activity a = page(4);
        check(a, R.id.btwear, true);
        type(a, R.id.name, "");
        type(a, R.id.address, "");
        click(a, R.id.add);
        // An empty name together with an empty address is refused with a toast, and nothing is
        // listed.
        assertEquals(app.getString(R.string.bt_error_no_name), ShadowToast.getTextOfLatestToast());
        ListView list = a.findViewById(R.id.devices);
        assertEquals(0, list.getAdapter().getCount());

        type(a, R.id.name, "Watch");
        click(a, R.id.add);
        type(a, R.id.name, "Watch");
        click(a, R.id.add); // already listed: not shown twice
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Watch - ", row(list, 0));
        a.finish();
        // reopened: the Wear box shows the Wear link, the list only the user's device
        a = page(4);
        assertEquals(1, ((ListView) a.findViewById(R.id.devices)).getAdapter().getCount());
        assertTrue(((CheckBox) a.findViewById(R.id.btwear)).isChecked());
    }

    @Test
    public void btPageAddsPairedDevicesAfterTurningBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off and no bonded devices, adding the current devices shows a toast and
        // starts the enable request for a result.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        Activity a = page(4);
        click(a, R.id.addCurrent);
        assertEquals(app.getString(R.string.turn_bt_on), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());

        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("AA:BB:CC:DD:EE:01", "Car")));
        // Returning RESULT_OK makes the page read the bonded devices again, which are now the
        // single Car.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        ListView list = a.findViewById(R.id.devices);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Car - AA:BB:CC:DD:EE:01", row(list, 0));
    }

    @Test
    public void btPageSwipesDeviceAwayAndStoresSettings() {
        Activity a = page(4);
        type(a, R.id.name, "Watch");
        click(a, R.id.add);
        ListView list = a.findViewById(R.id.devices);
        // The removal is stored as well: a reopened page lists no devices.
        swipe(list, 0);
        assertEquals(0, list.getAdapter().getCount());
        a.finish();
        assertEquals(0, ((ListView) page(4).findViewById(R.id.devices)).getAdapter().getCount());

        a = page(4);
        type(a, R.id.delay, "20");
        assertEquals(20, btPrefs().getInt("delay", 0));
        // A delay of 0 is refused with a toast, and the stored 20 stays.
        type(a, R.id.delay, "0");
        assertEquals(app.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        assertEquals(20, btPrefs().getInt("delay", 0));
        // Here the time is typed before the box is checked, so checking stores 90.
        type(a, R.id.autoofftime, "90");
        check(a, R.id.autooff, true);
        assertEquals(90, btPrefs().getInt("autooffdelay", 0));
        check(a, R.id.autooff, false);
        assertFalse(btPrefs().contains("autooffdelay"));
    }

    private static BluetoothDevice device(String address, String name) {
        // Shadow devices are created from an address, and the name is set on its own because
        // listed devices match by either one.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        return d;
    }
}
