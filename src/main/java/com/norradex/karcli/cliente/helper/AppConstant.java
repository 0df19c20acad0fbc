/*
 * Central table of names shared by the helpers. It holds the keys in the default
 * SharedPreferences, relative server paths, form field names, alert forward codes, type tags for
 * remote preference setting, and the single alert notification id. The paths are relative;
 * AppConstantHost.getHost appends each one to the stored host before it is posted.
 * clearPreferencesOnUnregister is the only behaviour here: it resets the login state kept under
 * two of these keys.
 */
package com.norradex.karcli.cliente.helper;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings("SameParameterValue")
public class AppConstant {

	/**
	 * Numeric defaults; this file does not read them.
	 */
	public static final int DEFAULT_ALIVE_INTERVAL = 60;

	public static final int DEFAULT_RATE_COUNTER_INCR = 100;

	/**
	 * Preference keys. PREF_USER holds an int user id that callers read with a default of 0,
	 * meaning no user.
	 */
	public static final String PREF_AGENCY = "agency";
	public static final String PREF_PASSWORD = "password";

	public static final String PREF_HOST = "host";

	/**
	 * Stored as a string and parsed to int by AppConstantHost.getAgency.
	 */
	public static final String PREF_AGENCY_NUM = "agency_num";

	public static final String PREF_DEVICE_ID = "device_id";
	public static final String PREF_NAME = "name";
	public static final String PREF_USER = "user";
	public static final String PREF_CURRENT_VERSION = "current_version";
	/**
	 * Id of the last server message processed by NotificationHelper, read as a long with
	 * PUSH_NOTIFICATION_LAST_ID_DEFAULT when absent.
	 */
	public static final String PREF_PUSH_NOTIFICATION_LAST_ID = "push_notification_last_id";
	public static final String PREF_LOGIN_ERROR_COUNTER = "login_error_counter";
	public static final String PREF_TIME_INITIALIZED = "time_initialized";
	public static final String PREF_RATE_COUNTER = "rate_counter";
	public static final String PREF_MUST_RATE = "must_rate";
	public static final String PREF_RATE_NEVER = "rate_never";
	public static final String PREF_RATE_DONE = "rate_done";
	public static final String PREF_RATE_COUNTER_INCR = "rate_counter_incr";
	public static final String PREF_ALIVE_INTERVAL = "alive_interval";

	public static final String PREF_GOTO_URL = "goto_url";

	/**
	 * Epoch millis of LogHelper's last purge of old rows; LogHelper treats 0 as never set.
	 */
	public static final String PREF_LOG_DELETE_OLD = "log_delete_old";

	/**
	 * Alert keys: AlertHelper writes the id, title, message and forward code in
	 * showCustomNotification and the rest in newCustomNotification.
	 */
	public static final String PREF_ALERT_ID = "alert_id";
	public static final String PREF_ALERT_TITLE = "alert_title";
	public static final String PREF_ALERT_MESSAGE = "alert_message";
	public static final String PREF_ALERT_FORWARD = "alert_forward";
	public static final String PREF_ALERT_URL_ACTION1 = "alert_url_action1";
	public static final String PREF_ALERT_URL_ACTION2 = "alert_url_action2";
	public static final String PREF_ALERT_ARGUMENT = "alert_argument";
	public static final String PREF_ALERT_BUTTON_TXT1 = "alert_button_txt1";
	public static final String PREF_ALERT_BUTTON_TXT2 = "alert_button_txt2";

	/**
	 * Codes the alert "forward" field may carry; AlertHelper stores the number as received without
	 * checking it against this range.
	 */
	public static final int ALERT_FORWARD_NOTHING = 0;
	public static final int ALERT_FORWARD_UPDATE = 1;
	public static final int ALERT_FORWARD_WEBAPP = 2;
	public static final int ALERT_FORWARD_PERMISSIONS = 3;
	public static final int ALERT_FORWARD_MARKET = 4;

	/**
	 * Login path and form field names; LOGIN_SUCCESS_FIELD is the boolean key also reused below
	 * for register and password-reset replies.
	 */
	public static final String LOGIN_URL = "home/login";
	public static final String LOGIN_USERNAME = "LoginForm[username]";
	public static final String LOGIN_PASSWORD = "LoginForm[password]";
	public static final String LOGIN_REMEMBER = "LoginForm[rememberMe]";
	public static final String LOGIN_PASS = "pass";
	public static final String LOGIN_USER = "user";
	public static final String LOGIN_USERID_FIELD = "userId";
	public static final String LOGIN_NAME_FIELD = "name";
	public static final String LOGIN_AGENCY_FIELD = "agency";
	public static final String LOGIN_DRIVER_FIELD = "driver";
	public static final String LOGIN_SUCCESS_FIELD = "success";

	public static final String EXT_LOGIN_URL = "home/external-login-app";
	public static final String EXT_FORGOT_URL = "home/external-request-password-reset-app";

	public static final String REGISTER_URL = "home/external-register-token";
	public static final String REGISTER_USERID = "user";
	public static final String REGISTER_SUCCESS_FIELD = LOGIN_SUCCESS_FIELD;
	public static final String REGISTER_TOKEN = "token";
	public static final String REGISTER_CLIENT_URL = "register/main";
	public static final String REGISTER_PCKG_NAME = "pckg_name";
	/**
	 * These reuse preference key names, so a server field such as the alive interval or device id
	 * has the same name as the key it is stored under.
	 */
	public static final String REGISTER_ALIVE_INTERVAL_FIELD = PREF_ALIVE_INTERVAL;
	public static final String REGISTER_DEVICE_ID = PREF_DEVICE_ID;

	public static final String REGISTER_DEVICE_ID_URL = "home/register-device-id";
	public static final String USER_AGENT_PREFIX = "AndroidApp; ";

	public static final String FORGOT_USERNAME = "PasswordResetRequestForm[username]";
	public static final String FORGOT_EMAIL = "PasswordResetRequestForm[email]";
	public static final String FORGOT_SUCCESS_FIELD = LOGIN_SUCCESS_FIELD;
	public static final String FORGOT_USER = "user";
	public static final String FORGOT_MAIL = "email";

	public static final String URLCODE_FINISH_NEWTRIPACTIVITY = "FinishNewTripActivity";

	public static final String REGISTRATION_COMPLETE = "registrationComplete";

	/**
	 * PREF_TOKEN has the same value as REGISTER_TOKEN, and PREF_USER the same as LOGIN_USER, so
	 * these pairs name the same string.
	 */
	public static final String PREF_SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static final String PREF_TOKEN = "token";
	public static final String PREF_USERNAME = "username";


	/**
	 * Paths posted by the helpers: INFORM_ALERT_URL by AlertHelper, the push-notification paths by
	 * NotificationHelper, and LOG_URL by LogHelper.
	 */
	public static final String INFORM_ALERT_URL = "location/inform-alert";

	public static final String INFORM_UPGRADE_URL = "location/inform-upgrade";

	public static final String VERSION_URL = "app/client-version";

	public static final String VERSION_CURRENT_VAR = "currentVersion";

	public static final String VERSION_MINIMUM_VAR = "minimumVersion";

	public static final String INFORM_ALIVE_URL = "location/inform-alive";

	/**
	 * Sent as last_id when no message has been processed yet, so the server starts from its first
	 * queued message.
	 */
	public static final long PUSH_NOTIFICATION_LAST_ID_DEFAULT = -1;

	public static final String PUSH_NOTIFICATION_GET_URL = "location/get-push-notification";

	public static final String PUSH_NOTIFICATION_INFORM_RECEIVED_URL = "location/push-notification-received";

	public static final String LOG_URL = "location/log";

	public static final String GET_SOCIETE_NUMBER_URL = "app/get-societe-number";

	/**
	 * Tags matched by NotificationHelper.setPreference to choose the SharedPreferences put method;
	 * "long" is matched there as a literal and has no constant here.
	 */
	public static final String TYPE_STRING = "string";
	public static final String TYPE_INTEGER = "int";
	public static final String TYPE_BOOLEAN = "boolean";

	public static final String SAVE_PREF_IN_SERVER_URL = "location/save-preference";

	public static final String SYNC_JOB = "sync_job";

	/**
	 * Because every alert uses this one id, a new alert replaces one still shown.
	 */
	public static final int NOTIF_ID_ALERT = 5;

	/**
	 * Sets the user back to 0 and the token-sent flag to false; other keys such as device id, host
	 * and alert data are left unchanged.
	 */
	public static void clearPreferencesOnUnregister (ContextWrapper context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.edit().putInt(PREF_USER, 0).apply();
		prefs.edit().putBoolean(PREF_SENT_TOKEN_TO_SERVER, false).apply();
	}

}
