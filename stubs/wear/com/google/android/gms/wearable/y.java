// Plain in-process stand-in for Play services' WearableListenerService (a host service, not
// rebuilt): an intent started at the service with the extra "path" stands for the host delivering
// a message with that path.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class y extends Service {

    /** onMessageReceived */
    public void a(o event) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("path")) {
            a(new o(intent.getStringExtra("path")));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
