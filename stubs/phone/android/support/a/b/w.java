// Stand-in for the support library's FragmentTransaction under its shrunk name: wraps
// android.support.v4.app.FragmentTransaction (support-fragment 28.0.0).
package android.support.a.b;

import android.support.v4.app.FragmentTransaction;

public class w {

    private final FragmentTransaction transaction;

    w(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public w a(int containerViewId, l fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** commit */
    public int b() {
        return transaction.commit();
    }
}
