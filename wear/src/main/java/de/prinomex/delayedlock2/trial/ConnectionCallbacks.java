package de.prinomex.delayedlock2.trial;

import android.os.Bundle;

import com.google.android.gms.common.api.n;

/**
 * The callbacks of Main's client. Main asks for the nodes only when a page is tapped, so there is
 * nothing to do on connect.
 */
public class ConnectionCallbacks implements n.b {

    private final Main main;

    public ConnectionCallbacks(Main main) {
        this.main = main;
    }

    @Override
    public void a(Bundle connectionHint) {
    }

    @Override
    public void a(int cause) {
    }
}
