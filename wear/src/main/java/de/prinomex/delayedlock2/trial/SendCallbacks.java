package de.prinomex.delayedlock2.trial;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.n;
import com.google.android.gms.wearable.u;

import java.util.List;

/**
 * Once Send's client is connected, sends the intent's "action" as message path to the connected
 * nodes, then disconnects and stops Send. A null intent (sticky restart) only stops it.
 */
public class SendCallbacks implements n.b {

    private final Send send;
    private final Intent intent;

    public SendCallbacks(Send send, Intent intent) {
        this.send = send;
        this.intent = intent;
    }

    @Override
    public void a(Bundle connectionHint) {
        final n apiClient = send.apiClient;
        if (intent == null) {
            apiClient.c();
            send.stopSelf();
            return;
        }
        // The blocking .a() calls on pending results must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String node : (List<String>) send.getConnectedNodes()) {
                    u.c.a(apiClient, node, intent.getStringExtra("action"), null).a();
                }
                apiClient.c();
                send.stopSelf();
            }
        }).start();
    }

    @Override
    public void a(int cause) {
    }
}
