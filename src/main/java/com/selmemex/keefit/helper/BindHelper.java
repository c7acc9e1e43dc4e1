/*
 * Remembers which band was synced last by keeping its address in private shared preferences, and
 * turns that address back into the stored Band row through DatabaseProvider.
 */
package com.selmemex.keefit.helper;

import android.content.Context;

import com.selmemex.keefit.been.Band;
import com.selmemex.keefit.database.DatabaseProvider;

/** The last synced band: its address in the "KEEFIT" preferences (null = none), its row in TABLE_DEVICE. */
public class BindHelper {

	public static String getLastSyncDeviceAddress(Context context) {
		return context.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).getString(
				"KEY_LAST_SYNC_DEVICE_ADDRESS", null);
	}

	public static void saveLastSyncDeviceAddress(Context context, String address) {
		// commit() writes synchronously, so a read right after this sees the new address; passing
		// null clears the remembered band.
		context.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).edit()
				.putString("KEY_LAST_SYNC_DEVICE_ADDRESS", address).commit();
	}

	/** The Band of the last synced address, or null. */
	public static Band getLastSyncDevice(Context context) {
		String address = getLastSyncDeviceAddress(context);
		return address == null ? null : DatabaseProvider.queryDevice(context, address);
	}
}
