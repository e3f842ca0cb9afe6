// Stand-in for the support library's FragmentManager under its shrunk name: wraps
// android.support.v4.app.FragmentManager (support-fragment 28.0.0).
package android.support.a.b;

import android.support.v4.app.FragmentManager;

public class q {

    final FragmentManager manager;

    q(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public w a() {
        return new w(manager.beginTransaction());
    }
}
