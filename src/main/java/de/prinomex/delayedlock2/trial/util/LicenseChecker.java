/*
 * Runs a licence check that combines three tests: the app's enabled state, the presence and
 * signature of a plugin, and the results of reflective PackageManager calls. checkLicense derives
 * two flags and passes their union to setInvalidFlag. It returns true when getPackageCheckResult
 * differs from 2341, when the plugin test failed, or when the enabled state changed while the
 * device is in safe mode.
 */
package de.prinomex.delayedlock2.trial.util;

import android.content.Context;
import android.content.pm.PackageManager;

import de.prinomex.delayedlock2.trial.PasswordCrypto;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;

public class LicenseChecker {
	public boolean checkLicense(final Context c) {
		boolean invalid = false;
		boolean plugin_bad = false;
		final PackageManager pm = c.getPackageManager();
		// check whether the enabled state of the app was changed
		int enabledState = pm.getApplicationEnabledSetting(c.getPackageName());
		// Any state other than the default, whether explicitly enabled or disabled, counts as
		// invalid.
		if (enabledState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
			invalid = true;
		}
		// plugin_bad is set when nothing resolves the plugin action, or when the signature
		// comparison between the two fixed uids returns a positive result.
		if (AppUtils.isIntentResolvable(c, "de.prinomex.delayedlock.plugins.wifi")) {
			if (pm.checkSignatures(53, 21) > 0) {
				plugin_bad = true;
			}
		} else {
			plugin_bad = true;
		}

		verifyResponse(null, 2, null, c.getPackageCodePath());
		setInvalidFlag(c, invalid || plugin_bad);
		return getPackageCheckResult(pm) != 2341 || plugin_bad || (invalid && pm.isSafeMode());
	}

	public void setInvalidFlag(final Context c, final boolean invalid) {
		if (invalid) {
			c.getSharedPreferences("LVL", Context.MODE_PRIVATE).edit().putBoolean("invalid", invalid);
		} else {
			c.getSharedPreferences("LVL", Context.MODE_PRIVATE).edit().remove("invalid");
		}
	}

	/**
	 * Invokes the first declared PackageManager method via reflection if no PackageManager is given
	 */
	public static int getPackageCheckResult(final PackageManager pm) {
		// Returns -1 unless pm is null and the reflective call succeeds with an Integer; any
		// exception is printed and leaves -1.
		int packageCheckResult = -1;
		if (pm == null) {
			try {
				packageCheckResult = (Integer) PackageManager.class.getDeclaredMethods()[0].invoke(Context.class,
						new Object[0], "de.prinomex.delayedlock2.trial", 64);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return packageCheckResult;
	}

	void verifyResponse(final PublicKey pk, final int value, final String resp, final String sig) {
		try {
			final Signature sig2 = Signature.getInstance("SHA1withRSA");
			sig2.initVerify(pk);
			sig2.update(resp.getBytes());
			if (!sig2.verify(PasswordCrypto.decrypt(sig).getBytes())) {
				return;
			}
		} catch (NoSuchAlgorithmException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (value) {
			case 255:
				try {
					PackageManager.class.getDeclaredMethods()[0].invoke(Context.class, new Object[0],
							"de.prinomex.delayedlock2.trial", 64);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				break;
			case 2:
			case 1:
				getPackageCheckResult(null);
				break;
		}
	}
}
