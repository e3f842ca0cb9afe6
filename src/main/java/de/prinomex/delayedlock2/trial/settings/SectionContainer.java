/*
 * Hosts one settings section in its own activity. The "section" intent extra picks the WiFi
 * fragment (3) or the Bluetooth fragment (4), and any other value, including a missing extra,
 * finishes the activity at once. Activity results with request code 2 are handed to the static
 * activeFragment.
 */
package de.prinomex.delayedlock2.trial.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import de.prinomex.delayedlock2.trial.plugin.bt.BluetoothFragment;
import de.prinomex.delayedlock2.trial.plugin.wifi.WifiSettingsFragment;

public class SectionContainer extends FragmentActivity {

    /**
     * Shared static target for request code 2 results; while it is null, those results are
     * dropped.
     */
    public static Fragment activeFragment = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, because after recreation the fragment manager restores the added
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment;
            switch (getIntent().getIntExtra("section", 0)) {
                case 3:
                    setTitle("WiFi");
                    fragment = new WifiSettingsFragment();
                    break;
                case 4:
                    setTitle("Bluetooth");
                    fragment = new BluetoothFragment();
                    break;
                default:
                    finish();
                    return;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Adds to the window's content view, so this activity needs no layout of its own.
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // forward this to the active fragment
        if (requestCode == 2) {
            if (activeFragment != null)
                activeFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            // Results with other request codes take the normal path.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
