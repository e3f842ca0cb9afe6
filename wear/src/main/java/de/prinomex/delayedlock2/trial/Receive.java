package de.prinomex.delayedlock2.trial;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.as;
import android.support.v4.app.aw;
import android.support.v4.app.bk;
import android.util.Log;

import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.y;

public class Receive extends y {
    @Override
    public void a(o mEvent) {
        Log.d("DelayedLock", mEvent.a());
        super.a(mEvent);
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The phone sends "/dl/<line>": the line "hide" removes the notification, any other line
        // is used as the notification's title.
        final String line = mEvent.a().replaceFirst("^/dl/", "");
        if (!line.equals("hide")) {
            // Both actions target Send with only different extras. Their distinct request codes 1
            // and 2 keep the two PendingIntents from being merged.
            aw builder = new aw(this)
                    .a(line).a(R.drawable.icon)
                    .a(new bk().a(false).a(
                            new as(R.drawable.lock, "Lock",
                                    PendingIntent.getService(this, 1,
                                            new Intent(this, Send.class).putExtra("action", "lock"),
                                            0))).a(
                            new as(R.drawable.sound, "Ring",
                                    PendingIntent.getService(this, 2,
                                            new Intent(this, Send.class).putExtra("action", "ring"),
                                            0))).a(
                            BitmapFactory.decodeResource(getResources(), R.drawable.wear_bg))).a(true);
            // The fixed id 1 makes each new event replace the earlier notification, and lets
            // "hide" cancel it.
            notificationManager.notify(1, builder.b());
        } else {
            notificationManager.cancel(1);
        }
    }
}
