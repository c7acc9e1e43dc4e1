package com.selmemex.keefit.been;

/** A band stored in TABLE_DEVICE: its row id and Bluetooth address. */
public class Band {
	private int deviceID;
	private String address;

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
