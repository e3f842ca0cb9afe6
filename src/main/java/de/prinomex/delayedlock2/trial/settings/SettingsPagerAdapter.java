/*
 * Supplies the settings pager pages: 0 lock settings, 1 delay, 2 more, then 3 WiFi and 4
 * Bluetooth. These use the same numbers as SectionContainer's section extra. A new fragment is
 * built each time the pager asks for an index.
 */
package de.prinomex.delayedlock2.trial.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.prinomex.delayedlock2.trial.plugin.bt.BluetoothFragment;
import de.prinomex.delayedlock2.trial.plugin.wifi.WifiSettingsFragment;

class SettingsPagerAdapter extends FragmentPagerAdapter {

    /**
     * @param fm
     *         the {@link FragmentManager}
     */
    public SettingsPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(final int index) {
        switch (index) {
            case 1:
                return new DelayFragment();
            case 2:
                return new MoreFragment();
            case 3:
                return new WifiSettingsFragment();
            case 4:
                return new BluetoothFragment();
        }
        // index == 0
        return new LockSettingsFragment();
    }

    @Override
    public int getCount() {
        // Main.dualPane chooses 5 pages or 3; with 3, indices 3 and 4 are never requested here.
        return Main.dualPane ? 5 : 3;
    }

}
