/*
 * Collects a birth year and sex, checks them, and opens MainActivity with both values.
 * SexCheckListener writes the chosen sex into the package-visible sex field, where 0 means none
 * chosen. validateInput reads that field. isValidBirthYear stores the parsed year in birthYear as
 * a side effect. So openCompass only has correct values after a successful validation. The screen
 * also loads a banner ad and sends an analytics screen view.
 */
package com.solraria.geomancycompass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class InfoActivity extends BaseAdActivity implements View.OnClickListener {

	// {{ UI values
	private EditText birthYearEditText;
	RadioButton maleRadioButton;
	RadioButton femaleRadioButton;
	private Button okButton;
	// UI values }}

	int sex = 0;
	private int birthYear = 0;

	/**
	 * Shared by both radio buttons. It sets sex to SEX_MALE or SEX_FEMALE.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new SexCheckListener(this);

	/**
	 * Validates input form
	 * 
	 * @return true if OK. Otherwise false
	 */
	private boolean validateInput() {
		// Both checks run even when the first fails, so both errors show at once. Focus goes to
		// the last failing field, which is the male button when sex is missing.
		boolean result = true;
		boolean hasError = false;
		View focusView = null;

		String birthYearText = birthYearEditText.getText().toString();
		// The || chain short-circuits, so only four-character text reaches isValidBirthYear.
		if (TextUtils.isEmpty(birthYearText) || birthYearText.length() != 4
				|| !this.isValidBirthYear(birthYearText)) {
			birthYearEditText
					.setError(getString(R.string.error_invalid_birth_year));
			focusView = birthYearEditText;
			hasError = true;
		}

		if (sex == 0) {
			maleRadioButton
					.setError(getString(R.string.error_not_select_sex));
			focusView = maleRadioButton;
			hasError = true;
		}

		if (hasError) {
			focusView.requestFocus();
			result = false;
		}
		return result;
	}

	private boolean isValidBirthYear(String strBirthYear) {
		// The field is written even when the age check then fails.
		birthYear = Integer.parseInt(strBirthYear);
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		int age = currentYear - birthYear;
		// Ages 15 to 100 inclusive pass, measured against the current calendar year. In year Y,
		// birth year Y−15 passes and Y−14 fails.
		return age <= 100 && age >= 15;
	}

	/**
	 * Go to compass screen
	 */
	private void openCompass() {
		// Uses the birthYear and sex left by the preceding validateInput call.
		Intent intent = MainActivity.createIntent(this, birthYear, sex);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okButton) {
			if (validateInput()) {
				openCompass();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		// Must follow setContentView because loadAd finds the ad view by id.
		this.loadAd(R.id.adView);

		// bind UI first
		this.birthYearEditText = (EditText)findViewById(R.id.birthYearEditText);
		this.maleRadioButton = (RadioButton)findViewById(R.id.maleRadioButton);
		this.femaleRadioButton = (RadioButton)findViewById(R.id.femaleRadioButton);
		this.okButton = (Button)findViewById(R.id.okButton);

		// bind event listeners
		this.maleRadioButton.setOnCheckedChangeListener(this.checkedChangeListener);
		this.femaleRadioButton.setOnCheckedChangeListener(this.checkedChangeListener);
		this.okButton.setOnClickListener(this);

		this.getSupportActionBar().setTitle(R.string.title_activity_info);

		// [Analytics] tracker
		Tracker tracker = ((GCApplication)this.getApplication()).getTracker();
		tracker.setScreenName("InfoScreen");   // Set screen name.
		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
