// Stand-in for the Wearable support library's GridPagerAdapter under its shrunk name (not served):
// the pages of a GridViewPager, in rows of columns.
package android.support.wearable.view;

import android.view.ViewGroup;

public abstract class l {

    /** getRowCount */
    public abstract int a();

    /** getColumnCount */
    public abstract int a(int row);

    /** instantiateItem: adds the page's view to the container and returns it. */
    public abstract Object a(ViewGroup container, int row, int column);
}
