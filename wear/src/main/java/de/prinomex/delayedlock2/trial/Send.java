/*
 * Started service that, on every start, builds and connects a new GoogleApiClient for the Wearable
 * API and passes the starting intent to SendCallbacks. getConnectedNodes blocks on the node query
 * and returns the connected node IDs.
 */
package de.prinomex.delayedlock2.trial;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.LinkedList;
import java.util.List;

public class Send extends Service {

    GoogleApiClient apiClient;

    final List<String> getConnectedNodes() {
        List<String> results = new LinkedList<String>();
        try {
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
            for (Node node : nodes.getNodes()) {
                results.add(node.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only used through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new SendCallbacks(this, intent))
                .addApi(Wearable.API).build();
        apiClient.connect();
        // START_STICKY lets the system restart a killed service with a null intent, which then
        // reaches SendCallbacks.
        return Service.START_STICKY;
    }
}
