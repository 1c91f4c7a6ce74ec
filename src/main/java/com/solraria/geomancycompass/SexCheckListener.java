/*
 * Keeps InfoActivity's two sex radio buttons opposite and stores the sex code of the checked one.
 */
package com.solraria.geomancycompass;

import android.widget.CompoundButton;

/**
 * Listener for sex check
 */
class SexCheckListener implements CompoundButton.OnCheckedChangeListener {
	final InfoActivity activity;

	SexCheckListener(InfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.maleRadioButton) {
			// The other button's callback then sets this one to the state it already has. That
			// fires no further change and ends the chain.
			activity.femaleRadioButton.setChecked(!isChecked);
			if (isChecked) {
				activity.sex = MainActivity.SEX_MALE;
			}
		} else {
			activity.maleRadioButton.setChecked(!isChecked);
			if (isChecked) {
				activity.sex = MainActivity.SEX_FEMALE;
			}
		}
	}
}
