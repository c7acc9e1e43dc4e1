/*
 * Holds at most one BluetoothGatt at a time, plus a connection state that the public methods and
 * the GATT callback both update. Clients bind through LocalBinder and call scan, connect,
 * setNotifyTrue and the request methods. Results come back asynchronously as broadcasts named by
 * ACTION_PREFIX plus an action, and notified replies carry their raw bytes under EXTRA_DATA. The
 * order that works is: connect, wait for services to be discovered, enable notifications, then
 * write. Both notify and write look up their characteristic in the discovered service and
 * broadcast a failure without it.
 */
package com.selmemex.keefit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.helper.BindHelper;
import com.selmemex.keefit.helper.ParserHelper;
import com.selmemex.keefit.helper.UnitHelper;

import java.util.UUID;

/**
 * The Bluetooth LE link to the band: LE scan, GATT connection, notification on the band's notify
 * characteristic and the request packets of ParserHelper. Every event becomes one of the
 * "...bluetooth.le.ACTION_..." broadcasts that MainActivity registers, sent to this app only.
 */
public class KeefitBLEService extends Service {
	/**
	 * The band's service; both characteristics are looked up inside it.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/** The characteristic the requests are written to. */
	public static final UUID WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/** The characteristic the band notifies its replies on. */
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Client Characteristic Configuration descriptor, written to switch notifications
	 * on.
	 */
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Every action is this prefix plus a name such as ACTION_GATT_CONNECTED, so receivers must
	 * match the full string.
	 */
	public static final String ACTION_PREFIX = "com.selmemex.orange.keefit_remix.bluetooth.le.";
	public static final String EXTRA_DATA = "com.selmemex.keefit.le.UPADTEDATA";

	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	/**
	 * In disconnect it decides whether to wait for the callback, and in the disconnected callback
	 * it decides which broadcast is sent.
	 */
	private int connectionState = STATE_DISCONNECTED;

	public class LocalBinder extends Binder {
		public KeefitBLEService getService() {
			return KeefitBLEService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// On a device without Bluetooth the adapter stays null, and scan and connect then do
		// nothing.
		adapter = manager == null ? null : manager.getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		close();
	}

	/** 0 disconnected, 1 connecting, 2 connected. */
	public int getConnectionState() {
		return connectionState;
	}

	private void broadcast(Intent intent) {
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcast(String action) {
		broadcast(new Intent(ACTION_PREFIX + action));
	}

	/**
	 * One fixed object, so stopLeScan cancels the scan started with it. Each scan result becomes
	 * its own broadcast, so receivers see a device as often as the scanner reports it.
	 */
	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Intent intent = new Intent(ACTION_PREFIX + "ACTION_DEVICE_FOUND");
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			intent.putExtra(BluetoothDevice.EXTRA_RSSI, rssi);
			broadcast(intent);
		}
	};

	public void scan(boolean enable) {
		if (adapter == null) {
			return;
		}
		if (enable) {
			adapter.startLeScan(scanCallback);
		} else {
			adapter.stopLeScan(scanCallback);
		}
	}

	public void connect(String address, boolean autoConnect) {
		if (adapter == null) {
			return;
		}
		// Any previous GATT is closed first so only one connection object exists. The state stays
		// connecting until the callback reports.
		close();
		connectionState = STATE_CONNECTING;
		// connectGatt returns at once, and the outcome arrives through gattCallback. With
		// autoConnect true it waits for the band to come into range.
		gatt = adapter.getRemoteDevice(address).connectGatt(this, autoConnect, gattCallback);
	}

	/** A connected link reports its end through the GATT callback; a pending one is dropped at once. */
	public void disconnect() {
		// close sends no broadcast, so a pending link that is dropped here ends silently.
		if (gatt != null && connectionState == STATE_CONNECTED) {
			gatt.disconnect();
		} else {
			close();
		}
	}

	/**
	 * Called before every new connect, when a link drops, and in onDestroy.
	 */
	private void close() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		connectionState = STATE_DISCONNECTED;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connectionState = STATE_CONNECTED;
				// The band becomes the last synced band before MainActivity reads it on CONNECTED.
				String address = g.getDevice().getAddress();
				DatabaseProvider.insertDevice(KeefitBLEService.this, address);
				BindHelper.saveLastSyncDeviceAddress(KeefitBLEService.this, address);
				broadcast("ACTION_GATT_CONNECTED");
				// false means discovery never started, so no onServicesDiscovered follows and the
				// failure is broadcast here.
				if (!g.discoverServices()) {
					broadcast("ACTION_GATT_SERVICES_DISCOVER_FAIL");
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// This is read before close resets the state. A drop while connected means the
				// link ended; a drop while connecting means the attempt failed.
				boolean wasConnected = connectionState == STATE_CONNECTED;
				close();
				broadcast(wasConnected ? "ACTION_GATT_DISCONNECTED" : "ACTION_GATT_CONNECT_FAIL");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			// Any status other than success is reported as a failure, and the status value itself
			// is not passed on.
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? "ACTION_GATT_SERVICES_DISCOVERED"
					: "ACTION_GATT_SERVICES_DISCOVER_FAIL");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? "ACTION_WRITE_DESCRIPTOR_SUCCESS"
					: "ACTION_WRITE_DESCRIPTOR_FAIL");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? "ACTION_WRITE_CHARACTERISTIC_SUCCESS"
					: "ACTION_WRITE_CHARACTERISTIC_FAIL");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_PREFIX + "ACTION_DATA_AVAILABLE");
			// The notified bytes go out unparsed, for the receiver to decode.
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			broadcast(intent);
		}
	};

	/**
	 * Returns null before services are discovered, or when the band lacks the service or the
	 * characteristic. Callers turn null into a FAIL broadcast.
	 */
	private static BluetoothGattCharacteristic characteristic(BluetoothGatt g, UUID uuid) {
		BluetoothGattService service = g.getService(SERVICE_UUID);
		return service == null ? null : service.getCharacteristic(uuid);
	}

	/** Enables notification on the band's notify characteristic and writes its 0x2902 descriptor. */
	public void setNotifyTrue() {
		// The field is read once so that every step below uses the same GATT object.
		BluetoothGatt g = gatt;
		if (g == null) {
			return;
		}
		BluetoothGattCharacteristic notify = characteristic(g, NOTIFY_UUID);
		BluetoothGattDescriptor descriptor = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG_UUID);
		// setCharacteristicNotification only enables delivery on the phone. The band starts
		// notifying after the descriptor write, whose result arrives in onDescriptorWrite.
		if (descriptor == null || !g.setCharacteristicNotification(notify, true)) {
			broadcast("ACTION_WRITE_DESCRIPTOR_FAIL");
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		// false means the write was not queued, so no callback follows and the failure is
		// broadcast here.
		if (!g.writeDescriptor(descriptor)) {
			broadcast("ACTION_WRITE_DESCRIPTOR_FAIL");
		}
	}

	/** Writes a request; without a link there is nothing to write to, and it returns. */
	private void write(byte[] value) {
		BluetoothGatt g = gatt;
		if (g == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = characteristic(g, WRITE_UUID);
		if (characteristic == null) {
			broadcast("ACTION_WRITE_CHARACTERISTIC_FAIL");
			return;
		}
		characteristic.setValue(value);
		// As with the descriptor, the result arrives through onCharacteristicWrite unless the
		// write was not queued.
		if (!g.writeCharacteristic(characteristic)) {
			broadcast("ACTION_WRITE_CHARACTERISTIC_FAIL");
		}
	}

	public void setUnitData(Context context) {
		// The unit setting is read from UnitHelper each time this is called.
		write(ParserHelper.requestUnit(UnitHelper.getUnit(context)));
	}

	public void requestAllBLEData(Context context) {
		write(ParserHelper.requestAllData(context, 1));
	}

	public void request1HourBLEData(int label) {
		write(ParserHelper.request1HourData(label));
	}

	public void requestScreenData() {
		write(ParserHelper.requestScreenData());
	}
}
