/*
 * Builds the "more" screen: buttons open the Preferences activity, an FAQ web page and this app's
 * store listing. When one specific external package is installed, a checkbox appears and stores
 * its state as the boolean "widgetLocker" in Main.prefs.
 */
package de.prinomex.delayedlock2.trial.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.util.AppUtils;

public class MoreFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.more, container, false);
		v.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), Preferences.class));
			}
		});

		v.findViewById(R.id.faq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/faq/index.php?app=dl"))
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
			}
		});

		v.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tries the market URI for this package first and uses the web store page when no
				// app handles it.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()))
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()))
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
				}
			}
		});
		// The checkbox is shown and wired up only when that package is installed; otherwise it
		// keeps its layout visibility and no listener.
		if (AppUtils.isPackageInstalled(getActivity(), "com.teslacoilsw.widgetlocker")) {
			CheckBox widgetLockerBox = (CheckBox) v.findViewById(R.id.widgetlocker);
			widgetLockerBox.setVisibility(View.VISIBLE);
			widgetLockerBox.setChecked(Main.prefs.getBoolean("widgetLocker", false));
			widgetLockerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the preference is committed; unlike the delay screen, no service is
					// started and the backup manager is not notified.
					Main.prefs.edit().putBoolean("widgetLocker", isChecked).commit();
				}
			});
		}
		return v;
	}
}
