// Plain in-process stand-in for Play services' GoogleApiClient.Builder (a host service, not rebuilt).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class o {

    private final List<n.b> callbacks = new ArrayList<n.b>();

    public o(Context context) {
    }

    /** addConnectionCallbacks */
    public o a(n.b callback) {
        callbacks.add(callback);
        return this;
    }

    /** addApi: the stand-in serves only the Wearable API, so the API object is not kept. */
    public o a(Object api) {
        return this;
    }

    /** build */
    public n b() {
        return new n(callbacks);
    }
}
