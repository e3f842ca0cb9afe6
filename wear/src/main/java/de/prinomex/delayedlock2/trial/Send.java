package de.prinomex.delayedlock2.trial;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.wearable.p;
import com.google.android.gms.wearable.r;
import com.google.android.gms.wearable.u;

import java.util.LinkedList;
import java.util.List;

public class Send extends Service {

    n apiClient;

    /**
     * Exceptions are printed and swallowed, so callers get an empty or partial list, never null.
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
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command builds and starts a new client and hands it this call's intent.
        apiClient = new o(this)
                .a(new SendCallbacks(this, intent))
                .a(u.l).b();
        apiClient.b();
        // With START_STICKY, the system may restart the service with a null intent, and that null
        // reaches SendCallbacks.
        return Service.START_STICKY;
    }
}
