/*
 * Holds only the row id that DatabaseProvider.queryDevice reads for an address.
 */
package com.selmemex.keefit.been;

/** A band stored in TABLE_DEVICE: its row id. */
public class Band {
	private int deviceID;

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
}
