// Plain in-process stand-in for Play services' Node (a host service, not rebuilt).
package com.google.android.gms.wearable;

public class p {

    private final String id;

    public p(String id) {
        this.id = id;
    }

    /** getId */
    public String a() {
        return id;
    }
}
