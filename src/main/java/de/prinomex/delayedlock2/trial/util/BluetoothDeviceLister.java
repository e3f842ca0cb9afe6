package de.prinomex.delayedlock2.trial.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;

@TargetApi(18)
public abstract class BluetoothDeviceLister {
    /**
     * Merges GATT and GATT_SERVER connections, so a device connected under both appears twice.
     * Assumes a Bluetooth service exists on the device.
     */
    public static List<BluetoothDevice> getConnectedDevices(Context context) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final List<BluetoothDevice> connectedDevices =
                bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        // addAll changes the list returned by the first call rather than a copy.
        connectedDevices.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));
        return connectedDevices;
    }
}
