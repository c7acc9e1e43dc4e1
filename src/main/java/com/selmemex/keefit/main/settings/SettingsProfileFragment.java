/*
 * Loads the stored profile into the edit fields when the view is built, and writes the fields back
 * through DatabaseProvider.saveProfile on both exits. The spinner starts at the language the
 * resources currently use, not the stored one, and that start position decides which later
 * selections act. The host activity must implement OnProfileUpdateListener, because a language
 * pick calls it straight away.
 */
package com.selmemex.keefit.main.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.selmemex.keefit.been.Profile;
import com.selmemex.keefit.database.DatabaseProvider;
import com.selmemex.keefit.main.SettingsFragment;
import com.selmemex.orange.keefit_remix.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Name, gender, height, weight, age and language of profile 1 (TABLE_PROFILE), saved on back.
 * Choosing another language saves the page, applies the language and tells the host.
 */
public class SettingsProfileFragment extends Fragment {

	/**
	 * Called after a new language has been saved and pushed into the resources configuration.
	 */
	public interface OnProfileUpdateListener {
		public void onLanguageUpdate();
	}

	/** In the order of R.array.languages. */
	private static final String[] LANGUAGE_CODES = { "en", "de", "es", "fi", "fr", "it", "nl", "ru" };

	/**
	 * Fixed at 1, so this page only ever reads and writes that one profile row.
	 */
	private int profileID = 1;
	private Profile profile;
	/** The spinner position the page opened with; only another pick acts. */
	private int openedPosition;
	private OnProfileUpdateListener mCallback;

	private EditText edit_name;
	private EditText edit_height;
	private EditText edit_weight;
	private EditText edit_age;
	private RadioButton radio_female;
	private Spinner spinner_language;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_profile, container, false);
		initUI(view);
		initProfile();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast happens at attach, so a host without the listener fails at once with a
			// clear message instead of at the first language pick.
			mCallback = (OnProfileUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnProfileUpdateListener");
		}
	}

	private String currentLanguage() {
		// After applyLanguage this is the picked language, so the back button saves whatever
		// language is active.
		return getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Empty or malformed text returns the fallback. A cleared field therefore keeps the current
	 * stored value instead of writing zero: for example, an empty height field returns the
	 * profile's current height.
	 */
	private static double number(EditText edit, double fallback) {
		try {
			return Double.parseDouble(edit.getText().toString());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private void actionSaveProfile(String language) {
		profile.setName(edit_name.getText().toString());
		profile.setGender(radio_female.isChecked() ? 1 : 0);
		profile.setHeight(number(edit_height, profile.getHeight()));
		profile.setWeight(number(edit_weight, profile.getWeight()));
		// The age is truncated, so "30.9" is stored as 30.
		profile.setAge((int) number(edit_age, profile.getAge()));
		profile.setLanguage(language);
		DatabaseProvider.saveProfile(getActivity(), profileID, profile);
	}

	/** Applies the language to the app's resources configuration. */
	private void applyLanguage(String language) {
		Resources resources = getActivity().getResources();
		// The current configuration is copied so that only the locale changes. updateConfiguration
		// then makes later lookups through these resources use the new language.
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(new Locale(language));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	private void initProfile() {
		profile = DatabaseProvider.queryProfile(getActivity(), profileID);
		// There is no stored row yet, so these defaults fill the fields. Gender is left as a new
		// Profile has it.
		if (profile == null) {
			profile = new Profile();
			profile.setName("");
			profile.setHeight(170);
			profile.setWeight(60);
			profile.setAge(30);
		}
		edit_name.setText(profile.getName());
		radio_female.setChecked(profile.getGender() == 1);
		// Height and weight are shown as whole numbers, so saving unchanged fields drops stored
		// fractions: 70.6 is shown as "70" and saved back as 70.
		edit_height.setText(String.valueOf((int) profile.getHeight()));
		edit_weight.setText(String.valueOf((int) profile.getWeight()));
		edit_age.setText(String.valueOf(profile.getAge()));
		// indexOf gives -1 for a language not in LANGUAGE_CODES, and max clamps that to 0. This
		// position is recorded before setSelection so the listener can tell the initial report
		// from a real pick.
		openedPosition = Math.max(0, Arrays.asList(LANGUAGE_CODES).indexOf(currentLanguage()));
		spinner_language.setSelection(openedPosition);
	}

	private void initUI(View view) {
		ImageView button_back = (ImageView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSaveProfile(currentLanguage());
				SettingsFragment.actionBack(getActivity(), SettingsProfileFragment.this);
			}
		});
		edit_name = (EditText) view.findViewById(R.id.edit_name);
		edit_height = (EditText) view.findViewById(R.id.edit_height);
		edit_weight = (EditText) view.findViewById(R.id.edit_weight);
		edit_age = (EditText) view.findViewById(R.id.edit_age);
		radio_female = (RadioButton) view.findViewById(R.id.radio_female);
		spinner_language = (Spinner) view.findViewById(R.id.spinner_language);
		spinner_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The spinner also reports the entry it was opened with; only another pick acts.
				String language = LANGUAGE_CODES[position];
				if (position != openedPosition) {
					// The profile is saved first, so the row already names the new language before
					// the resources change and the host is told.
					actionSaveProfile(language);
					applyLanguage(language);
					mCallback.onLanguageUpdate();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
