// Stand-in for Play services' Wearable MessageApi (host service, not rebuilt): keeps each sent
// message in StandInHost.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.c;

public class StandInMessageApi {

    /** sendMessage */
    public StandInPendingResult<StandInHost.Sent> a(c client, String nodeId, String path,
                                                     byte[] data) {
        return new StandInPendingResult<StandInHost.Sent>(StandInHost.send(nodeId, path, data));
    }
}
