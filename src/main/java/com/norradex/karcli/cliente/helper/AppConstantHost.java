/*
 * Builds server URLs. getHost appends a relative path to the host stored under PREF_HOST, or to
 * the built-in host when none is stored. LOGIN_PAGES lists full URLs on the built-in host.
 * getAgency parses the stored agency number.
 */
package com.norradex.karcli.cliente.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings("SameParameterValue")
public class AppConstantHost {
	public static final String PROD_HOST = "https://rides.example/";

	public static final String HOST = PROD_HOST;

	/**
	 * Lists the host both with and without its trailing slash, so either form matches.
	 */
	public static final String[] LOGIN_PAGES = new String[]{
			PROD_HOST,
			PROD_HOST.substring(0, PROD_HOST.length() - 1),
			PROD_HOST + "home/index",
			PROD_HOST + "site/login",
			PROD_HOST + "site/sessionless-app"
	};

	public static String getHost(Context context, String uri) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Paths are appended directly, so a stored host must end with "/".
		String host = prefs.getString(AppConstant.PREF_HOST, HOST);
		return host + uri;
	}

	public static int getAgency(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored value that is not numeric throws NumberFormatException; an absent one gives 0.
		return Integer.valueOf(prefs.getString(AppConstant.PREF_AGENCY_NUM, "0"));
	}


}
