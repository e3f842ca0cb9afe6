// Stand-in for the support library's NotificationCompat.Action under its shrunk name: hands on to
// android.support.v4.app.NotificationCompat.Action (support-compat 28.0.0).
package android.support.v4.app;

import android.app.PendingIntent;

public class as extends NotificationCompat.Action {

    public as(int icon, CharSequence title, PendingIntent intent) {
        super(icon, title, intent);
    }
}
