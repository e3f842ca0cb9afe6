/*
 * Shows the listed networks and the lock delay and Wi-Fi auto-off settings, and writes them to
 * NetworkDatabase and to the DelayedLock_WiFi preferences that WifiStateReciever reads. onResume
 * takes a database reference, loads the list and attaches every listener, and onPause releases
 * that reference. Each resume and pause pair therefore leaves the shared count where it was.
 * Adding the network the device is connected to, or swiping it away, acts at once through
 * LockerService and the disabledByPlugin flag, without waiting for the next Wi-Fi broadcast.
 */
package de.prinomex.delayedlock2.trial.plugin.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.android.swipedismiss.SwipeDismissListViewTouchListener;

import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to manage the listed networks and the plugin's settings
 */
public class WifiSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Names shown in the list; rebuilt in every onResume and kept in step with the database on add
     * and on swipe.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Set in onResume; null until the first resume, which the pause check allows for.
     */
    private NetworkDatabase db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The list and preference views are wired in onResume() and not here, because they are looked
        // up through getView().
        View v = inflater.inflate(R.layout.wifi, container, false);
        v.findViewById(R.id.add).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // The name field is pre-filled in onResume with the connected network's name, so
                // tapping add with no typing lists the current network.
                addNetwork(((EditText) getView().findViewById(R.id.networkAdd)).getText().toString());
                break;
        }

    }

    private void addNetwork(String network) {
        if (network != null && network.length() > 0) { // an empty name would match every network
            // NetworkDatabase.addNetwork returns -1 for a name already listed, so only new names
            // reach the adapter; the else branch shows the error toast.
            if (db.addNetwork(network) != -1) {
                adapter.add(network);
                // After the notify, the list scrolls to the last row, where the new name was
                // appended.
                adapter.notifyDataSetChanged();
                ((ListView) getView().findViewById(R.id.networks)).setSelection(adapter.getCount() -
                        1);
                WifiManager wifiManager =
                        (WifiManager) getActivity().getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                // Connected to the network just listed: do now what WifiStateReciever does on
                // connecting to a listed network. It starts LockerService with action 0, sets
                // disabledByPlugin and cancels any pending lock alarm.
                if (isConnectedTo(wifiManager, network)) {
                    getActivity().startService(
                            new Intent(getActivity(), LockerService.class).putExtra("action",
                                    (byte) 0).putExtra("event", "wifi-plugin"));
                    getActivity().getSharedPreferences("DelayedLock_WiFi", Context.MODE_MULTI_PROCESS)
                            .edit().putBoolean("disabledByPlugin", true).commit();
                    // false cancels the lock alarm and disables UnlockReceiver.
                    WifiStateReciever.scheduleLock(getActivity(), false);
                }
            } else
                Toast.makeText(getActivity(), "Error: Network is already listed", Toast.LENGTH_LONG)
                        .show();
        }
    }

    /**
     * Whether Wi-Fi is on and connected to this network: the whole name, as listed or in the quotes
     * that getSSID may wrap it in, as the receiver matches it.
     */
    private static boolean isConnectedTo(WifiManager wifiManager, String network) {
        String net = wifiManager.isWifiEnabled() ? wifiManager.getConnectionInfo().getSSID() : null;
        // Example: listed name Home matches getSSID values Home and "Home", but not HomeNet.
        return net != null && (net.equals(network) || net.equals("\"" + network + "\""));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the getInstance call made in onResume().
        if (db != null) db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs =
                getActivity().getSharedPreferences("DelayedLock_WiFi", Context.MODE_MULTI_PROCESS);
        final EditText delay = (EditText) getView().findViewById(R.id.delay);
        final EditText autooffDelay = (EditText) getView().findViewById(R.id.autoofftime);
        // Shows the stored lock delay in seconds, 30 when none is stored; setText runs before the
        // watcher is attached, so loading does not commit the value again.
        delay.setText(Integer.valueOf(prefs.getInt("delay", 30)).toString());
        db = NetworkDatabase.getInstance(getActivity());
        Cursor c = db.getAllNetworks();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop runs zero times
        // and the empty view appears.
        c.moveToFirst();
        // The adapter is built over this list, so later add and remove calls on the adapter change
        // the same list.
        List<String> values = new ArrayList<String>(c.getCount() + 2);
        while (!c.isAfterLast()) {
            values.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        ListView networkList = (ListView) getView().findViewById(R.id.networks);
        networkList.setEmptyView(getView().findViewById(R.id.empty));
        adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                        android.R.id.text1, values);
        networkList.setAdapter(adapter);
        final WifiManager wifiManager =
                (WifiManager) getActivity().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
        // Every row may be swiped away; each dismissed name is removed from the adapter and the
        // database.
        final SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(networkList,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                // Positions come from last to first, so removing one row does not
                                // shift the ones still to handle; example: rows 1 and 3 arrive as
                                // {3, 1}.
                                for (int pos : reverseSortedPositions) {
                                    String item = adapter.getItem(pos);
                                    adapter.remove(item);
                                    db.removeNetwork(item);
                                    // Removing the network currently connected to starts
                                    // LockerService with action 1 and clears disabledByPlugin, the
                                    // reverse of adding a connected network.
                                    if (isConnectedTo(wifiManager, item)) {
                                        getActivity().startService(
                                                new Intent(getActivity(), LockerService.class)
                                                        .putExtra("action", (byte) 1)
                                                        .putExtra("event", "wifi-plugin"));
                                        getActivity().getSharedPreferences("DelayedLock_WiFi",
                                                Context.MODE_MULTI_PROCESS).edit()
                                                .putBoolean("disabledByPlugin", false)
                                                .commit();
                                    }
                                }
                                // One notify after the loop redraws the list once for all removed
                                // rows.
                                adapter.notifyDataSetChanged();
                            }
                        });

        networkList.setOnTouchListener(touchListener);
        // the swipe listener also gets the list's scroll events
        networkList.setOnScrollListener(touchListener.makeScrollListener());
        // One editor is shared by the checkbox and both text watchers, and each change is
        // committed at once.
        final SharedPreferences.Editor editor = prefs.edit();
        CheckBox autooff = (CheckBox) getView().findViewById(R.id.autooff);
        // Auto-off is on exactly when the autooffdelay key exists; WifiStateReciever checks the
        // same key.
        autooff.setChecked(prefs.contains("autooffdelay"));
        autooff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                autooffDelay.setEnabled(isChecked);
                if (!isChecked) {
                    // Removing the key, not storing 0, is what turns auto-off off for the
                    // receiver.
                    editor.remove("autooffdelay").commit();
                } else {
                    // Stores 120 if the field does not hold a number, and the field shows it.
                    int delay = 120;
                    try {
                        delay = Integer.parseInt(autooffDelay.getText().toString());
                    } catch (NumberFormatException e) {
                        autooffDelay.setText(String.valueOf(delay));
                    }
                    editor.putInt("autooffdelay", delay).commit();
                }
            }
        });
        delay.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Example: text 45 stores 45; 0 or -5 go to the same handler as non-numbers
                    // and nothing is stored.
                    int time = Integer.parseInt(delay.getText().toString());
                    if (time <= 0) throw new NumberFormatException("time is <= 0");
                    editor.putInt("delay", time).commit();
                } catch (NumberFormatException e) {
                    // An empty field stores nothing and shows no toast, so the user can clear it
                    // while typing.
                    if (delay.getText().toString().length() > 0)
                        Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT)
                                .show();
                }
            }
        });
        // The field is filled and enabled only when a value is stored; this happens before its
        // watcher is attached, so loading does not write back.
        if (prefs.contains("autooffdelay")) {
            autooffDelay.setText(Integer.valueOf(prefs.getInt("autooffdelay", 120)).toString());
            autooffDelay.setEnabled(true);
        }
        autooffDelay.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same rules as the delay field: only positive whole numbers are stored, and
                    // an empty field stays silent.
                    int time = Integer.parseInt(autooffDelay.getText().toString());
                    if (time <= 0) throw new NumberFormatException("time is <= 0");
                    editor.putInt("autooffdelay", time).commit();
                } catch (NumberFormatException e) {
                    if (autooffDelay.getText().toString().length() > 0)
                        Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT)
                                .show();
                }
            }
        });

        // Pre-fills the name field with the connected network's name, so the stored name is the
        // bare one.
        if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getSSID() != null) {
            // wifi enabled -> use current wifi-network as default
            String ssid = wifiManager.getConnectionInfo().getSSID();
            // Strips the quotes getSSID may add; example: "Home" becomes Home.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            ((EditText) getView().findViewById(R.id.networkAdd)).setText(ssid);
        }

        // hide wifi policy hack button if policy is set to never
        try {
            // From API 17 the setting is read from the global table through WifiSleepPolicy. If it
            // is never, the button is hidden and return skips only the remaining policy checks,
            // the last step of onResume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (WifiSleepPolicy.isSleepPolicyNever(getActivity())) {
                    getView().findViewById(R.id.policy).setVisibility(View.GONE);
                    return;
                }
            }
            // On older APIs the per-system value is read instead.
            if (Settings.System.WIFI_SLEEP_POLICY_NEVER ==
                    Settings.System.getInt(getActivity().getContentResolver(),
                            Settings.System.WIFI_SLEEP_POLICY))
                getView().findViewById(R.id.policy).setVisibility(View.GONE);
            else
                getView().findViewById(R.id.policy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A failure to open the settings screen shows a toast instead.
                            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_IP_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Setting not found!", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                });

        } catch (Settings.SettingNotFoundException e) {
            // setting not present -> hide button
            getView().findViewById(R.id.policy).setVisibility(View.GONE);
        }
    }
}
