// Stand-in for Play services' Wearable entry class (host service, not rebuilt): its message and
// node APIs work on the in-process StandInHost.
package com.google.android.gms.wearable;

public final class Wearable {

    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    /** Handed to the client builder. */
    public static final Object API = "Wearable.API";

    private Wearable() {
    }
}
