package com.selmemex.keefit.helper;

import android.content.Context;

public class UnitHelper {
	/**
	 * All settings here come from the private "KEEFIT" preferences file. Each returns its default
	 * (false or 0) until a value is written.
	 */
	public static boolean isSkipConnectNotice(Context context) {
		boolean isSkip = context.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).getBoolean(
				"KEY_IS_SKIP", false);
		return isSkip;
	}

	/**
	 * @return the stored measurement unit setting
	 */
	public static int getUnit(Context context) {
		int unit = context.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).getInt("KEY_MEASURE", 0);
		return unit;
	}

	public static int getTimeDisplay(Context context) {
		int time_display = context.getSharedPreferences("KEEFIT", Context.MODE_PRIVATE).getInt(
				"KEY_TIME_DISPLAY", 0);
		return time_display;
	}
}
