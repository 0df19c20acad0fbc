/*
 * Shows the app's settings screen, built entirely from the preferences XML resource, and logs each
 * creation through LogHelper.
 */
package com.norradex.karcli.cliente.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.helper.LogHelper;

public class SettingsActivity extends PreferenceActivity {

	private static final String TAG = "SettingsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.getInstance(this).logInfo(TAG, "onCreate", "called");
		addPreferencesFromResource(R.xml.preferences);
	}
}
