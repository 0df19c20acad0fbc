/*
 * Start screen that shows a button labelled with the stored agency name and records in default
 * shared preferences the time it was created; the button opens WebappActivity and closes this
 * screen.
 */
package com.norradex.karcli.cliente.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

	private static final String TAG = "MainActivity";
	private ProgressDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.getInstance(this).logInfo(TAG, "onCreate", "called");
		setContentView(R.layout.activity_main);

		final Button button = findViewById(R.id.startButton);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String agencyName = settings.getString(AppConstant.PREF_AGENCY, "");
		// The start_button string takes the agency name as a format argument; when none is stored
		// it gets an empty string.
		button.setText(this.getString(R.string.start_button, agencyName));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initApp();
			}
		});

		//Guarda el momento en el que se inicializo el servicio.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stored as local time text in yyyy-MM-dd HH:mm:ss form and overwritten on every onCreate,
		// including a recreation after rotation.
		settings.edit().putString(AppConstant.PREF_TIME_INITIALIZED, sdf.format(new Date())).apply();

	}

	private void initApp() {
		final Intent intent = new Intent(this, WebappActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from the web app does not
		// return here.
		finish();
	}
}
