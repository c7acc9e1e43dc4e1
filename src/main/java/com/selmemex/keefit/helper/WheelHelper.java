/*
 * Static helpers for a wheel picker: show or hide its container, and select the entry whose text
 * equals a given value.
 */
package com.selmemex.keefit.helper;

import android.view.View;

import kankan.wheel.widget.WheelView;

public class WheelHelper {

	public static void showWheel(View view_wheel) {
		view_wheel.setVisibility(View.VISIBLE);
	}

	public static void hideWheel(View view_wheel) {
		view_wheel.setVisibility(View.GONE);
	}

	/** Selects the array entry equal to the text; the wheel stays as it is when none is. */
	public static void setWheelCurrentItem(String text, String[] array, WheelView wheel) {
		// Linear scan from index 0, so when entries repeat the first match wins.
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(text)) {
				wheel.setCurrentItem(i);
				return;
			}
		}
	}
}
