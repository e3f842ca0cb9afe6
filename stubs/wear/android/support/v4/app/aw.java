// Stand-in for the support library's NotificationCompat.Builder under its shrunk name: hands on to
// android.support.v4.app.NotificationCompat.Builder (support-compat 28.0.0).
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class aw extends NotificationCompat.Builder {

    public aw(Context context) {
        super(context);
    }

    /** setContentTitle */
    public aw a(CharSequence title) {
        setContentTitle(title);
        return this;
    }

    /** setSmallIcon */
    public aw a(int icon) {
        setSmallIcon(icon);
        return this;
    }

    /** extend */
    public aw a(bk extender) {
        extend(extender.extender);
        return this;
    }

    /** setOngoing: the line stays until the phone hides it. */
    public aw a(boolean ongoing) {
        setOngoing(ongoing);
        return this;
    }

    /** build */
    public Notification b() {
        return build();
    }
}
