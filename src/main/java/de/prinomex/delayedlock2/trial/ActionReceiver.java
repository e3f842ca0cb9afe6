/*
 * Turns five custom broadcast actions into a LockerService start request. Each action is coded as
 * a byte in the "action" extra, and some extras from the broadcast are copied across. Any other
 * action is ignored.
 */
package de.prinomex.delayedlock2.trial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, LockerService.class);
		if (intent.getAction().equals("de.prinomex.delayedlock.intent.action.ENABLELOCK")) {
			i.putExtra("action", (byte) 1);
		} else if (intent.getAction().equals("de.prinomex.delayedlock.intent.action.DISABLELOCK")) {
			i.putExtra("action", (byte) 0);
			if (intent.getExtras() != null) {
				// If the broadcast has extras but no "time" value, 0 is forwarded.
				i.putExtra("time", intent.getExtras().getInt("time", 0));
			}
		} else if (intent.getAction().equals("de.prinomex.delayedlock.intent.action.TOGGLELOCK")) {
			i.putExtra("action", (byte) 2);
		} else if (intent.getAction().equals("de.prinomex.delayedlock.intent.action.LOCKNOW")) {
			i.putExtra("action", (byte) 7);
		} else if (intent.getAction().equals("de.prinomex.delayedlock.intent.action.TOGGLEENABLED")) {
			i.putExtra("action", (byte) 9);
			// "new" is copied only when the broadcast carries that key; otherwise the service
			// intent has no "new" extra at all.
			if (intent.getExtras() != null && intent.getExtras().containsKey("new")) {
				i.putExtra("new", intent.getBooleanExtra("new", false));
			}
		} else {
			return;
		}
		if (intent.getExtras() != null) {
			// This runs for every recognised action; if extras exist but hold no "event" string,
			// null is forwarded.
			i.putExtra("event", intent.getExtras().getString("event"));
		}
		context.startService(i);
	}

}
