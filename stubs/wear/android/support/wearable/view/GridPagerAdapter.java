// Stand-in for the Wearable support library's GridPagerAdapter (not served): the pages of a
// GridViewPager, in rows of columns.
package android.support.wearable.view;

import android.view.ViewGroup;

public abstract class GridPagerAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Adds the page's view to the container and returns it. */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);
}
