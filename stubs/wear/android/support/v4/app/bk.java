// Stand-in for the support library's NotificationCompat.WearableExtender under its shrunk name:
// hands on to android.support.v4.app.NotificationCompat.WearableExtender (support-compat 28.0.0),
// which is final, so it is held rather than extended.
package android.support.v4.app;

import android.graphics.Bitmap;

public class bk {

    final NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();

    /** setContentIntentAvailableOffline */
    public bk a(boolean availableOffline) {
        extender.setContentIntentAvailableOffline(availableOffline);
        return this;
    }

    /** addAction */
    public bk a(as action) {
        extender.addAction(action);
        return this;
    }

    /** setBackground */
    public bk a(Bitmap background) {
        extender.setBackground(background);
        return this;
    }
}
