package de.prinomex.delayedlock2.trial;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The callbacks of Main's client. Main asks for the nodes only when a page is tapped, so there is
 * nothing to do on connect.
 */
public class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    private final Main main;

    public ConnectionCallbacks(Main main) {
        this.main = main;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }
}
