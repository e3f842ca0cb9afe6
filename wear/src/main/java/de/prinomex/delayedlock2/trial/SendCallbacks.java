package de.prinomex.delayedlock2.trial;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Once Send's client is connected, sends the intent's "action" as message path to the connected
 * nodes, then disconnects and stops Send. A null intent (sticky restart) only stops it.
 */
public class SendCallbacks implements GoogleApiClient.ConnectionCallbacks {

    private final Send send;
    private final Intent intent;

    public SendCallbacks(Send send, Intent intent) {
        this.send = send;
        this.intent = intent;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        final GoogleApiClient apiClient = send.apiClient;
        if (intent == null) {
            apiClient.disconnect();
            send.stopSelf();
            return;
        }
        // The blocking await() calls on pending results must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String node : send.getConnectedNodes()) {
                    Wearable.MessageApi.sendMessage(apiClient, node, intent.getStringExtra("action"), null).await();
                }
                apiClient.disconnect();
                send.stopSelf();
            }
        }).start();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
