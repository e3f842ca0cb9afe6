// Stand-in for Play services' Wearable NodeApi (host service, not rebuilt): reads StandInHost.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.c;

import java.util.List;

public class StandInNodeApi {

    /** getConnectedNodes */
    public StandInPendingResult<m.a> a(c client) {
        final List<l> nodes = StandInHost.nodes();
        return new StandInPendingResult<m.a>(new m.a() {
            @Override
            public List<l> b() {
                return nodes;
            }
        });
    }
}
