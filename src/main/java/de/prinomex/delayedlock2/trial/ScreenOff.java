/*
 * Turns the screen off for LockerService when the device admin could not lock it. With "root", or
 * "phash" and an active device admin, it locks through AdminReceiver and finishes at once.
 * Otherwise it drops the system screen-off timeout to 100 ms, saves the old value under
 * "userTimeOut", swallows every key press, and finishes on the next screen-off broadcast or when
 * paused. onDestroy puts the old timeout back and unregisters the receiver.
 */
package de.prinomex.delayedlock2.trial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

/**
 * Activity which turns off the screen
 * 
 */
public class ScreenOff extends Activity {

	private static BroadcastReceiver screenOffReceiver;
	private static int originalTimeout = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences prefs = getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);
		if (prefs.contains("root")
				|| (prefs.contains("phash") && AdminReceiver.isAdminActive(this))) {
			AdminReceiver.lockDevice(this);
			finish();
		} else {
			screenOffReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, final Intent intent) {
					finish();
				}

			};
			registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			// 15,000 ms is used when the setting cannot be read; writing the timeout needs
			// permission to change system settings.
			originalTimeout =
					Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 100);
			prefs.edit().putInt("userTimeOut", originalTimeout).commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Zero means there is nothing to restore, as on the admin path, where the timeout was
		// never changed.
		if (originalTimeout > 0) {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
					originalTimeout);
			originalTimeout = 0; // restored: later changes are the user's
		}
		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// block all keys
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// close the activity as soon as it is no longer in the foreground
		finish();
	}
}
