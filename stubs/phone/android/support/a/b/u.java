// Stand-in for the support library's FragmentPagerAdapter under its shrunk name: hands on to
// android.support.v4.app.FragmentPagerAdapter (support-fragment 28.0.0).
package android.support.a.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class u extends FragmentPagerAdapter {

    public u(q fm) {
        super(fm.manager);
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    /** getItem */
    public abstract l a(int position);

    @Override
    public int getCount() {
        return b();
    }

    /** getCount */
    public abstract int b();
}
