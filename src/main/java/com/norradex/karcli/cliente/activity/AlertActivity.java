/*
 * Shows a one-button alert whose title and message are stored in default shared preferences, and
 * reports to the server that it was read. An empty stored title means no alert is pending, so the
 * screen forwards straight to WebappActivity instead. Pressing OK reads the stored forward mode
 * and argument, starts the matching screen, then blanks the title so a later launch skips the
 * alert.
 */
package com.norradex.karcli.cliente.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.ServerPost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AlertActivity extends Activity {

	private static final String TAG = "AlertActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_alert);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String msgTitle = settings.getString(AppConstant.PREF_ALERT_TITLE, "");
		// The title doubles as the pending-alert flag: okButton clears it, so reopening after a
		// dismissal lands here and goes to the web app.
		if (msgTitle.equals("")) {
			startActivity(new Intent(this, WebappActivity.class));
			finish();
			// Returning here also keeps the read report below from being sent for an alert that
			// does not exist.
			return;
		}

		((TextView) findViewById(R.id.alert_title)).setText(msgTitle);

		String msgMessage = settings.getString(AppConstant.PREF_ALERT_MESSAGE, "");
		((TextView) findViewById(R.id.alert_message)).setText(msgMessage);

		Button button1 = findViewById(R.id.alert_button1);
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				okButton();
			}
		});

		Button button2 = findViewById(R.id.alert_button2);
		// This alert offers a single action, so the second button of the shared layout is hidden.
		button2.setVisibility(View.GONE);

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		HashMap<String, String> serverArgs = new HashMap<String, String>();
		// Missing preferences fall back to user 0, alert id 0 and an empty device id.
		serverArgs.put("user", String.valueOf(settings.getInt(AppConstant.PREF_USER, 0)));
		serverArgs.put("alert_id", String.valueOf(settings.getLong(AppConstant.PREF_ALERT_ID, 0)));
		serverArgs.put("action", "read");
		serverArgs.put("time", sdf.format(new Date()));
		serverArgs.put("device_id", settings.getString(AppConstant.PREF_DEVICE_ID, ""));

		ServerPost.PostAsync informAlert = new ServerPost.PostAsync(AlertActivity.this, AppConstant.INFORM_ALERT_URL, serverArgs);
		informAlert.execute();
		LogHelper.getInstance(this).logInfo(TAG, "onCreate", "finished");
	}

	private void okButton() {
		LogHelper.getInstance(this).logInfo(TAG, "ACTION", "okButton");
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored mode the default is ALERT_FORWARD_NOTHING, so OK only dismisses.
		int alertForward = settings.getInt(AppConstant.PREF_ALERT_FORWARD, AppConstant.ALERT_FORWARD_NOTHING);
		String argument = settings.getString(AppConstant.PREF_ALERT_ARGUMENT, "");
		Intent i = null;
		// 0: no forward, 1: review this app, 4: review another app, 2: web app, 3: app system settings
		if (alertForward != AppConstant.ALERT_FORWARD_NOTHING) {
			if (alertForward == AppConstant.ALERT_FORWARD_UPDATE) {
				String appPackageName = getPackageName(); // get... package name of current app
				i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			} else if (alertForward == AppConstant.ALERT_FORWARD_MARKET) {
				// Here the stored argument is used as another package name for the store page.
				i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + argument));
			} else if (alertForward == AppConstant.ALERT_FORWARD_WEBAPP) {
				WebappActivity.finishIfRunning();
				i = new Intent(this, WebappActivity.class);
			} else if (alertForward == AppConstant.ALERT_FORWARD_PERMISSIONS) {
				i = new Intent();
				i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				i.setData(uri);
			}
			// A mode matching none of the branches leaves the intent null, so nothing is started.
			if (i != null) {
				// A missing handler, such as no store app for market URIs, is only logged and the
				// alert is still dismissed.
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					LogHelper.getInstance(this).logError(TAG, "okButton", e);
				}
			}
		}

		// Cleared even when forwarding failed, which marks the alert as handled for the next
		// launch.
		settings.edit().putString(AppConstant.PREF_ALERT_TITLE, "").apply();

		finish();
	}
}
