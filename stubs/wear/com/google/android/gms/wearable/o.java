// Plain in-process stand-in for Play services' MessageEvent (a host service, not rebuilt).
package com.google.android.gms.wearable;

public class o {

    private final String path;

    public o(String path) {
        this.path = path;
    }

    /** getPath */
    public String a() {
        return path;
    }
}
