// Stand-in for Play services' WearableListenerService (host service, not rebuilt). The host's
// part is taken by intents started at the service: extra "path" delivers a message; extra "peer"
// (node id) with booleans "nearby" and "connected" delivers a peer event and updates StandInHost.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("path")) {
            onMessageReceived(new MessageEvent(intent.getStringExtra("path")));
        } else if (intent != null && intent.hasExtra("peer")) {
            Node peer = new Node(intent.getStringExtra("peer"), intent.getBooleanExtra("nearby", false));
            if (intent.getBooleanExtra("connected", false)) {
                StandInHost.add(peer);
                onPeerConnected(peer);
            } else {
                StandInHost.remove(peer.getId());
                onPeerDisconnected(peer);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }

    public void onMessageReceived(MessageEvent event) {
    }
}
