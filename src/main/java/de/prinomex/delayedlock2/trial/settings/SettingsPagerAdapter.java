package de.prinomex.delayedlock2.trial.settings;

import android.support.a.b.l;
import android.support.a.b.q;
import android.support.a.b.u;

import de.prinomex.delayedlock2.trial.plugin.bt.BluetoothFragment;
import de.prinomex.delayedlock2.trial.plugin.wifi.WifiSettingsFragment;

class SettingsPagerAdapter extends u {

    /**
     * @param fm
     *         the {@link q}
     */
    public SettingsPagerAdapter(final q fm) {
        super(fm);
    }

    @Override
    public l a(final int index) {
        // Index 0 and any unmatched index both yield LockSettingsFragment.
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
    public int b() {
        // Pages 3 and 4 exist only in dual pane; their indices match the section values
        // SectionContainer accepts.
        return Main.dualPane ? 5 : 3;
    }

}
