package de.prinomex.delayedlock2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.wearable.StandInHost;
import com.google.android.gms.wearable.l;

import de.prinomex.delayedlock2.trial.plugin.wear.WearReceiver;
import de.prinomex.delayedlock2.trial.plugin.wear.WearSend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearBridgeTest {

    private Application app;

    @Before
    public void setUp() {
        app = Jobs.app();
        StandInHost.clear();
    }

    private static int sentCount() {
        synchronized (StandInHost.SENT) {
            return StandInHost.SENT.size();
        }
    }

    private static void awaitSent(int count, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && sentCount() < count; waited += 20) Thread.sleep(20);
    }

    @Test
    public void wearSendSendsTheLineToEveryNode() throws Exception {
        StandInHost.add(new l("watch1", true));
        StandInHost.add(new l("watch2", true));
        WearSend s = (WearSend) Jobs.deliver(new Intent(app, WearSend.class).putExtra("line", "Disabled"));
        awaitSent(2, 3000);
        synchronized (StandInHost.SENT) {
            assertEquals(2, StandInHost.SENT.size());
            assertEquals("watch1", StandInHost.SENT.get(0).nodeId);
            assertEquals("/dl/Disabled", StandInHost.SENT.get(0).path);
            assertEquals("/dl/Disabled", StandInHost.SENT.get(1).path);
        }
        Thread.sleep(100);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void bluetoothLineWaitsForTheWatchAndNoLineStops() throws Exception {
        Jobs.deliver(new Intent(app, WearSend.class).putExtra("line", "Disabled by Bluetooth"));
        Thread.sleep(500);
        assertEquals(0, sentCount());
        StandInHost.add(new l("watch", true));
        awaitSent(1, 5000);
        assertEquals(1, sentCount());

        WearSend s = (WearSend) Jobs.deliver(new Intent(app, WearSend.class).putExtra("other", 1));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void lockFromTheWatch() throws Exception {
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("path", "lock"));
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(LockerService.class.getName(), lock.getComponent().getClassName());
        assertEquals(7, lock.getByteExtra("action", (byte) 0));
        assertEquals("Wear", lock.getStringExtra("event"));

    }

    @Test
    public void peerEventsReachTheBluetoothPlugin() throws Exception {
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("peer", "watch")
                .putExtra("nearby", true).putExtra("connected", true));
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("peer", "cloud"));
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("peer", "watch"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("WEAR_CONNECTED", sent.get(0).getAction());
        assertEquals("WEAR_DISCONNECTED", sent.get(1).getAction());
        assertEquals("de.prinomex.delayedlock2.trial.plugin.bt.BTReciever", sent.get(1).getComponent().getClassName());
    }
}
