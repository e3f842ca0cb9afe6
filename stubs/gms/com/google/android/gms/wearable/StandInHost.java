// Plain in-process stand-in for the Play services Wearable host (not rebuilt): the connected
// nodes (empty until a run or a peer event adds one) and the messages sent, for a run to read.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

public final class StandInHost {

    /** One sent message. */
    public static final class Sent implements MessageApi.SendMessageResult {
        public final String nodeId;
        public final String path;
        public final byte[] data;
        public final boolean delivered;

        Sent(String nodeId, String path, byte[] data, boolean delivered) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
            this.delivered = delivered;
        }
    }

    private static final List<Node> NODES = new ArrayList<Node>();
    private static final List<Sent> SENT = new ArrayList<Sent>();

    private StandInHost() {
    }

    public static void add(Node node) {
        synchronized (NODES) {
            remove(node.getId());
            NODES.add(node);
        }
    }

    public static void remove(String nodeId) {
        synchronized (NODES) {
            for (int i = NODES.size() - 1; i >= 0; i--) {
                if (NODES.get(i).getId().equals(nodeId)) {
                    NODES.remove(i);
                }
            }
        }
    }

    public static void clear() {
        synchronized (NODES) {
            NODES.clear();
        }
        synchronized (SENT) {
            SENT.clear();
        }
    }

    public static List<Node> nodes() {
        synchronized (NODES) {
            return new ArrayList<Node>(NODES);
        }
    }

    /** The messages sent so far, oldest first. */
    public static List<Sent> sent() {
        synchronized (SENT) {
            return new ArrayList<Sent>(SENT);
        }
    }

    static Sent send(String nodeId, String path, byte[] data) {
        boolean known = false;
        for (Node node : nodes()) {
            known |= node.getId().equals(nodeId);
        }
        Sent sent = new Sent(nodeId, path, data, known);
        synchronized (SENT) {
            SENT.add(sent);
        }
        return sent;
    }
}
