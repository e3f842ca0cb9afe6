/*
 * Turns external power into a plugin hold on LockerService: connecting sends a disable request
 * (action 0) and disconnecting an enable request (action 1), both with the event
 * "external-power-plugin", so the locker stays off while the device is charging.
 */
package de.prinomex.delayedlock2.trial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            context.startService(new Intent(context, LockerService.class)
                    .putExtra("action", (byte) 0)
                    .putExtra("event", "external-power-plugin"));
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            context.startService(new Intent(context, LockerService.class)
                    .putExtra("action", (byte) 1)
                    .putExtra("event", "external-power-plugin"));
        }
    }
}
