/*
 * Shows the advanced settings from R.xml.preferences and copies chosen options into the shared
 * "DelayedLock" file held in the static sharedPrefs. onCreate attaches this activity as click or
 * change listener per key, some only on certain Android versions, and syncs the usbdebug and wipe
 * checkboxes with stored state and the device admin. onPreferenceClick opens outside pages or a
 * notification options dialog. onPreferenceChange branches on the key: it may show dialogs, write
 * the system lock settings database when rooted, or start LockerService or WearSend, and it
 * returns false to reject a change. Paths that run to the end of onPreferenceChange notify the
 * backup manager.
 */
package de.prinomex.delayedlock2.trial.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import de.prinomex.delayedlock2.trial.AdminReceiver;
import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.plugin.wear.WearSend;
import de.prinomex.delayedlock2.trial.root.LockSettingsDb;
import de.prinomex.delayedlock2.trial.util.AppUtils;
import de.prinomex.delayedlock2.trial.util.DialogHelper;

import java.io.File;

public class Preferences extends PreferenceActivity implements
        OnPreferenceChangeListener, OnPreferenceClickListener {

    /**
     * Static and replaced by each onCreate; dialog listeners created later read and edit it after
     * onCreate has returned.
     */
    private static SharedPreferences sharedPrefs;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference tree must exist before the findPreference calls below.
        addPreferencesFromResource(R.xml.preferences);
        // Same file and mode as the settings home screen, so both see one set of values.
        sharedPrefs = getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);

        findPreference("reportAProblem").setOnPreferenceClickListener(this);
        findPreference("moreapps").setOnPreferenceClickListener(this);
        // These listeners save the options to the "DelayedLock" preferences that the service reads,
        // on every version.
        {
            // Before Jelly Bean, showNotification is a plain toggle stored by onPreferenceChange.
            // From Jelly Bean on, a click opens the three-option dialog in onPreferenceClick, and
            // no change listener is set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                findPreference("showNotification").setOnPreferenceChangeListener(this);
            } else {
                findPreference("showNotification").setOnPreferenceClickListener(this);
            }

            // The Wear key gets its listener only from JELLY_BEAN_MR2 on; below that its changes
            // are not copied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                findPreference("notification_wear").setOnPreferenceChangeListener(this);
            }
            findPreference("vibrateOnEnable").setOnPreferenceChangeListener(this);
            findPreference("keep_running").setOnPreferenceChangeListener(this);
            // disableswipe gets its listener only below Lollipop, so the locksettings.db write in
            // onPreferenceChange can only happen there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                findPreference("disableswipe").setOnPreferenceChangeListener(this);
            }
            findPreference("manualonce").setOnPreferenceChangeListener(this);

            // The null check covers an XML without this key. The checked state is whether
            // disable_usb exists, not that key's value, matching onPreferenceChange, which puts
            // true or removes the key.
            CheckBoxPreference usbdeb = (CheckBoxPreference) findPreference("usbdebug");
            if (null != usbdeb) {
                usbdeb.setChecked(sharedPrefs.contains("disable_usb"));
                usbdeb.setOnPreferenceChangeListener(this);
            }
        }
        findPreference("protectPrefs").setOnPreferenceChangeListener(this);
        findPreference("airplane").setOnPreferenceChangeListener(this);

        // On API 21 exactly, the wipe preference is left as inflated, with no listener and no
        // synced state.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            CheckBoxPreference wipePreference = (CheckBoxPreference) findPreference("wipe");
            int count = sharedPrefs.getInt("wipe_count", 0);
            // A limit already set by another device admin takes precedence over this app's own
            // count.
            int otherWipe = AdminReceiver.getMaxFailedAttemptsBeforeWipe(this);
            // Checked when the own count is above 0 and this app's admin is active, or when
            // another admin sets a limit. Example: count 5 with the admin inactive and no other
            // limit leaves it unchecked.
            wipePreference.setChecked((count > 0 && AdminReceiver.isAdminActive(this)) || otherWipe > 0);
            // With a foreign limit, the summary shows that number, the preference cannot be
            // changed, and any stored own count is deleted.
            if (otherWipe > 0) {
                wipePreference.setSummary(getString(R.string.wipe_other_da, otherWipe));
                wipePreference.setEnabled(false);
                if (count > 0) sharedPrefs.edit().remove("wipe_count").commit();
            } else {
                // The summary shows the own count, or "..." when it is 0 or unset; only in this
                // branch is the change listener attached.
                wipePreference.setSummary(getString(R.string.wipe,
                        count > 0 ? String.valueOf(count) : "..."));
                wipePreference.setOnPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("reportAProblem")) {
            // The full debug info (true) goes to logcat only, and the shorter variant is sent.
            // Longer text is cut to its first 1940 characters, so 2500 characters become 1940,
            // keeping the query URL bounded.
            Log.d("DelayedLock", AppUtils.buildDebugInfo(this, true));
            String debug = AppUtils.buildDebugInfo(this, false);
            if (debug.length() > 1940) debug = debug.substring(0, 1940);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://developer.example/contact.php?app=dl&sys=" + debug))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
        } else if (preference.getKey().equals("moreapps")) {
            // Same pattern as the rating row on the home screen: market link first, web page when
            // no store app handles it.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://search?q=pub:ExampleDeveloper"))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
            } catch (ActivityNotFoundException anf) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
            }
        } else if (preference.getKey().equals("showNotification")) {
            // Three checkboxes: the notification itself, its buttons and its icon.
            final Dialog d = new Dialog(this);
            d.setContentView(R.layout.notificationconfig);
            d.setTitle(R.string.notification);
            final CheckBox notification = (CheckBox) d.findViewById(R.id.shownotification);
            final CheckBox buttons = (CheckBox) d.findViewById(R.id.showbuttons);
            final CheckBox icon = (CheckBox) d.findViewById(R.id.showicon);

            // The main checkbox cannot be toggled on API 21 exactly or while the hide key exists;
            // its value is still loaded and saved on dismiss.
            final boolean oldEnabledState = Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && !sharedPrefs.contains("hide");
            notification.setEnabled(oldEnabledState);
            notification.setChecked(sharedPrefs.getBoolean("showNotification", true));
            // Buttons and icon follow the main checkbox while the dialog is open.
            notification.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttons.setEnabled(isChecked);
                    icon.setEnabled(isChecked);
                }
            });
            // The listener was attached after setChecked, so it never saw the initial value; this
            // sets the sub-options' starting state. Example: with showNotification stored false,
            // both start disabled.
            if (!notification.isChecked()) {
                buttons.setEnabled(false);
                icon.setEnabled(false);
            }

            // Both default to true when never saved.
            buttons.setChecked(sharedPrefs.getBoolean("showNotificationButtons", true));
            icon.setChecked(sharedPrefs.getBoolean("showNotificationIcon", true));
            // The save button only dismisses; the dismiss listener does the saving.
            d.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            // Values are saved on any dismissal, including a cancel by back, not only through the
            // save button; then the service is told about the change.
            d.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sharedPrefs.edit()
                            .putBoolean("showNotificationButtons", buttons.isChecked())
                            .putBoolean("showNotification", notification.isChecked())
                            .putBoolean("showNotificationIcon", icon.isChecked())
                            .commit();
                    // LockerService gets action byte 1 with an event label naming the change; the
                    // usbdebug branch sends the same pair.
                    startService(new Intent(Preferences.this, LockerService.class).putExtra("action", (byte) 1)
                            .putExtra("event", "preferenceChange: notification"));
                }
            });
            d.show();
        }
        // Every click, for any key, counts as handled.
        return true;
    }

    @SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // One editor per change; the dialog callbacks below capture it and commit later, after
        // this method has returned.
        final Editor editor = sharedPrefs.edit();
        if (preference.getKey().equals("notification_wear")) {
            // WearSend gets hide when the option is turned off, otherwise the text line to show.
            // The value is stored in both cases, and the method goes on to the backup notice and
            // returns true.
            if (!(Boolean) newValue) {
                startService(new Intent(this, WearSend.class).putExtra("line", "hide"));
            } else {
                startService(new Intent(this, WearSend.class).putExtra("line",
                        "Delayed Lock\n< Swipe left <"));
            }
            editor.putBoolean("notification_wear", (Boolean) newValue).commit();
        } else if (preference.getKey().equals("usbdebug")) {
            try {
                // Enabling needs either this app installed as a system app or the helper service.
                // startService returns null when no such service exists, and it is only tried when
                // the system flag is absent. FLAG_SYSTEM is the value 1, so comparing with 1 tests
                // it.
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), 0);
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 ||
                    startService(new Intent().setComponent(
                        new ComponentName("de.prinomex.systemhelper", "de.prinomex.systemhelper.CommandService"))) != null) {
                    // On means the key exists with true, and off removes it, which is what
                    // onCreate checks with contains.
                    if ((Boolean) newValue) editor.putBoolean("disable_usb", true).commit();
                    else editor.remove("disable_usb").commit();
                    startService(new Intent(this, LockerService.class).putExtra("action", (byte) 1)
                            .putExtra("event", "preferenceChange: usbdebugging"));
                    // This path returns before the backup notice at the end of the method.
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            } catch (SecurityException se) {
                // A SecurityException from starting the helper shows an error and rejects the
                // change; a missing own package falls through to the helper-required dialog.
                DialogHelper.showNotification(this, getString(R.string.error),
                        "Try uninstall & reinstall the RootHelper app");
                return false;
            }
            // Reached when neither condition holds; the dialog explains the need, and the change
            // is rejected, leaving the box as it was.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("This feature requires a root helper app to be "
                    + "installed. See www.devsystems.example/dl-root.php for " +
                    "more information").setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
            return false;
        } else if (preference.getKey().equals("disableswipe")) {
            // Writing the lockscreen flag needs the root key to exist; without it, the change is
            // rejected with an explanation.
            if (sharedPrefs.contains("root")) {
                // Permissions are widened only when the file is not writable, but the finally
                // block restores them after success and failure alike.
                if (!new File("/data/system/locksettings.db").canWrite()) {
                    LockSettingsDb.makeWritable();
                }
                SQLiteDatabase locksettings = null;
                try {
                    locksettings = SQLiteDatabase.openDatabase(
                            "/data/system/locksettings.db",
                            null, SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
                    ContentValues cv = new ContentValues();
                    // The lockscreen.disabled row gets 1 for true and 0 for false, inside one
                    // transaction.
                    cv.put("value", (Boolean) newValue ? 1 : 0);
                    locksettings.beginTransaction();
                    locksettings.update("locksettings", cv, "name = ?",
                            new String[]{"lockscreen.disabled"});
                    // Marking success before endTransaction is what commits the update; without
                    // it, endTransaction rolls the change back.
                    locksettings.setTransactionSuccessful();
                    locksettings.endTransaction();
                    locksettings.close();
                } catch (Exception e) {
                    // Any failure ends the transaction, closes the database and rejects the change,
                    // so the checkbox never shows a value that was not written.
                    if (locksettings != null && locksettings.inTransaction()) locksettings.endTransaction();
                    if (locksettings != null) locksettings.close();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Could not change necessary setting: " +
                            e.getMessage() + "\nTry manually disabling the " +
                            "swipe lockscreen in the Android security settings" +
                            " once Delayed Lock has disabled your pattern lockscreen.")
                            .setNeutralButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                    builder.create().show();
                    return false;
                } finally {
                    LockSettingsDb.restorePermissions();
                }
                // Returns before the backup notice, like the usbdebug branch.
                return true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final String message = getString(R.string.you_re_not_using_the_pattern_lockscreen_);
                // When the phash key exists, the disable_swipe_while_pin note is appended to the
                // message.
                builder.setMessage(sharedPrefs.contains("phash") ?
                        message + "\n" + getString(R.string.disable_swipe_while_pin) : message)
                        .setNeutralButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                builder.create().show();
                return false;
            }
        } else if (preference.getKey().equals("wipe")) {
            // Turning the wipe on without an active admin only explains the needed permissions,
            // and OK opens the system screen for adding the admin. Returning false keeps the box
            // unchecked, so it has to be ticked again once admin is granted.
            if (!AdminReceiver.isAdminActive(this) && (Boolean) newValue) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Delayed Lock requires the following device admin permissions:\n" +
                        "> force-lock: required to immediately lock the device, for example when" +
                        " receiving the lock-command via text message\n" +
                        "> reset-password: required to enable/disable the lockscreen password\n" +
                        "> watch-login: required to count the number of failed unlock attemps for" +
                        " the wipe-feature\n" +
                        "> wipe-data: required to wipe the device (if that feature is enabled) " +
                        "after the set number of failed unlock attemps\n" +
                        "> limit-password: required for the app to determine if a pattern or a " +
                        "PIN/password lockscreen is used");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Launch the activity to have the user enable our admin.
                        Intent intent = new Intent(
                                DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(
                                Preferences.this, AdminReceiver.class));
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(
                                R.string.adminAddText));
                        startActivity(intent);
                    }
                });
                builder.create().show();
                return false;
            }
            if ((Boolean) newValue) {
                // From Honeycomb on, the admin must also hold the required policies; otherwise an
                // error is shown and the change rejected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && !AdminReceiver.hasRequiredPolicies(this)) {
                    DialogHelper.showResourceMessage(this,
                            R.string.attempts_wipe_failed, R.string.error);
                    return false;
                }
                // This branch returns true at the end, so the box is checked at once, and the
                // callbacks below uncheck it if no count is saved. CheckBoxPreference.setChecked
                // does not call the change listener, so unchecking does not run this method again.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                final EditText input = new EditText(this);
                // The count starts at 5, and the keyboard is numeric.
                input.setText(String.valueOf(5));
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setView(input);
                alert.setMessage(R.string.attempts_before_wipe);
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The count is stored, and the summary updated, only when OK is pressed. An
                        // empty field or a number past int stores nothing and unchecks, as cancel.
                        try {
                            // Example: entering 3 stores wipe_count 3 and shows 3 in the summary.
                            // Entering 0 stores 0, which onCreate later reads as off.
                            editor.putInt("wipe_count", Integer.valueOf(input.getText().toString())).commit();
                            preference.setSummary(getString(R.string.wipe,
                                    Integer.valueOf(input.getText().toString())));
                        } catch (NumberFormatException e) {
                            ((CheckBoxPreference) preference).setChecked(false);
                        }
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        ((CheckBoxPreference) preference).setChecked(false);
                    }
                });
                // Back or a touch outside cancels the dialog, which also leaves the box unchecked.
                alert.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((CheckBoxPreference) preference).setChecked(false);
                    }
                });
                alert.create().show();
            } else {
                // Turning off stores 0 and asks the admin to drop its failed-password wipe. When
                // that returns true the summary shows "...", otherwise it shows the limit the
                // admin still reports.
                editor.putInt("wipe_count", 0).commit();
                if (AdminReceiver.disableFailedPasswordWipe(this)) {
                    preference.setSummary(getString(R.string.wipe, "..."));
                } else {
                    preference.setSummary(getString(R.string.wipe,
                            AdminReceiver.getMaxFailedAttemptsBeforeWipe(this)));
                }
            }
        } else if (preference.getKey().equals("showNotification") || //
                preference.getKey().equals("vibrateOnEnable") || //
                preference.getKey().equals("protectPrefs") || //
                preference.getKey().equals("airplane") || //
                preference.getKey().equals("keep_running") || //
                preference.getKey().equals("nextAlarm") || //
                preference.getKey().equals("showNotification") || //
                preference.getKey().equals("manualonce")) {
            // These keys are copied as booleans under the same name in the shared file, and
            // vibrateOnEnable and manualonce then show a dialog. The method returns true while any
            // such dialog is still open.
            editor.putBoolean(preference.getKey(), (Boolean) newValue).commit();
            if (preference.getKey().equals("vibrateOnEnable")) {
                if ((Boolean) newValue) {
                    // Only turning vibration on opens the duration picker; turning it off keeps
                    // the stored duration.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LinearLayout ll = new LinearLayout(this);
                    final TextView tv = new TextView(this);
                    final SeekBar sb = new SeekBar(this);
                    // The range is 0 to 5000 ms, and the start value is the saved duration, or
                    // 1000 when none is saved.
                    sb.setMax(5000);
                    sb.setProgress(sharedPrefs.getInt("vibration_duration", 1000));
                    // setProgress ran before the listener was attached, so the label is set once
                    // by hand.
                    tv.setText(sb.getProgress() + " ms");
                    tv.setPadding(10, 5, 5, 5);
                    sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        // vibrate once with the selected duration as a preview
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(
                                    seekBar.getProgress());
                        }
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
                        }
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            tv.setText(progress + " ms");
                        }
                    });
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.addView(tv);
                    ll.addView(sb);
                    builder.setView(ll);
                    builder.setMessage("Vibration duration:").setPositiveButton(
                            android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The duration is saved only on OK; leaving the dialog any
                                    // other way keeps the old value while vibrateOnEnable stays
                                    // on.
                                    editor.putInt("vibration_duration", sb.getProgress());
                                    editor.commit();
                                    AppUtils.notifyBackupManager(Preferences.this);
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            } else if (preference.getKey().equals("manualonce")) {
                // The warning appears only when the option is turned off; the new value is already
                // committed, and OK just closes it.
                if (!(Boolean) newValue) {
                    new AlertDialog.Builder(this).setTitle("WARNING").setMessage("Getting your device" +
                            " near your saved WiFi networks, Bluetooth devices or locations or even just " +
                            "connecting it to a power source (depending on your settings) will disable " +
                            "the lockscreen - even if your device is locked!\nIt's recommended not to " +
                            "disable this option!\nThis option is also still in experimental stage, if " +
                            "you have any issue with the app try enabling this option again.")
                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                }
            }
        }
        // Every branch that reaches here tells the backup manager; the usbdebug and disableswipe
        // branches return earlier and skip it.
        AppUtils.notifyBackupManager(this);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs requested by id through the deprecated showDialog mechanism are built by
        // DialogHelper.
        return DialogHelper.createDialog(id, this);
    }
}
