// Stand-in for Play services' Wearable entry class (host service, not rebuilt): its message and
// node APIs work on the in-process StandInHost.
package com.google.android.gms.wearable;

public final class o {

    /** MessageApi */
    public static final StandInMessageApi c = new StandInMessageApi();
    /** NodeApi */
    public static final StandInNodeApi d = new StandInNodeApi();
    /** API, handed to the client builder */
    public static final Object l = "Wearable.API";

    private o() {
    }
}
