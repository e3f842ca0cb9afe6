// Plain in-process stand-in for Play services' GoogleApiClient (a host service, not rebuilt):
// connecting calls the registered callbacks back at once.
package com.google.android.gms.common.api;

import android.os.Bundle;

import java.util.List;

public class n {

    /** ConnectionCallbacks: a(Bundle) onConnected, a(int) onConnectionSuspended. */
    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    private final List<b> callbacks;
    private volatile boolean connected;

    n(List<b> callbacks) {
        this.callbacks = callbacks;
    }

    /** connect */
    public void b() {
        connected = true;
        for (b callback : callbacks) {
            callback.a((Bundle) null);
        }
    }

    /** disconnect */
    public void c() {
        connected = false;
    }

    /** isConnected */
    public boolean d() {
        return connected;
    }
}
