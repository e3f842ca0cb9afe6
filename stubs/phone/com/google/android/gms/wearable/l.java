// Stand-in for Play services' Wearable Node (host service, not rebuilt).
package com.google.android.gms.wearable;

public class l {

    private final String id;
    private final boolean nearby;

    public l(String id, boolean nearby) {
        this.id = id;
        this.nearby = nearby;
    }

    /** getId */
    public String a() {
        return id;
    }

    /** isNearby */
    public boolean b() {
        return nearby;
    }
}
