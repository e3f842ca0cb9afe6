// Stand-in for the support library's FragmentActivity under its shrunk name: hands on to
// android.support.v4.app.FragmentActivity (support-fragment 28.0.0).
package android.support.a.b;

import android.support.v4.app.FragmentActivity;

public class m extends FragmentActivity {

    /** getSupportFragmentManager */
    public q e() {
        return new q(getSupportFragmentManager());
    }
}
