/*
 * Builds the delay settings screen. One checkbox turns delayed locking on or off, a radio group
 * picks the measurement method, and a number plus a unit spinner set the duration. A second
 * checkbox enables or disables the PowerReceiver component, and a row of views opens sections or
 * plugin screens. State lives in Main.prefs: "measureMethod" is absent when the delay is off, 0
 * for unlock and 1 for sleep, and "timeList" holds seconds. Each change commits the preference,
 * notifies the backup manager and starts LockerService with action byte 1 and an event string
 * naming the change.
 */
package de.prinomex.delayedlock2.trial.settings;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.PowerReceiver;
import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.util.AppUtils;

public class DelayFragment extends Fragment implements View.OnClickListener {

	/**
	 * Seconds per unit, indexed by the unit spinner position: 0 gives seconds (×1), 1 gives
	 * minutes (×60), 2 gives hours (×3600).
	 */
	private final static int[] TIME_MULTIPLIERS = new int[] { 1, 60, 3600 };

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.delay, container, false);

		// -1 means the key is missing, which is how the disabled state is stored.
		final int method = Main.prefs.getInt("measureMethod", -1);

		final CheckBox delayCheckBox = (CheckBox) v.findViewById(R.id.delaycheckbox);

		View delay = v.findViewById(R.id.timelayout);
		// Tapping the whole row toggles the checkbox, which then runs its change listener below.
		delay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				delayCheckBox.setChecked(!delayCheckBox.isChecked());
			}
		});

		final RadioGroup methodGroup = (RadioGroup) v.findViewById(R.id.method);
		final Spinner unitSpinner = (Spinner) v.findViewById(R.id.unit);
		final EditText timeEdit = (EditText) v.findViewById(R.id.time);

		if (method >= 0) {
			// Stored 0 selects unlock and any other non-negative value selects sleep. The group
			// listener is attached later, so this check writes nothing.
			methodGroup.check(method == 0 ? R.id.unlock : R.id.sleep);
		}
		// Besides enabling the controls, this rewrites or removes "measureMethod" from the checked
		// button without notifying the service.
		setControlsEnabled(method >= 0, methodGroup, unitSpinner, timeEdit);
		// The checkbox listener is not attached yet, so restoring the state here triggers no
		// callbacks.
		delayCheckBox.setChecked(method >= 0);
		delayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				setControlsEnabled(isChecked, methodGroup, unitSpinner, timeEdit);
				// Enabling with no method chosen stores 1 in setControlsEnabled, then this check
				// fires the group listener, which stores 0. Otherwise setControlsEnabled removed or
				// restored the method, and the service and the backup manager are told here.
				if (isChecked && methodGroup.getCheckedRadioButtonId() == -1) {
					methodGroup.check(R.id.unlock);
				} else {
					AppUtils.notifyBackupManager(getActivity());
					getActivity().startService(new Intent(getActivity(), LockerService.class).putExtra("action", (byte) 1)
							.putExtra("event", "preferenceChange: method"));
				}
			}
		});

		methodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
				// A checked id other than unlock or sleep, such as -1 after clearing, leaves the
				// stored value as is but still commits and notifies.
				SharedPreferences.Editor e = Main.prefs.edit();
				if (checkedId == R.id.unlock) {
					e.putInt("measureMethod", 0);
				} else if (checkedId == R.id.sleep) {
					e.putInt("measureMethod", 1);
				}
				e.commit();
				AppUtils.notifyBackupManager(getActivity());
				getActivity().startService(
						new Intent(getActivity(), LockerService.class).putExtra("action", (byte) 1).putExtra(
								"event", "preferenceChange: method"));
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.units,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(adapter);
		unitSpinner.setSelection(0); // default is seconds
		// A missing "timeList" falls back to 600 seconds in both reads.
		timeEdit.setText(Integer.valueOf(Main.prefs.getInt("timeList", 600)).toString());
		int timeInS = Main.prefs.getInt("timeList", 600);
		// Picks the largest unit that divides the stored seconds evenly. For 5400, 5400 % 3600 =
		// 1800, so hours is skipped, and 5400 / 60 = 90 shows "90" minutes; 600 shows "10"
		// minutes. Index 0 (×1) always divides, so one unit is always selected.
		for (int i = 2; i >= 0; --i) {
			if (timeInS % TIME_MULTIPLIERS[i] == 0) {
				unitSpinner.setSelection(i);
				timeEdit.setText(String.valueOf(timeInS / TIME_MULTIPLIERS[i]));
				break;
			}
		}
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				try {
					// Converts the current text with the newly selected unit, so "5" switched to
					// hours stores 18000. Empty or unparsable text throws NumberFormatException
					// into the catch below.
					int timeInS = Integer.parseInt(timeEdit.getText().toString()) * TIME_MULTIPLIERS[position];
					// Zero or negative values share the invalid-number path with unparsable text.
					if (timeInS <= 0)
						throw new NumberFormatException("time is <= 0");
					// The first selection callback after layout recomputes the stored value, so
					// this check keeps it from causing a write.
					if (Main.prefs.getInt("timeList", 600) != timeInS) { // only update if it is a different value
						SharedPreferences.Editor edit = Main.prefs.edit();
						edit.putInt("timeList", timeInS);
						edit.commit();
						AppUtils.notifyBackupManager(getActivity());
						Intent i = new Intent(getActivity(), LockerService.class).putExtra("action", (byte) 1)
								.putExtra("event", "preferenceChange: unit " + timeInS);
						getActivity().startService(i);
						if (Main.prefs.getBoolean("sense", false)) {
							// When the "sense" flag is set, the same seconds are also written to
							// the system setting "inactivity_time".
							Settings.System.putInt(getActivity().getContentResolver(), "inactivity_time", timeInS);
						}
					}
				} catch (NumberFormatException e) {
					// An empty field is treated as input in progress and gets no toast.
					if (timeEdit.getText().toString().length() > 0)
						Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});
		timeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				try {
					SharedPreferences.Editor edit = Main.prefs.edit();
					// Uses the spinner's current position, so typing "2" with minutes selected
					// stores 120.
					int timeInS = Integer.parseInt(timeEdit.getText().toString())
							* TIME_MULTIPLIERS[unitSpinner.getSelectedItemPosition()];
					if (timeInS <= 0) {
						throw new NumberFormatException("time is <= 0");
					}
					// This comparison defaults to -1, unlike the spinner's 600, so with nothing
					// stored even a value of 600 is written.
					if (Main.prefs.getInt("timeList", -1) != timeInS) { // only update if it is a different value
						edit.putInt("timeList", timeInS);
						edit.commit();
						AppUtils.notifyBackupManager(getActivity());
						Intent i = new Intent(getActivity(), LockerService.class).putExtra("action", (byte) 1)
								.putExtra("event", "preferenceChange: time " + timeInS);
						getActivity().startService(i);
						if (Main.prefs.getBoolean("sense", false)) {
							Settings.System.putInt(getActivity().getContentResolver(), "inactivity_time", timeInS);
						}
					}
				} catch (NumberFormatException e) {
					if (timeEdit.getText().toString().length() > 0)
						Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
		});

		final CheckBox externalPowerBox = (CheckBox) v.findViewById(R.id.externalpowercheckbox);

		View externalPower = v.findViewById(R.id.externalpower);
		externalPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				externalPowerBox.setChecked(!externalPowerBox.isChecked());
			}
		});

		final ComponentName name = new ComponentName(getActivity(), PowerReceiver.class);
		// The box is checked only when the component is explicitly enabled; the default
		// enabled-state value shows as unchecked.
		externalPowerBox.setChecked(getActivity().getPackageManager().getComponentEnabledSetting(name) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
		externalPowerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// DONT_KILL_APP changes the component state without stopping the app's process,
				// and the service is told afterwards.
				getActivity().getPackageManager().setComponentEnabledSetting(
						name,
						isChecked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				getActivity().startService(
						new Intent(getActivity(), LockerService.class).putExtra("action", (byte) 1).putExtra(
								"event", "external-power-plugin"));
			}
		});
		// All five views share onClick below, which routes by each view's tag, so the layout tags
		// must match those strings.
		v.findViewById(R.id.wifi2).setOnClickListener(this);
		v.findViewById(R.id.bt2).setOnClickListener(this);
		v.findViewById(R.id.location2).setOnClickListener(this);
		v.findViewById(R.id.remoteLock).setOnClickListener(this);
		v.findViewById(R.id.tasker).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(final View v) {
		String tag = v.getTag().toString();

		// Opens a fixed helper app's info activity, falling back to its market page and then to
		// the web store page.
		if ("tasker".equals(tag)) {
			try {
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.example.taskerdelayedlock",
						"com.example.taskerdelayedlockplugin.ui.InfoActivity"));
				startActivity(i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
			} catch (ActivityNotFoundException e) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.taskerdelayedlock"))
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
				} catch (ActivityNotFoundException e1) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id=com.example.taskerdelayedlock"))
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
				}
			}
		} else if ("wifi2".equals(tag)) {
			((Main) getActivity()).showSection(3);
		} else if ("bt2".equals(tag)) {
			((Main) getActivity()).showSection(4);
		} else {
			// Any other tag is spliced into a plugin name: tag T opens
			// "de.prinomex.delayedlock.plugins.T.PREFERENCES" if resolvable, otherwise T's store
			// page.
			if (AppUtils.isIntentResolvable(getActivity(), "de.prinomex.delayedlock.plugins." + tag + ".PREFERENCES")) {
				// The resolvability check comes first, so starting this intent does not go through
				// the not-found path.
				startActivity(new Intent("de.prinomex.delayedlock.plugins." + tag + ".PREFERENCES"));
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.prinomex.delayedlock.plugins." + tag))
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.prinomex.delayedlock.plugins." + tag))
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
				}
			}
		}
	}

	/**
	 * Enables the first two radio children, the spinner and the text field. When enabled, it
	 * stores 0 if unlock is checked and 1 for anything else, including no selection. When
	 * disabled, it removes the key, so the next load reads -1. It only commits, so callers must
	 * notify the service and backup manager.
	 */
	private void setControlsEnabled(final boolean enabled, final RadioGroup group, final View spinner, final View time) {
		group.getChildAt(0).setEnabled(enabled);
		group.getChildAt(1).setEnabled(enabled);
		spinner.setEnabled(enabled);
		time.setEnabled(enabled);
		SharedPreferences.Editor e = Main.prefs.edit();
		if (enabled)
			e.putInt("measureMethod", group.getCheckedRadioButtonId() == R.id.unlock ? 0 : 1);
		else
			e.remove("measureMethod");
		e.commit();
	}
}
