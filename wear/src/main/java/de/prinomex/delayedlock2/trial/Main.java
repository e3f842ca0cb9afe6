package de.prinomex.delayedlock2.trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.GridPagerAdapter;

import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.wearable.p;
import com.google.android.gms.wearable.r;
import com.google.android.gms.wearable.u;

import java.util.LinkedList;
import java.util.List;

/**
 * The three arrays run in parallel, so index i of icons, labels and actions describes the same
 * action, and they must keep the same length and order.
 */
public class Main extends Activity {

    final static int[] icons = {R.drawable.lock, R.drawable.sound};
    final static String[] labels = {"Lock", "Ring"};
    final static String[] actions = {"lock", "ring"};

    n apiClient;
    Handler handler;

    private GridPagerAdapter pagerAdapter;

    /**
     * Any exception is printed and swallowed, so this never returns null. It returns an empty or
     * partial list of the ids added before the failure.
     */
    final List getConnectedNodes() {
        List<String> results = new LinkedList<String>();
        try {
            r nodes = (r) u.d.a(apiClient).a();
            for (p node : (List<p>) nodes.b()) {
                results.add(node.a());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
        // The client is built here but only started in onStart, so it exists before every onStart
        // call.
        apiClient = new o(this).a(new ConnectionCallbacks(this))
                .a(u.l).b();
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.b();
    }

    @Override
    protected void onStop() {
        // c() is called only when d() reports true, so stopping before the client has started
        // skips the call.
        if (null != apiClient && apiClient.d()) apiClient.c();
        super.onStop();
    }
}
