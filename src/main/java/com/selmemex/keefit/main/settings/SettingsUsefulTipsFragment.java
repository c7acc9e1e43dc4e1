/*
 * Inflates a shared text layout, fills its title and body from the two resource-id hooks, and
 * returns to the settings list on back. Subclasses override getTitleId and getTextId to reuse the
 * page, as SettingsAboutUsFragment does. onCreateView calls both hooks while the view is built.
 */
package com.selmemex.keefit.main.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.keefit.main.SettingsFragment;
import com.selmemex.orange.keefit_remix.R;

/** A page of text with a back button: the useful tips. */
public class SettingsUsefulTipsFragment extends Fragment {

	protected int getTitleId() {
		return R.string.Useful_tips;
	}

	protected int getTextId() {
		return R.string.useful_tips_text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_text, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(getTitleId());
		((TextView) view.findViewById(R.id.text_content)).setText(getTextId());
		view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved here, unlike the profile and reminder pages.
				SettingsFragment.actionBack(getActivity(), SettingsUsefulTipsFragment.this);
			}
		});
		return view;
	}
}
