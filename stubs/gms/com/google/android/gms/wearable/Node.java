// Stand-in for Play services' Wearable Node (host service, not rebuilt).
package com.google.android.gms.wearable;

public class Node {

    private final String id;
    private final boolean nearby;

    public Node(String id, boolean nearby) {
        this.id = id;
        this.nearby = nearby;
    }

    public String getId() {
        return id;
    }

    public boolean isNearby() {
        return nearby;
    }
}
