// Stand-in for Play services' WearableListenerService (host service, not rebuilt). The host's
// part is taken by intents started at the service: extra "path" delivers a message; extra "peer"
// (node id) with booleans "nearby" and "connected" delivers a peer event and updates StandInHost.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class p extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("path")) {
            a(new k(intent.getStringExtra("path")));
        } else if (intent != null && intent.hasExtra("peer")) {
            l peer = new l(intent.getStringExtra("peer"), intent.getBooleanExtra("nearby", false));
            if (intent.getBooleanExtra("connected", false)) {
                StandInHost.add(peer);
                a(peer);
            } else {
                StandInHost.remove(peer.a());
                b(peer);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** onPeerConnected */
    public void a(l peer) {
    }

    /** onPeerDisconnected */
    public void b(l peer) {
    }

    /** onMessageReceived */
    public void a(k event) {
    }
}
