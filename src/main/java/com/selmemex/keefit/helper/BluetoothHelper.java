/*
 * Gets the Bluetooth adapter through the system BluetoothManager and asks the user to switch it on
 * when it is off.
 */
package com.selmemex.keefit.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

public class BluetoothHelper {
	/**
	 * @return the device's adapter, or null when it has none. When the adapter is off, the user is
	 *         asked to enable it (request 11, answered in MainActivity.onActivityResult).
	 */
	public static BluetoothAdapter initBluetooth_manual(Activity activity) {
		BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (adapter != null && !adapter.isEnabled()) {
			// The request is answered later, so the adapter returned here can still be disabled
			// when the caller gets it.
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 11);
		}
		return adapter;
	}
}
