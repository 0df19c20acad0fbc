/*
 * Shows a two-button confirmation built from an alert stored in default shared preferences,
 * reusing the alert layout. Opening it posts a read report for the stored alert id; each button
 * posts the user, time and device id to its own stored action URL and closes the screen. Every
 * post runs in a background AsyncTask that afterwards calls ServerPost.postAllPendings. Captions,
 * colours and URLs are all read once in onCreate.
 */
package com.norradex.karcli.cliente.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.AppConstantHost;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.ServerPost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ConfirmActivity extends Activity {

	private static final String TAG = "ConfirmActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		((TextView) findViewById(R.id.alert_title)).setText(settings.getString(AppConstant.PREF_ALERT_TITLE, ""));

		String msgMessage = settings.getString(AppConstant.PREF_ALERT_MESSAGE, "");
		((TextView) findViewById(R.id.alert_message)).setText(msgMessage);

		// URLs are captured as finals when the screen is created, so later preference changes do
		// not affect the buttons.
		final String url1 = settings.getString(AppConstant.PREF_ALERT_URL_ACTION1, "");

		Button button1 = findViewById(R.id.alert_button1);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonPressed(settings, url1);
			}
		});
		button1.setBackgroundResource(android.R.color.holo_green_dark);
		// If no caption is stored, the button shows an empty label.
		button1.setText(settings.getString(AppConstant.PREF_ALERT_BUTTON_TXT1, ""));

		final String url2 = settings.getString(AppConstant.PREF_ALERT_URL_ACTION2, "");

		Button button2 = findViewById(R.id.alert_button2);
		button2.setBackgroundResource(android.R.color.holo_red_dark);
		button2.setText(settings.getString(AppConstant.PREF_ALERT_BUTTON_TXT2, ""));
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonPressed(settings, url2);
			}
		});

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		HashMap<String, String> serverArgs = new HashMap<String, String>();
		serverArgs.put("user", String.valueOf(settings.getInt(AppConstant.PREF_USER, 0)));
		serverArgs.put("alert_id", String.valueOf(settings.getLong(AppConstant.PREF_ALERT_ID, 0)));
		serverArgs.put("action", "read");
		serverArgs.put("time", sdf.format(new Date()));
		serverArgs.put("device_id", settings.getString(AppConstant.PREF_DEVICE_ID, ""));

		// The posts run in doInBackground, off the UI thread, and the map arrives as params[0].
		AsyncTask<HashMap<String, String>, Void, Void> informAsync = new AsyncTask<HashMap<String, String>, Void, Void>() {
			@Override
			protected Void doInBackground(HashMap<String, String>... params) {
				ServerPost.post(ConfirmActivity.this, AppConstantHost.getHost(ConfirmActivity.this, AppConstant.INFORM_ALERT_URL), params[0]);
				ServerPost.postAllPendings(ConfirmActivity.this); //Cuando tenemos pendientes enviamos este(y todo)
				return null;
			}
		};
		informAsync.execute(serverArgs);
		LogHelper.getInstance(this).logInfo(TAG, "onCreate", "finished");
	}

	/**
	 * Shared by both buttons, which differ only in the URL passed. The report carries no alert id
	 * or action, so the target URL alone identifies which choice was made.
	 */
	private void buttonPressed(SharedPreferences settings, String url) {
		LogHelper.getInstance(this).logInfo(TAG, "ACTION", "buttonPressed: " + url);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		HashMap<String, String> serverArgs = new HashMap<String, String>();
		serverArgs.put("user", String.valueOf(settings.getInt(AppConstant.PREF_USER, 0)));
		serverArgs.put("time", sdf.format(new Date()));
		serverArgs.put("device_id", settings.getString(AppConstant.PREF_DEVICE_ID, ""));

		AsyncTask<HashMap<String, String>, Void, Void> informAsync = new AsyncTask<HashMap<String, String>, Void, Void>() {
			@Override
			protected Void doInBackground(HashMap<String, String>... params) {
				ServerPost.post(ConfirmActivity.this, AppConstantHost.getHost(ConfirmActivity.this, url), params[0]);
				ServerPost.postAllPendings(ConfirmActivity.this); //Cuando tenemos pendientes enviamos este(y todo)
				return null;
			}
		};
		informAsync.execute(serverArgs);

		// Called right after the post is scheduled, so the screen closes without waiting; the
		// anonymous task keeps a reference to this activity until its post finishes.
		finish();
	}
}
