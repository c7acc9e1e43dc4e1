/*
 * Reuses the tips page's layout and back button, swapping only the two string resources it shows.
 */
package com.selmemex.keefit.main.settings;

import com.selmemex.orange.keefit_remix.R;

/** A page of text with a back button: about us. */
public class SettingsAboutUsFragment extends SettingsUsefulTipsFragment {

	@Override
	protected int getTitleId() {
		return R.string.About_us;
	}

	@Override
	protected int getTextId() {
		return R.string.about_us_text;
	}
}
