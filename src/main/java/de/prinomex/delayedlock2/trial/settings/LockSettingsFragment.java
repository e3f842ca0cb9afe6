/*
 * Lets the user pick how the lockscreen is switched: a PIN or password set through the device
 * admin, the root method or the hide method. Each choice rewrites the method keys in Main.prefs so
 * that only one is left, then changed() starts LockerService with action 1 so the lock is enabled
 * the new way. Setting a password needs device admin rights first; without them the admin request
 * runs, and onActivityResult stores the password once it is granted. isSignatureValid compares the
 * app's signing certificate with a fixed hash.
 */
package de.prinomex.delayedlock2.trial.settings;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import de.prinomex.delayedlock2.trial.AdminReceiver;
import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.PasswordCrypto;
import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.util.AppUtils;
import de.prinomex.delayedlock2.trial.util.DialogHelper;

/**
 * Page 0: chooses the lock method that LockerService reads ("phash"/"pNum", "root" or "hide") and
 * leads on to the delay and more pages.
 */
public class LockSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Hash of the signing certificate that the app is released with.
     */
    private static final int EXPECTED_SIGNATURE = -2122519988;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lock, container, false);
        v.findViewById(R.id.setPassword).setOnClickListener(this);
        v.findViewById(R.id.rootMethod).setOnClickListener(this);
        v.findViewById(R.id.hiddenMethod).setOnClickListener(this);
        v.findViewById(R.id.toDelay).setOnClickListener(this);
        v.findViewById(R.id.toMore).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.setPassword:
                // resetPassword goes through the device admin, so the password can only be stored
                // while the admin is active.
                if (AdminReceiver.isAdminActive(getActivity())) {
                    storePassword();
                } else {
                    // the result comes back through Main.onActivityResult (request code 2)
                    Main.resultHandler = this;
                    getActivity().startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                            .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(getActivity(), AdminReceiver.class))
                            .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.adminAddText)), 2);
                }
                break;
            case R.id.rootMethod:
                changeMethod("root");
                break;
            case R.id.hiddenMethod:
                changeMethod("hide");
                break;
            case R.id.toDelay:
                ((Main) getActivity()).showSection(1);
                break;
            case R.id.toMore:
                ((Main) getActivity()).showSection(2);
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 2 matches the admin request above. If the user declines, nothing is stored
        // and the previous method stays.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            storePassword();
        }
    }

    private void storePassword() {
        // The field is read only here, after the admin step, so what the user typed in the
        // meantime is used.
        final String password = ((EditText) getView().findViewById(R.id.password)).getText().toString();
        final boolean numeric = ((CheckBox) getView().findViewById(R.id.numeric)).isChecked();
        // an empty PIN would never lock again: refused like one that the admin cannot set
        if (password.isEmpty() || !AdminReceiver.resetPassword(password, getActivity(), numeric)) {
            DialogHelper.showResourceMessage(getActivity(), R.string.password_not_set, R.string.error);
            return;
        }
        // encrypt uses the static key that reset loads, so reset has to run first.
        PasswordCrypto.reset(getActivity());
        // root and hide are removed in the same commit, so LockerService never sees two methods at
        // once.
        Main.prefs.edit().remove("root").remove("hide").putString("phash", PasswordCrypto.encrypt(password))
                .putBoolean("pNum", numeric).commit();
        changed();
    }

    private void changeMethod(final String key) {
        // All four method keys are cleared before the chosen one is set, e.g. "hide" after a
        // password leaves neither "phash" nor "pNum".
        Main.prefs.edit().remove("phash").remove("pNum").remove("root").remove("hide").putBoolean(key, true).commit();
        changed();
    }

    /**
     * Tells LockerService to enable the lock with the newly chosen method.
     */
    private void changed() {
        // Cleared before the start below, so LockerService does not go on with the method object
        // from before the change.
        LockerService.lockMethod = null;
        // The method keys are part of the backed-up preferences, so the backup is told they
        // changed.
        AppUtils.notifyBackupManager(getActivity());
        getActivity().startService(new Intent(getActivity(), LockerService.class).putExtra("action", (byte) 1)
                .putExtra("event", "preferenceChange: lock"));
    }

    /**
     * @return true if the app is signed with the expected certificate
     */
    @SuppressWarnings("deprecation")
    public static boolean isSignatureValid(final Context context) {
        try {
            // Only the first signature is compared.
            return context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].hashCode() == EXPECTED_SIGNATURE;
        } catch (Exception e) {
            // Any failure, such as a missing package or no signatures, counts as not valid.
            return false;
        }
    }
}
