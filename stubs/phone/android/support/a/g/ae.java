// Stand-in for the support library's ViewPager under its shrunk name: hands on to
// android.support.v4.view.ViewPager (viewpager 28.0.0).
package android.support.a.g;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ae extends ViewPager {

    public ae(Context context) {
        super(context);
    }

    public ae(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** setCurrentItem */
    public void a(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }
}
