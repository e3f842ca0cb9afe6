// Stand-in for Play services' Wearable MessageEvent (host service, not rebuilt).
package com.google.android.gms.wearable;

public class k {

    private final String path;

    public k(String path) {
        this.path = path;
    }

    /** getPath */
    public String a() {
        return path;
    }
}
