/*
 * Stand-in for the band over Bluetooth LE, a device that is not rebuilt here. On Robolectric's
 * Bluetooth shadows it advertises under the name it is given, offers the GATT service that
 * KeefitBLEService uses and answers each request, a little later like a device, with the packets
 * ParserHelper reads, from the hours, screen values and power-loss mark its caller gives it.
 */
package com.selmemex.keefit.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selmemex.keefit.service.KeefitBLEService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

public class BleBand {
	public static final String ADDRESS = "0C:61:CF:00:00:01";

	/** Hour label -> steps, burn, sleep moves. */
	private final Map<Integer, int[]> hours = new HashMap<Integer, int[]>();
	/** Steps, distance in 10 m, burn, goal percent, battery percent. */
	private int[] screen = new int[5];
	private boolean powerLoss;

	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;
	private BluetoothGattCallback app;
	/** Every request the app wrote, in order. */
	public final List<byte[]> requests = new ArrayList<byte[]>();

	public BleBand(String name) {
		BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		device = manager.getAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	public BleBand hour(int label, int steps, int burn, int sleepMoves) {
		hours.put(label, new int[] { steps, burn, sleepMoves });
		return this;
	}

	public BleBand screen(int steps, int distance10m, int burn, int goal, int battery) {
		screen = new int[] { steps, distance10m, burn, goal, battery };
		return this;
	}

	public BleBand powerLoss(boolean lost) {
		powerLoss = lost;
		return this;
	}

	/** One advertisement, seen by whoever scans. */
	public void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
	}

	/** The link drops, as when the band goes out of range. */
	public void dropLink() {
		shadowOf(gatt).notifyDisconnection(ADDRESS);
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		app = shadowOf(gatt).getGattCallback();
		BluetoothGattService service = new BluetoothGattService(KeefitBLEService.SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(KeefitBLEService.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(KeefitBLEService.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(KeefitBLEService.CLIENT_CONFIG_UUID,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(notify);
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
				byte[] request = written.getValue().clone();
				requests.add(request);
				app.onCharacteristicWrite(g, written, status);
				answer(request);
			}
		});
		later(() -> shadowOf(gatt).notifyConnection(ADDRESS));
	}

	private static void later(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** Big-endian, as ParserHelper reads it. */
	static void put(byte[] packet, int from, int length, int value) {
		for (int i = length - 1; i >= 0; i--) {
			packet[from + i] = (byte) value;
			value >>= 8;
		}
	}

	private byte[] hourPacket(int label) {
		byte[] packet = new byte[20];
		packet[0] = (byte) label;
		int[] hour = hours.get(label);
		if (hour == null) {
			for (int i = 1; i <= 16; i++) {
				packet[i] = 1;
			}
		} else {
			put(packet, 1, 2, hour[0]);
			put(packet, 3, 2, hour[1]);
			packet[5] = (byte) hour[2];
		}
		packet[19] = (byte) (powerLoss ? 1 : 0);
		return packet;
	}

	/** The screen packet (answer to 0x03 over either link). */
	static byte[] screenPacket(int[] screen) {
		byte[] packet = new byte[20];
		packet[0] = 0x03;
		put(packet, 1, 4, screen[0]);
		put(packet, 5, 2, screen[1]);
		put(packet, 7, 2, screen[2]);
		packet[9] = (byte) screen[3];
		packet[10] = (byte) screen[4];
		return packet;
	}

	private void answer(byte[] request) {
		final byte[] reply;
		if (request[0] == 0x02) {
			reply = hourPacket(0);
		} else if (request[0] == 0x04) {
			reply = hourPacket(request[1] & 0xff);
		} else if (request[0] == 0x03) {
			reply = screenPacket(screen);
		} else {
			return;
		}
		later(() -> {
			notify.setValue(reply);
			app.onCharacteristicChanged(gatt, notify, reply);
		});
	}
}
