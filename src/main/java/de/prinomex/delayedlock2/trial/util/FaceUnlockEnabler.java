/*
 * Activity with an empty layout that a window flag lets appear above the lock screen. It registers
 * for screen-on broadcasts in onCreate, finishes on the first one, and unregisters in onDestroy.
 */
package de.prinomex.delayedlock2.trial.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Empty activity shown over the lock screen, finishes as soon as the screen is turned on
 */
@SuppressWarnings("deprecation")
public class FaceUnlockEnabler extends Activity {

	/**
	 * ACTION_SCREEN_ON is delivered only to receivers registered in code, which is why this
	 * receiver is registered at runtime.
	 */
	private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			FaceUnlockEnabler.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would leak with the
		// finished activity.
		unregisterReceiver(screenOnReceiver);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(new LinearLayout(this));
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenOnReceiver, filter);
	}
}
