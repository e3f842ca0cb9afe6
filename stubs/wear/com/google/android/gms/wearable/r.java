// Plain in-process stand-in for Play services' NodeApi.GetConnectedNodesResult (a host service).
package com.google.android.gms.wearable;

import java.util.List;

public class r {

    private final List<p> nodes;

    r(List<p> nodes) {
        this.nodes = nodes;
    }

    /** getNodes */
    public List<p> b() {
        return nodes;
    }
}
