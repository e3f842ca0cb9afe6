package de.prinomex.delayedlock2.trial.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.prinomex.delayedlock2.trial.settings.Main;

/**
 * Broadcast receiver that opens the settings when the broadcast concerns the key package
 * 
 */
public class KeyRemoved extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// getData() is null for a broadcast without a data URI. The catch absorbs that and any
		// failure to start the activity.
		try {
			// For a package: URI the scheme-specific part is the package name.
			if ("de.prinomex.delayedlock2".equals(intent.getData().getEncodedSchemeSpecificPart())) {
				// NEW_TASK is needed when starting an activity from a receiver context.
				context.startActivity(new Intent(context, Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
