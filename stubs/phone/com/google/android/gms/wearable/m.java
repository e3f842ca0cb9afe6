// Stand-in for Play services' Wearable NodeApi result type (host service, not rebuilt).
package com.google.android.gms.wearable;

import java.util.List;

public interface m {

    /** GetConnectedNodesResult */
    interface a {
        /** getNodes */
        List<l> b();
    }
}
