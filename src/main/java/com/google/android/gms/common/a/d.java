/*
 * Holds a long and an int, either the defaults 60000 and 10 or caller-supplied, plus a new
 * k<String, Long> per instance.
 */
package com.google.android.gms.common.a;

import android.support.a.f.k;

public class d {

    private final k<String, Long> c;

    private final long a;

    private final int b;

    public d() {
        a = 60000L;
        b = 10;
        c = new k<>(10);
    }

    public d(int b, long a) {
        this.a = a;
        this.b = b;
        this.c = new k<>();
    }
}
