// Plain in-process stand-in for the Play services host's Wearable network (a host service, not
// rebuilt): a run adds the connected nodes here and reads the messages sent to them.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

public final class Host {

    private static final List<p> nodes = new ArrayList<p>();
    private static final List<String[]> sent = new ArrayList<String[]>();

    private Host() {
    }

    public static synchronized void addNode(String id) {
        nodes.add(new p(id));
    }

    /** The messages sent so far, each as {node id, path}. */
    public static synchronized List<String[]> sentMessages() {
        return new ArrayList<String[]>(sent);
    }

    public static synchronized void reset() {
        nodes.clear();
        sent.clear();
    }

    static synchronized List<p> nodes() {
        return new ArrayList<p>(nodes);
    }

    static synchronized void send(String node, String path) {
        sent.add(new String[]{node, path});
    }
}
