/*
 * Provides the settings screen for a Bluetooth lock trigger. Number fields and checkboxes are
 * bound to the shared preference file "DelayedLock_BT". Device entries (a name and an address) are
 * kept in a BluetoothPluginStore and mirrored in an on-screen list. Devices are added by typing
 * them in or by importing every paired device, and they are removed by swiping. onCreateView must
 * run first, because it opens the store and builds the label map and adapter that addDevice and
 * the swipe callback use. The store is closed in onPause. Adding a device that is already
 * connected, or removing the last entry, notifies BTReciever.
 */
package de.prinomex.delayedlock2.trial.plugin.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import de.prinomex.delayedlock2.trial.util.BluetoothDeviceLister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BluetoothFragment extends Fragment implements OnClickListener {

    /**
     * Opened in onCreateView and shared by the checkbox listeners, addDevice and the swipe
     * callback.
     */
    private BluetoothPluginStore store;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bt, container, false);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.addCurrent).setOnClickListener(this);
        // One Editor is created here and shared by every listener below. Each write commits at
        // once, so no later save step is needed.
        final SharedPreferences prefs =
                getActivity().getSharedPreferences("DelayedLock_BT", Context.MODE_MULTI_PROCESS);
        final Editor editor = prefs.edit();
        store = BluetoothPluginStore.getInstance(getActivity());
        final CheckBox wear = (CheckBox) view.findViewById(R.id.btwear);
        // Below JELLY_BEAN_MR2 the Wear box is hidden and the "immediately" box is never
        // initialised or given a listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            wear.setVisibility(View.GONE);
        } else {
            final CheckBox immediatelyWear = (CheckBox) view.findViewById(R.id.immediatellywear);
            immediatelyWear.setChecked(prefs.getBoolean("immediatellyWear", false));
            immediatelyWear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("immediatellyWear", isChecked).commit();
                }
            });
            // Wear support is stored as a store entry whose name and address are both "wear", not
            // as a preference. That is why hasEntries also counts it.
            wear.setChecked(store.contains("wear", "wear"));
            immediatelyWear.setVisibility(wear.isChecked() ? View.VISIBLE : View.GONE);
            wear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean checked) {
                    if (checked) {
                        store.insert("wear", "wear");
                        Toast.makeText(getActivity(),
                                "Please disconnect & reconnect to your Wear device once",
                                Toast.LENGTH_LONG).show();
                    } else {
                        store.delete("wear", "wear");
                        // When the Wear pseudo-entry is removed and no other entry is left,
                        // updateState(true, true) is called, as when the last device is swiped
                        // away. Clearing the "immediately" box fires its own listener, which
                        // commits false.
                        if (!store.hasEntries())
                            BTReciever.updateState(getActivity(), true, true);
                        immediatelyWear.setChecked(false);
                    }
                    immediatelyWear.setVisibility(checked ? View.VISIBLE : View.GONE);
                }
            });
        }
        final EditText text = (EditText) view.findViewById(R.id.delay);
        // The text is set before the watcher is attached, so filling in the stored value (30 if
        // unset) does not write it back.
        text.setText(Integer.valueOf(prefs.getInt("delay", 30)).toString());
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Typing "45" commits 45, while "0" or "-3" is refused with a toast. An empty
                    // field also fails to parse, but it shows no toast, so the user can clear it
                    // while typing. In every failing case the last valid value stays stored.
                    int value = Integer.parseInt(text.getText().toString());
                    if (value <= 0) throw new NumberFormatException("time is <= 0");
                    editor.putInt("delay", value).commit();
                } catch (NumberFormatException e) {
                    if (text.getText().toString().length() > 0)
                        Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT)
                                .show();
                }
            }
        });
        final CheckBox autooff = (CheckBox) view.findViewById(R.id.autooff);
        final EditText autoofftime = (EditText) view.findViewById(R.id.autoofftime);
        // Auto-off counts as on exactly when the "autooffdelay" key exists, so the box is derived
        // from that key. The box is set before its listener is attached, so loading does not fire
        // it.
        autooff.setChecked(prefs.contains("autooffdelay"));
        autooff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoofftime.setEnabled(isChecked);
                if (!isChecked) {
                    editor.remove("autooffdelay").commit();
                } else {
                    try {
                        int value = Integer.parseInt(autoofftime.getText().toString());
                        // Like the text watcher, this path rejects values <= 0. Such a value, or an
                        // empty or unparsable field, leaves the key unset, so auto-off stays off.
                        if (value <= 0) throw new NumberFormatException("time is <= 0");
                        editor.putInt("autooffdelay", value).commit();
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
            }
        });
        // The field is only filled when the key exists, so the 120 fallback is not reached here.
        // Filling happens before the watcher is attached, so nothing is committed on load.
        if (prefs.contains("autooffdelay")) {
            autoofftime.setText(Integer.valueOf(prefs.getInt("autooffdelay", 120)).toString());
            autoofftime.setEnabled(true);
        }
        autoofftime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // This watcher does not look at the auto-off box, so any valid number typed
                    // here writes the key, and that key is what marks auto-off as on.
                    int value = Integer.parseInt(autoofftime.getText().toString());
                    if (value <= 0) throw new NumberFormatException("time is <= 0");
                    editor.putInt("autooffdelay", value).commit();
                } catch (NumberFormatException e) {
                    if (autoofftime.getText().toString().length() > 0)
                        Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT)
                                .show();
                }
            }
        });
        // Must run before any addDevice, since it creates the label map and the adapter.
        loadDevices(view);
        return view;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.add:
                // The name and address fields are read from the fragment's root view, getView(), at
                // click time.
                addDevice(
                        ((EditText) getView().findViewById(R.id.name)).getText().toString(),
                        ((EditText) getView().findViewById(R.id.address)).getText().toString());
                break;
            case R.id.addCurrent:
                addBondedDevices();
                break;
        }
    }

    /**
     * Adds every paired device. If none are paired and Bluetooth is off, it asks the user to
     * enable it. Request code 1 brings control back through onActivityResult, which retries on
     * RESULT_OK.
     */
    private void addBondedDevices() {
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (devices.isEmpty()) {
            // An empty paired set with the adapter on means nothing is paired. Otherwise Bluetooth
            // is taken to be off.
            if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
                Toast.makeText(getActivity(), R.string.no_bt_devices, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.turn_bt_on, Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            }
        } else {
            // Each paired device goes through addDevice, so each one gets the same store insert,
            // list update and connected check.
            for (BluetoothDevice d : devices) {
                addDevice(d.getName(), d.getAddress());
            }
        }
    }

    /**
     * Add a device to the list
     *
     * @param name    the devices name
     * @param address the devices address
     */
    private void addDevice(final String name, final String address) {
        // A device is only rejected when both name and address are null or empty. For example,
        // ("Car", "") is accepted.
        if (((name == null || name.length() == 0) && (address == null || address.length() == 0))) {
            Toast.makeText(getActivity(), R.string.bt_error_no_name, Toast.LENGTH_LONG).show();
        } else {
            // A result of -1 is treated as "not added", and then neither the list nor the map is
            // touched.
            final long id = store.insert(name, address);
            if (id != -1) {
                // The label is built exactly as in loadDevices, so the swipe callback can find the
                // entry by its label. After adding, the list scrolls to the new last row.
                String data = (name == null ? "?" : name) + " - " + (address == null ? "?" : address);
                devices.put(data, new DeviceEntry(name, address));
                adapter.add(data);
                adapter.notifyDataSetChanged();
                ((ListView) getView().findViewById(R.id.devices)).setSelection(adapter.getCount() - 1);

                // check, if a device with one of the added Bluetooth settings is currently connected
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    for (BluetoothDevice d : BluetoothDeviceLister.getConnectedDevices(getActivity())) {
                        // A connected device matches when its name is equal and the entry's
                        // address is empty or equal, or when its address is equal and the entry's
                        // name is empty. So ("Car", "") matches any connected device named Car,
                        // while an entry with both fields set needs both to match.
                        if ((d.getName() != null && d.getName().equals(name) && (address == null ||
                                address.length() == 0 || address.equals(d.getAddress()))) ||
                                (d.getAddress().equals(address) && (name == null || name.length
                                        () == 0))
                                ) {
                            // A match is treated as a connect: the state is updated and
                            // LockerService is started with action 0. The loop then breaks, so at
                            // most one start happens per added device.
                            BTReciever.updateState(getActivity(), false, false);
                            getActivity().startService(
                                    new Intent(getActivity(), LockerService.class).putExtra("action",
                                            (byte) 0).putExtra("event",
                                            "Bluetooth-plugin"));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the exact name and address, so a swipe deletes the matching store row and not one
     * rebuilt from the label.
     */
    private class DeviceEntry {
        private final String name;
        private final String address;

        private DeviceEntry(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

    /**
     * Maps each display label to its entry, while the adapter holds the labels in display order.
     * Both are created in loadDevices.
     */
    private HashMap<String, DeviceEntry> devices;
    private ArrayAdapter<String> adapter;

    private void loadDevices(final View view) {
        Cursor c = store.getAll();
        // On an empty cursor, isAfterLast is already true after this call, so the loop is skipped
        // and the list starts empty.
        c.moveToFirst();
        List<String> data = new ArrayList<String>(c.getCount());
        // Sized with room for five more entries, to cover additions made in this screen.
        devices = new HashMap<String, DeviceEntry>(c.getCount() + 5);
        while (!c.isAfterLast()) { // load data
            // Column 0 holds the name and column 1 the address, either of which may be null. The
            // label shows null as "?".
            final String name = c.getString(0);
            final String address = c.getString(1);
            String label = (name == null ? "?" : name) + " - " + (address == null ? "?" : address);
            devices.put(label, new DeviceEntry(name, address));
            data.add(label);
            c.moveToNext();
        }
        c.close();
        final ListView devicesList = (ListView) view.findViewById(R.id.devices);
        devicesList.setEmptyView(view.findViewById(R.id.empty));
        // The adapter is backed by the data list built above, so later add and remove calls on the
        // adapter change that list.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id
                .text1, data);
        devicesList.setAdapter(adapter);

        SwipeDismissListViewTouchListener swipeListener = new SwipeDismissListViewTouchListener(devicesList,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Every row can be swiped away.
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] positions) {
                // Each dismissed position is taken out of the adapter and the label map. Its store
                // row is deleted only when the map had an entry for that label.
                for (int position : positions) {
                    String item = adapter.getItem(position);
                    adapter.remove(item);
                    DeviceEntry entry = devices.remove(item);
                    if (entry != null) {
                        store.delete(entry.name, entry.address);
                    }
                }
                // Runs after the removals. Once the store has nothing left, Wear pseudo-entry
                // included, updateState(true, true) is called.
                if (!store.hasEntries()) {
                    BTReciever.updateState(getActivity(), true, true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The touch listener and the scroll listener made from it are both attached to the same
        // list.
        devicesList.setOnTouchListener(swipeListener);
        devicesList.setOnScrollListener(swipeListener.makeScrollListener());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The request code is not checked. Any RESULT_OK result, as after the enable-Bluetooth
        // prompt, triggers the paired-device import again.
        if (resultCode == Activity.RESULT_OK) {
            addBondedDevices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // store is only set in onCreateView. It can be null if the view was never created.
        if (store != null)
            store.close();
    }
}
