/*
 * Robolectric tests for the wear plugin: WearSend sends a status line as a message to every node
 * registered in StandInHost, and WearReceiver turns watch requests into a LockerService start, a
 * ring and broadcasts to the Bluetooth plugin. setUp clears StandInHost's nodes and recorded
 * messages, but WearSend may still send from its own thread, so tests poll with awaitSent instead
 * of reading results at once, and they filter by path so that leftovers from earlier tests are
 * ignored. Ringtones are replaced by shadows that count instances currently playing, which lets
 * the ring test check both overlap and the timed stop.
 */
package de.prinomex.delayedlock2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.android.gms.wearable.StandInHost;
import com.google.android.gms.wearable.Node;

import de.prinomex.delayedlock2.trial.plugin.wear.WearReceiver;
import de.prinomex.delayedlock2.trial.plugin.wear.WearSend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WearBridgeTest {

    private Application app;

    @Before
    public void setUp() {
        app = Jobs.app();
        // Drops nodes and messages recorded by earlier tests.
        StandInHost.clear();
    }

    /**
     * The messages with this path. A Bluetooth line that an earlier test handed to WearSend may
     * still be retrying on its own thread and send to the nodes that a later test adds.
     */
    private static List<StandInHost.Sent> sent(String path) {
        List<StandInHost.Sent> own = new ArrayList<StandInHost.Sent>();
        for (StandInHost.Sent m : StandInHost.sent()) {
            if (m.path.equals(path)) own.add(m);
        }
        return own;
    }

    private static void awaitSent(String path, int count, long millis) throws InterruptedException {
        // Polls every 20 ms until count messages with the path exist or millis have passed; it
        // returns either way, so callers assert the count themselves (3000 ms gives about 150
        // checks).
        for (long waited = 0; waited < millis && sent(path).size() < count; waited += 20) Thread.sleep(20);
    }

    @Test
    public void wearSendSendsTheLineToEveryNode() throws Exception {
        StandInHost.add(new Node("watch1", true));
        StandInHost.add(new Node("watch2", true));
        // The message path is "/dl/" plus the line; one message goes to each node, in the order
        // the nodes were added.
        WearSend s = (WearSend) Jobs.deliver(new Intent(app, WearSend.class).putExtra("line", "Disabled"));
        awaitSent("/dl/Disabled", 2, 3000);
        List<StandInHost.Sent> own = sent("/dl/Disabled");
        assertEquals(2, own.size());
        assertEquals("watch1", own.get(0).nodeId);
        assertEquals("watch2", own.get(1).nodeId);
        // The service stops itself once sending ends, possibly later on its own thread; this waits
        // up to 150 × 20 ms = 3 s.
        for (int i = 0; i < 150 && !shadowOf(s).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void bluetoothLineWaitsForTheWatchAndNoLineStops() throws Exception {
        String path = "/dl/Bluetooth line of WearBridgeTest";
        // substring(4) strips "/dl/", so the line begins with "Bluetooth"; such a line is held
        // while no node exists, and it is sent once a node appears.
        Jobs.deliver(new Intent(app, WearSend.class).putExtra("line", path.substring(4)));
        Thread.sleep(500);
        assertEquals(0, sent(path).size());
        StandInHost.add(new Node("watch", true));
        awaitSent(path, 1, 5000);
        assertEquals(1, sent(path).size());

        // An intent without a line makes WearSend stop itself at once.
        WearSend s = (WearSend) Jobs.deliver(new Intent(app, WearSend.class).putExtra("other", 1));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void lockFromTheWatch() throws Exception {
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("path", "lock"));
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(LockerService.class.getName(), lock.getComponent().getClassName());
        // The byte action 7 and the event "Wear" are what the lock request from the watch carries.
        assertEquals(7, lock.getByteExtra("action", (byte) 0));
        assertEquals("Wear", lock.getStringExtra("event"));

    }

    /** Robolectric has no ringtones: each one only records whether it plays; playing counts them. */
    @Implements(Ringtone.class)
    public static class RingtoneShadow {
        /**
         * Number of shadowed ringtones playing now, shared by every instance and reset by the
         * test.
         */
        static int playing;
        private boolean on;

        @Implementation
        protected boolean isPlaying() {
            return on;
        }

        @Implementation
        protected void setStreamType(int type) {
        }

        @Implementation
        protected void play() {
            // Counts only the change from stopped to playing, so repeated play or stop calls leave
            // the count unchanged.
            if (!on) playing++;
            on = true;
        }

        @Implementation
        protected void stop() {
            if (on) playing--;
            on = false;
        }
    }

    @Implements(RingtoneManager.class)
    public static class RingtoneManagerShadow {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            // Each call yields a fresh Ringtone backed by RingtoneShadow, so each ring has its own
            // on flag.
            return Shadow.newInstanceOf(Ringtone.class);
        }
    }

    @Test
    @Config(shadows = {RingtoneShadow.class, RingtoneManagerShadow.class})
    public void ringPlaysForASecondAtFullVolume() throws Exception {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 1 and silent mode are the state the ring must save, override and later restore.
        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        RingtoneShadow.playing = 0;
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("path", "ring"));
        assertEquals(1, RingtoneShadow.playing);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),
                am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        // Half a second in, the first ring is still playing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // a second ring while the first plays is skipped, so the saved volume and mode stay
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("path", "ring"));
        assertEquals(1, RingtoneShadow.playing);
        // After 1.5 s in total the ring has stopped, and the earlier volume and ringer mode are
        // back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, RingtoneShadow.playing);
        assertEquals(1, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
    }

    @Test
    public void peerEventsReachTheBluetoothPlugin() throws Exception {
        // Only the peer named watch matters: nearby and connected yield WEAR_CONNECTED, a later
        // event without them WEAR_DISCONNECTED, and the cloud peer sends nothing.
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("peer", "watch")
                .putExtra("nearby", true).putExtra("connected", true));
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("peer", "cloud"));
        Jobs.deliver(new Intent(app, WearReceiver.class).putExtra("peer", "watch"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("WEAR_CONNECTED", sent.get(0).getAction());
        assertEquals("WEAR_DISCONNECTED", sent.get(1).getAction());
        // The disconnect broadcast is explicit, addressed to the Bluetooth plugin's receiver
        // class.
        assertEquals("de.prinomex.delayedlock2.trial.plugin.bt.BTReciever", sent.get(1).getComponent().getClassName());
    }
}
