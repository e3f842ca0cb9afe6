// Stand-in for Play services' GoogleApiClient (host service, not rebuilt): connecting succeeds at
// once and calls back; the Wearable calls go to the in-process StandInHost.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

public class c {

    /** Connection callbacks. */
    public interface b {
        /** onConnected */
        void a(Bundle connectionHint);

        /** onConnectionSuspended */
        void a(int cause);
    }

    /** Builder. */
    public static class a {
        private final Context context;
        private b callbacks;

        public a(Context context) {
            this.context = context;
        }

        /** addConnectionCallbacks */
        public a a(b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** addApi */
        public a a(Object api) {
            return this;
        }

        /** build */
        public c b() {
            return new c(context, callbacks);
        }
    }

    private final b callbacks;
    private volatile boolean connected;

    private c(Context context, b callbacks) {
        this.callbacks = callbacks;
    }

    /** connect */
    public void b() {
        connected = true;
        if (callbacks != null) {
            callbacks.a((Bundle) null);
        }
    }

    /** disconnect */
    public void c() {
        connected = false;
    }
}
