// Stand-in for the Wearable support library's GridViewPager (not served): shows all of the
// adapter's pages at once, each row of pages side by side in equal parts, rows one below the other.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class GridViewPager extends FrameLayout {

    public GridViewPager(Context context) {
        super(context);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(GridPagerAdapter adapter) {
        removeAllViews();
        final LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < adapter.getRowCount(); row++) {
            final LinearLayout pages = new LinearLayout(getContext());
            for (int column = 0; column < adapter.getColumnCount(row); column++) {
                adapter.instantiateItem(pages, row, column);
            }
            for (int i = 0; i < pages.getChildCount(); i++) {
                pages.getChildAt(i).setLayoutParams(
                        new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            rows.addView(pages, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
