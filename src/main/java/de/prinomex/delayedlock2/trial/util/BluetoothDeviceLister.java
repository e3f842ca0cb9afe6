/*
 * Returns the Bluetooth devices connected through the GATT client and GATT server profiles, merged
 * into one mutable list; it needs API 18, so callers must check the version first.
 */
package de.prinomex.delayedlock2.trial.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BluetoothDeviceLister {
    public static List<BluetoothDevice> getConnectedDevices(Context context) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A copy: the list that the first call returns may be read-only.
        final List<BluetoothDevice> connectedDevices =
                new ArrayList<BluetoothDevice>(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
        // A device connected under both profiles appears twice, since nothing removes duplicates.
        connectedDevices.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));
        return connectedDevices;
    }
}
