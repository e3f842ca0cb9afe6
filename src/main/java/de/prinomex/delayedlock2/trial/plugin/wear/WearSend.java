/*
 * A started service that sends the "line" extra of each start intent to every connected Wear node,
 * as a message on path "/dl/" plus that line. Each start builds and connects its own
 * GoogleApiClient. Once connected, a worker thread gathers node ids, sends to each node one by
 * one, disconnects, and stops the service for that start id.
 */
package de.prinomex.delayedlock2.trial.plugin.wear;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.LinkedList;
import java.util.List;

public class WearSend extends Service {

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A sticky restart brings a null intent, so it ends here just like an intent that has no
        // "line".
        if (intent == null || !intent.getExtras().containsKey("line")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Each start keeps its own client: a later start neither takes it over nor disconnects it.
        final GoogleApiClient[] apiClient = new GoogleApiClient[1];
        // The client goes in a one-element array because the callback is created before the client
        // exists and must reach it later from the worker thread.
        apiClient[0] = new GoogleApiClient.Builder(this).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(final Bundle bundle) {
                // The blocking await() calls on pending results must not run on the main thread, so
                // the work is done on a new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The node ids are collected from this start's own client.
                        final List<String> nodes = getConnectedNodes(apiClient[0]);
                        if ((nodes == null || nodes.isEmpty()) && intent.getStringExtra("line")
                                .contains("Bluetooth")) {
                            // Only lines containing "Bluetooth" are retried when no node is found.
                            // There are up to five tries, two seconds apart, for about ten seconds
                            // in all, and each try adds into the same list.
                            for (int i = 0; i < 5 && nodes.isEmpty(); i++) {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                nodes.addAll(getConnectedNodes(apiClient[0]));
                            }
                        }
                        // Each send is awaited, so all messages finish before the client is
                        // disconnected.
                        for (String node : nodes) {
                            Wearable.MessageApi
                                    .sendMessage(apiClient[0], node, "/dl/" + intent.getStringExtra("line"), null)
                                    .await();
                        }
                        apiClient[0].disconnect();
                        // stops only once no later start is pending
                        stopSelf(startId);
                    }
                }).start();
            }

            @Override
            public void onConnectionSuspended(final int cause) {
            }
        }).addApi(Wearable.API).build();
        apiClient[0].connect();
        // START_STICKY means a killed service may be restarted with a null intent, which the first
        // check handles.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * Never returns null. If the call throws, the exception is printed and the list comes back
     * with whatever had been added, often empty.
     */
    private List<String> getConnectedNodes(final GoogleApiClient apiClient) {
        List<String> results = new LinkedList<String>();
        try {
            final NodeApi.GetConnectedNodesResult result =
                    Wearable.NodeApi.getConnectedNodes(apiClient).await();
            for (Node node : result.getNodes()) {
                results.add(node.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
}
