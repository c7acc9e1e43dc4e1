/*
 * Reads profile 1's height from the database on every call and turns a step count into kilometres
 * through an estimated stride.
 */
package com.selmemex.keefit.helper;

import android.content.Context;

import com.selmemex.keefit.been.Profile;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.global.Global;

/** Distance walked, from the step count and a stride derived from the stored profile's height. */
public class DistanceHelper {
	/** Height in cm used while no profile is stored. */
	private static final double DEFAULT_HEIGHT_CM = 170;
	/** A stride is this share of the body height. */
	private static final double STRIDE_PER_HEIGHT = 0.415;

	/** @return km */
	public static double calculateDistance(Context context, int steps) {
		Profile profile = DatabaseProvider.queryProfile(context, 1);
		double height = profile != null ? profile.getHeight() : DEFAULT_HEIGHT_CM;
		// Height in cm times 0.415 is the stride in cm, and dividing by 100000 turns cm into km.
		// Example: 10000 steps at 170 cm give 7.055 km.
		return steps * height * STRIDE_PER_HEIGHT / 100000.0;
	}

	public static String distanceFormat(double km) {
		return Global.df_double_2.format(km);
	}
}
