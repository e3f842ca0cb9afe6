package de.prinomex.delayedlock2.trial;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BadParcelableException;
import android.os.Build;

import de.prinomex.delayedlock2.trial.util.LicenseChecker;

import java.util.List;

public class AdminReceiver extends DeviceAdminReceiver {

	/**
	 * Called when the password has been changed
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onPasswordChanged(final Context context, final Intent intent) {
		if (Build.MANUFACTURER.toLowerCase().contains("samsung")
				&& ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
						.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
			// samsung devices without active encryption
			SharedPreferences settings = context.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);
			if (settings.getString("phash", null) != null && settings.getBoolean("pNum", false)) {
				// restore the stored password if the new one is alphabetic
				DevicePolicyManager dm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				ComponentName me = new ComponentName(context, AdminReceiver.class);
				dm.setPasswordQuality(me, DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
				boolean alphabetic = dm.isActivePasswordSufficient();
				dm.setPasswordQuality(me, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
				if (alphabetic) {
					PasswordCrypto.reset(context);
					resetPassword(PasswordCrypto.decrypt(settings.getString("phash", null)), context,
							settings.getBoolean("pNum", false));
				}
			}
		}
	}

	/**
	 * Called when the user requests to disable the device admin.
	 * 
	 * @param context
	 * @param intent
	 *          the intent as received by the system
	 */
	@Override
	public CharSequence onDisableRequested(final Context context, final Intent intent) {
		return "Warning: Without this permission, Delayed Lock might not work any more!";
	}

	/**
	 * Called when device admins are disabled.
	 * 
	 * @param context
	 * @param intent
	 *          the intent as received by the system
	 */
	@Override
	public void onDisabled(final Context context, final Intent intent) {
		context.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS).edit().remove("phash").commit();
	}

	/**
	 * Called when the user enters an invalid password. On samsung devices without active encryption and with a stored
	 * password, a reset warning is shown after three failed attempts. If a wipe count is set, the device is wiped once
	 * that many failed attempts are reached, and a warning is shown when three or fewer attempts remain.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	public void onPasswordFailed(final Context context, final Intent intent) {
		int failsForWipe = context.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS).getInt("wipe_count", 0);
		if (Build.MANUFACTURER.toLowerCase().contains("samsung")
				&& context.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS).getString("phash", null) != null
				&& ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
						.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE
				&& ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
						.getCurrentFailedPasswordAttempts() >= 3) {
				context.startActivity(new Intent(context, WipeWarning.class).putExtra("reset", true).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		if (failsForWipe > 0 && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP
				&& isAdminActive(context)) {
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			int toGo = failsForWipe - dpm.getCurrentFailedPasswordAttempts();
			if (toGo <= 0) {
				dpm.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
			} else if (toGo <= 3) {
				context.startActivity(new Intent(context, WipeWarning.class).putExtra("remaining",
						toGo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

	/**
	 * Locks the device
	 * 
	 * @param context
	 * @return true if the device was locked, false otherwise
	 */
	public static boolean lockDevice(Context context) {
		boolean ok = false;
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm.isAdminActive(new ComponentName(context, AdminReceiver.class))) {
			try {
				dpm.lockNow();
				ok = true;
			} catch (SecurityException se) {
				// not allowed
			}
		}
		return ok;
	}

	/**
	 * Checks if this app is a device admin
	 * 
	 * @param context
	 * @return true if DelayedLock is a device admin
	 */
	public static boolean isAdminActive(final Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(new ComponentName(context, AdminReceiver.class));
	}

	/**
	 * Removes this app as device admin
	 * 
	 * @param context
	 */
	public static void removeAdmin(final Context context) {
		if (isAdminActive(context)) {
			try {
				DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				manager.removeActiveAdmin(new ComponentName(context, AdminReceiver.class));
			} catch (SecurityException e) {
				try {
					new LicenseChecker().checkLicense(context);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Lists the packages of other device admins and the maximum time to lock
	 * 
	 * @param context
	 * @return the other admin packages and the maximum time to lock, empty if this app is no device admin
	 */
	public static String getActiveAdminsInfo(final Context context) {
		String s = "";
		if (isAdminActive(context)) {
			DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			List<ComponentName> admins = dpm.getActiveAdmins();
			if (admins != null) {
				for (ComponentName cn : admins) {
					if (!cn.getPackageName().equals(context.getPackageName())) {
						s += cn.getPackageName() + " ";
					}
				}
			}
			s += " max: " + dpm.getMaximumTimeToLock(null);
		}
		return s;
	}

	/**
	 * Checks for the presence of password-policies on this device
	 * 
	 * @param context
	 * @return true if any password-policy exists that might block enabling the lock
	 */
	public static boolean hasPasswordPolicy(final Context context) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return devicePolicyManager.getPasswordQuality(null) > 0 || devicePolicyManager.getPasswordMinimumLength(null) > 0;
	}

	/**
	 * Checks if the device handles password quality requirements correctly
	 * 
	 * @param context
	 * @return true if a problem with password quality was detected
	 */
	public static boolean checkPasswordQualitySupport(final Context context) {
		boolean hasProblem = false;
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		try {
			dpm.setPasswordQuality(new ComponentName(context, AdminReceiver.class),
					DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
			if (dpm.isActivePasswordSufficient()) {
				// a password of any quality is set, but it does not satisfy the numeric quality
				dpm.setPasswordQuality(new ComponentName(context, AdminReceiver.class),
						DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
				if (!dpm.isActivePasswordSufficient()) {
					hasProblem = true;
				}
			}
			dpm.setPasswordQuality(
					new ComponentName(context, AdminReceiver.class),
					DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
		} catch (SecurityException e) {// password quality is not supported by this device
			hasProblem = true;
		}
		return hasProblem;
	}

	/**
	 * Tries to set the given password
	 * 
	 * @param password
	 *          the password to set
	 * @param context
	 * @param numeric
	 *          if true the password should be numeric
	 * @return true when the password was set, false otherwise
	 */
	public static boolean resetPassword(String password, Context context, boolean numeric) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		boolean adminActive = devicePolicyManager.isAdminActive(new ComponentName(context,
				AdminReceiver.class));
		boolean requestSuccess = false;
		try {
			if (adminActive) {
				if (password != null) {
					if (!numeric || password.equals("") || password.matches("(\\d)+")) {// not numeric required, or empty or digits only
						requestSuccess = devicePolicyManager.resetPassword(password, 0);
					}
				}
			}
		} catch (SecurityException sec) {

		} catch (IllegalArgumentException iae) {

		} catch (BadParcelableException bpe) {
			removeAdmin(context);
			requestSuccess = false;
		}
		return requestSuccess;
	}

	/**
	 * Checks if the wipe data and watch login policies have been granted
	 * 
	 * @param context
	 * @return true if both policies have been granted, false otherwise
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean hasRequiredPolicies(Context context) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return devicePolicyManager.hasGrantedPolicy(new ComponentName(context, AdminReceiver.class),
				DeviceAdminInfo.USES_POLICY_WIPE_DATA)
				&& devicePolicyManager.hasGrantedPolicy(new ComponentName(context, AdminReceiver.class),
						DeviceAdminInfo.USES_POLICY_WATCH_LOGIN);
	}

	/**
	 * Checks if the device will wipe after X failed password attempts.
	 * 
	 * @param context
	 * @return how often one can enter a wrong password before a wipe occurs, 0 if no wipe is set
	 */
	public static int getMaxFailedAttemptsBeforeWipe(Context context) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return devicePolicyManager.getMaximumFailedPasswordsForWipe(null);
	}

	/**
	 * Tries to disable the wipe after failed password attempts.
	 * 
	 * @param context
	 * @return true, if disabling the wipe was successful
	 */
	public static boolean disableFailedPasswordWipe(Context context) {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		boolean disabled = false;
		try {
			devicePolicyManager.setMaximumFailedPasswordsForWipe(
					new ComponentName(context, AdminReceiver.class), 0);
			disabled = devicePolicyManager.getMaximumFailedPasswordsForWipe(null) <= 0;
		} catch (Exception e) {
		}
		return disabled;
	}

}
