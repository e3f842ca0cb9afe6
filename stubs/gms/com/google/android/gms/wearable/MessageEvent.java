// Stand-in for Play services' Wearable MessageEvent (host service, not rebuilt).
package com.google.android.gms.wearable;

public class MessageEvent {

    private final String path;

    MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
