// Stand-in for Play services' Wearable MessageApi (host service, not rebuilt): keeps each message
// that a connected client sends in StandInHost; a client that is not connected sends nothing.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class MessageApi {

    /** What await() gives: the kept message, or null when the client was not connected. */
    public interface SendMessageResult {
    }

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        return new PendingResult<SendMessageResult>(
                client.isConnected() ? StandInHost.send(nodeId, path, data) : null);
    }
}
