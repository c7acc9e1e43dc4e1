/*
 * Reads three settings from the private "KEEFIT" shared preferences file; each getter returns
 * false or 0 when its key has never been stored.
 */
package com.selmemex.keefit.helper;

import android.content.Context;

public class UnitHelper {
	public static boolean isSkipConnectNotice(Context context) {
		return context.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).getBoolean("KEY_IS_SKIP", false);
	}

	/**
	 * @return the stored measurement unit setting
	 */
	public static int getUnit(Context context) {
		return context.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).getInt("KEY_MEASURE", 0);
	}

	public static int getTimeDisplay(Context context) {
		return context.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).getInt("KEY_TIME_DISPLAY", 0);
	}
}
