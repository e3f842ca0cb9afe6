/*
 * Runs the watch app's Receive and Send services and its Main activity under Robolectric and
 * checks what they produce: the notification Receive posts or removes, and the messages Send and a
 * tapped page hand to StandInHost. Before each test, setUp empties StandInHost and registers one
 * connected node, "phone", so each send is expected to reach that node. Sends run on background
 * threads, so awaitSent waits for StandInHost to record them and then runs what those threads
 * posted to the main looper.
 */
package de.prinomex.delayedlock2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.StandInHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearAppTest {

    @Before
    public void setUp() {
        StandInHost.clear();
        StandInHost.add(new Node("phone", true));
    }

    /** Waits for the sending thread, then runs what it posted to the main looper. */
    private static List<StandInHost.Sent> awaitSent(int count) throws InterruptedException {
        // Polls up to 200 times at 10 ms each, so about 2 s at most, and stops once count messages
        // are recorded. It does not fail on timeout; the caller's assertions catch a shortfall.
        for (int i = 0; i < 200 && StandInHost.sent().size() < count; i++) Thread.sleep(10);
        // The extra 50 ms lets the thread get past its last send to the work that follows it, such
        // as the post of finish(). The size check alone does not wait for that.
        Thread.sleep(50);
        // Runs the Runnables queued on the main looper, such as Main's posted finish() after a
        // tap. Without this they would stay queued and the later checks would not see them.
        ShadowLooper.idleMainLooper();
        return StandInHost.sent();
    }

    @Test
    public void receiveShowsTheLineWithLockAndRingAndHides() {
        Context c = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(Receive.class,
                new Intent().putExtra("path", "/dl/Disabled till 10:00")).create().startCommand(0, 1);
        // Notification id 1 is looked up here and again after the hide request below.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Disabled till 10:00", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Notification.WearableExtender wear = new Notification.WearableExtender(n);
        assertEquals(2, wear.getActions().size());
        assertEquals("Lock", wear.getActions().get(0).title.toString());
        assertEquals("Ring", wear.getActions().get(1).title.toString());
        // shadowOf on the action's PendingIntent recovers the Intent it wraps. This lets the test
        // check that Lock starts Send with "lock" as its "action" extra.
        Intent lock = shadowOf(wear.getActions().get(0).actionIntent).getSavedIntent();
        assertEquals(Send.class.getName(), lock.getComponent().getClassName());
        assertEquals("lock", lock.getStringExtra("action"));

        // A second start with path "/dl/hide" must remove notification 1, so getNotification gives
        // null afterwards.
        Robolectric.buildService(Receive.class, new Intent().putExtra("path", "/dl/hide")).create()
                .startCommand(0, 2);
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void sendReachesThePhonesNodes() throws Exception {
        // Exactly one message is expected, sent to node "phone" from setUp, with the "action"
        // extra "ring" as its path.
        Robolectric.buildService(Send.class, new Intent().putExtra("action", "ring")).create()
                .startCommand(0, 1);
        List<StandInHost.Sent> sent = awaitSent(1);
        assertEquals(1, sent.size());
        assertEquals("phone", sent.get(0).nodeId);
        assertEquals("ring", sent.get(0).path);
    }

    @Test
    public void sendWithoutIntentOnlyStops() {
        Send send = Robolectric.buildService(Send.class).create().get();
        // Calling onStartCommand directly with a null intent mimics a sticky restart, which
        // delivers no intent.
        send.onStartCommand(null, 0, 1);
        // Lets work queued on the main looper run before checking that Send stopped itself without
        // sending anything.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(send).isStoppedBySelf());
        assertTrue(StandInHost.sent().isEmpty());
    }

    @Test
    public void mainShowsLockAndRingAndTapSends() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
        StringBuilder labels = new StringBuilder();
        collect(pager, labels);
        // collect appends each TextView's text plus one space, in tree order. The pager must
        // therefore hold exactly two text views, "Lock" before "Ring".
        assertEquals("Lock Ring ", labels.toString());
        // findText returns the first TextView in depth-first order whose text equals "Lock", or
        // null. A null here makes performClick throw.
        findText(pager, "Lock").performClick();
        List<StandInHost.Sent> sent = awaitSent(1);
        assertEquals("lock", sent.get(0).path);
        // The tap ends the screen through a finish() posted from the sending thread, and
        // awaitSent's looper idle is what runs it.
        assertTrue(main.isFinishing());
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View findText(View v, String text) {
        // contentEquals compares against any CharSequence, so the text need not be a String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
