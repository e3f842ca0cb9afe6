package de.prinomex.delayedlock2.trial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by LockerService for the after-screen-off method: screen off starts the sleep timer
 * (action 3), screen on clears it (action 4).
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        byte action;
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            action = 3;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            action = 4;
        } else {
            return;
        }
        context.startService(new Intent(context, LockerService.class).putExtra("action", action));
    }
}
