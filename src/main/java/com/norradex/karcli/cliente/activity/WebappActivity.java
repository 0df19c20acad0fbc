/*
 * Hosts the agency web app in a WebView and picks its first page from shared preferences. It loads
 * a one-shot redirect URL if one is set, else posts a remembered login as a form, else loads the
 * host root. Navigating to any listed login page leaves for the native login screen. A static
 * reference to the live instance lets other code close it. A pending rating request shows a dialog
 * once.
 */
package com.norradex.karcli.cliente.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.AppConstantHost;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.UpgradeHelper;
import com.norradex.karcli.cliente.helper.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Pantalla principal: la app web de la agencia en un WebView.
 */
public class WebappActivity extends AppCompatActivity {

	private static final String TAG = "WebappActivity";
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to that object, so an
	 * older instance being destroyed never clears a newer one.
	 */
	private static WebappActivity instance = null;

	/**
	 * Closes the web app screen from elsewhere, and does nothing when no instance is alive.
	 */
	public static void finishIfRunning() {
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.getInstance(this).logInfo(TAG, "onCreate", "called");
		setContentView(R.layout.activity_webapp);
		instance = this;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(Util.getUserAgent(this));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// El servidor pide un login: se vuelve a la pantalla nativa
				if (Arrays.asList(AppConstantHost.LOGIN_PAGES).contains(url)) {
					startActivity(new Intent(WebappActivity.this, LoginActivityKt.class));
					finish();
					// Returning true stops the WebView from loading the page itself, while false
					// lets every other URL load normally.
					return true;
				}
				return false;
			}
		});

		String gotoUrl = prefs.getString(AppConstant.PREF_GOTO_URL, "");
		if (!gotoUrl.equals("")) {
			// The redirect URL is cleared before it loads so it is used only once, and the next
			// creation falls through to the login or root branch.
			prefs.edit().putString(AppConstant.PREF_GOTO_URL, "").apply();
			webView.loadUrl(gotoUrl);
		} else if (prefs.getInt(AppConstant.PREF_USER, 0) != 0) {
			try {
				// Each key and value is URL-encoded separately, so a password containing & or =
				// turns into %26 or %3D and cannot split into extra fields. The remember field is
				// always sent as 1.
				String postData = URLEncoder.encode(AppConstant.LOGIN_USERNAME, "UTF-8") + "="
						+ URLEncoder.encode(prefs.getString(AppConstant.PREF_USERNAME, ""), "UTF-8") + "&"
						+ URLEncoder.encode(AppConstant.LOGIN_PASSWORD, "UTF-8") + "="
						+ URLEncoder.encode(prefs.getString(AppConstant.PREF_PASSWORD, ""), "UTF-8") + "&"
						+ URLEncoder.encode(AppConstant.LOGIN_REMEMBER, "UTF-8") + "=1";
				webView.postUrl(AppConstantHost.getHost(this, AppConstant.LOGIN_URL), postData.getBytes());
			} catch (UnsupportedEncodingException e) {
				LogHelper.getInstance(this).logError(TAG, "onCreate", e);
			}
		} else {
			webView.loadUrl(AppConstantHost.getHost(this, ""));
		}

		if (prefs.getBoolean(AppConstant.PREF_MUST_RATE, false)) {
			// The flag is reset before the dialog shows, so each time it is set the dialog appears
			// at most once, whichever button is pressed.
			prefs.edit().putBoolean(AppConstant.PREF_MUST_RATE, false).apply();
			rateDialog(prefs);
		}
	}

	/**
	 * Both the rate and never buttons save their answer through UpgradeHelper.savePrefInServer,
	 * while remind later only closes the dialog, so another prompt waits for the flag to be set
	 * again.
	 */
	private void rateDialog(final SharedPreferences prefs) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							// Opens this package's store listing. On a device with no store app
							// the failure is only logged, and the rating is still saved as done
							// below.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
						} catch (ActivityNotFoundException e) {
							LogHelper.getInstance(WebappActivity.this).logError(TAG, "rateDialog", e);
						}
						UpgradeHelper.savePrefInServer(WebappActivity.this, prefs, AppConstant.PREF_RATE_DONE, true);
					}
				})
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						UpgradeHelper.savePrefInServer(WebappActivity.this, prefs, AppConstant.PREF_RATE_NEVER, true);
					}
				})
				.setNeutralButton(R.string.remind_later, null)
				.show();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
