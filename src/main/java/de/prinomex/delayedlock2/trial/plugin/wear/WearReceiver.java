/*
 * Bridges Wear events into the app. A peer connecting or disconnecting becomes a WEAR_CONNECTED or
 * WEAR_DISCONNECTED broadcast to BTReciever. An incoming message whose path contains "lock" starts
 * LockerService, and one whose path contains "ring" plays the default alarm sound for one second
 * at full notification volume. The static ringtone field, shared across messages, keeps rings from
 * overlapping.
 */
package de.prinomex.delayedlock2.trial.plugin.wear;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.plugin.bt.BTReciever;

public class WearReceiver extends WearableListenerService {

    /** The ringtone that plays now; each "ring" gets a fresh one, which is not playing. */
    private static Ringtone playing;

    @Override
    public void onPeerConnected(final Node peer) {
        super.onPeerConnected(peer);
        // Only peers for which isNearby() is true are reported as connected.
        if (peer.isNearby()) {
            sendBroadcast(
                    new Intent(this, BTReciever.class).setAction("WEAR_CONNECTED"));
        }
    }

    @Override
    public void onPeerDisconnected(final Node peer) {
        super.onPeerDisconnected(peer);
        // Disconnects are filtered by peer id, and only a peer whose id is "cloud" is skipped.
        // Connects, by contrast, are filtered by isNearby.
        if (!peer.getId().equals("cloud")) {
            sendBroadcast(new Intent(this, BTReciever.class)
                    .setAction("WEAR_DISCONNECTED"));
        }
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // These are substring checks, and "lock" is checked first. A path containing both words
        // therefore locks and does not ring.
        if (messageEvent.getPath().contains("lock")) {
            startService(new Intent(this, LockerService.class).putExtra("action",
                    (byte) 7).putExtra("event", "Wear"));
        } else if (messageEvent.getPath().contains("ring")) {
            final Ringtone phoneRingtone = RingtoneManager.getRingtone(this,
                    RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager
                            .TYPE_ALARM));
            // A ring that arrives while the last one is still playing is dropped. The new ringtone
            // is built but never played.
            if (playing == null || !playing.isPlaying()) {
                playing = phoneRingtone;
                phoneRingtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
                final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The current volume and ringer mode are saved before being raised, so the delayed
                // task can put both back.
                final int original = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am
                        .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
                final int mode = am.getRingerMode();
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                phoneRingtone.play();
                // After 1000 ms the ringtone is stopped, then the ringer mode and the notification
                // volume are restored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneRingtone.stop();
                        am.setRingerMode(mode);
                        am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, original, 0);
                    }
                }, 1000);

            }
        }
    }
}
