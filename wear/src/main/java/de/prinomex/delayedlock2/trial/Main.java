/*
 * Runs the watch screen: onCreate lays out a GridViewPager fed by an ActionPagerAdapter and builds
 * a GoogleApiClient for the Wearable API. onStart connects that client and onStop disconnects it,
 * so it is only live while the activity is visible. getConnectedNodes asks the client for the IDs
 * of the connected nodes.
 */
package de.prinomex.delayedlock2.trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.GridPagerAdapter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.LinkedList;
import java.util.List;

public class Main extends Activity {

    /**
     * Each of the three arrays has two entries in matching order: first the lock drawable with
     * "Lock" and "lock", then the sound drawable with "Ring" and "ring".
     */
    final static int[] icons = {R.drawable.lock, R.drawable.sound};
    final static String[] labels = {"Lock", "Ring"};
    final static String[] actions = {"lock", "ring"};

    GoogleApiClient apiClient;
    Handler handler;

    private GridPagerAdapter pagerAdapter;

    final List<String> getConnectedNodes() {
        List<String> results = new LinkedList<String>();
        try {
            // await() blocks until the node query finishes, so this must run off the main thread;
            // any exception is printed, and the IDs gathered so far, often none, are returned.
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
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity closes on any returned result, whatever its request or result code.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pagerAdapter = new ActionPagerAdapter(this);
        final GridViewPager pager = (GridViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        handler = new Handler();
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(new ConnectionCallbacks(this))
                .addApi(Wearable.API).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        // disconnect() is called only when isConnected() reports true, so stopping before the
        // client has started skips the call.
        if (null != apiClient && apiClient.isConnected()) apiClient.disconnect();
        super.onStop();
    }
}
