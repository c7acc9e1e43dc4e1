/*
 * Holds the constants and shared formatters that other classes read; nothing here is computed
 * beyond building each format once.
 */
package com.selmemex.keefit.global;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Values shared by the whole app: the band's advertised name prefix and the number and date
 * formats used on screen and in the database.
 */
public class Global {
	/** A band is recognised by a scanned name that starts with this. */
	public static final String DEVICE_NAME = "KEEFIT";

	/**
	 * Locale.US keeps this format's digits ASCII whatever the device locale is.
	 */
	public static final SimpleDateFormat sdf_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	/**
	 * Pads to at least two digits, so 7 becomes "07".
	 */
	public static final DecimalFormat df_int_2 = new DecimalFormat("00");

	/**
	 * Always prints two decimals, so 1.5 becomes "1.50".
	 */
	public static final DecimalFormat df_double_2 = new DecimalFormat("0.00");

	public enum CalendarType {
		DAY, MONTH, YEAR
	}
}
