package de.prinomex.delayedlock2.trial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Test helper: plays the system's part for the phone app's jobs. Services that the code starts are
 * recorded by Robolectric; run() hands each of them on to a real instance of that service.
 */
public final class Jobs {

    /** The service starts that run() handed to no service of this app: other apps' services. */
    public static final java.util.List<Intent> elsewhere = new java.util.ArrayList<>();

    private Jobs() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /** LockerService keeps its state in static fields; each test starts from a fresh install. */
    public static void resetLockerService() throws Exception {
        Field db = LockerDatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        set("enabled", true);
        set("enableTime", 0L);
        set("prefs", null);
        set("screenReceiver", null);
        LockerService.lockMethod = null;
        Field plugins = LockerService.class.getDeclaredField("activePlugins");
        plugins.setAccessible(true);
        ((Set<?>) plugins.get(null)).clear();
        elsewhere.clear();
    }

    private static void set(String name, Object value) throws Exception {
        Field f = LockerService.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the given intent at the service it names, as the system does. */
    @SuppressWarnings("unchecked")
    public static Service deliver(Intent intent) throws Exception {
        Class<? extends Service> type =
                (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        Service service = controller.get();
        service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
        // a service that stopped itself is destroyed, as the system does
        if (shadowOf(service).isStoppedBySelf()) controller.destroy();
        return service;
    }

    /**
     * Hands every service start that is still pending on to its service, until none is left;
     * returns the last LockerService that ran, or null.
     */
    public static LockerService run() throws Exception {
        LockerService last = null;
        Intent next;
        int guard = 0;
        while ((next = shadowOf(app()).getNextStartedService()) != null && guard++ < 50) {
            if (next.getComponent() == null) {
                elsewhere.add(next);
                continue;
            }
            Service s = deliver(next);
            if (s instanceof LockerService) last = (LockerService) s;
        }
        return last;
    }

    /** Drops the service starts recorded so far. */
    public static void clearStarted() {
        while (shadowOf(app()).getNextStartedService() != null) {
            // drop
        }
    }
}
