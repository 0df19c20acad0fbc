/*
 * Pulls queued messages from the server one at a time and acts on each. getNotificationsFromServer
 * posts the stored last_id and passes each returned object to processMessage. After that it
 * advances the stored id and asks again, until the server returns an empty object or an error. A
 * static flag keeps a second loop from starting while one runs. processMessage picks what to do
 * from the message fields: unregister, show an alert, upload logs or preferences, set a
 * preference, send a crash report, or check the app version. createChannel supplies the channel
 * AlertHelper posts to.
 */
package com.norradex.karcli.cliente.helper;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.norradex.karcli.cliente.service.UpdateRequestService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

	private static final String TAG = "NotificationHelper";
	/**
	 * True while a fetch loop runs; isGettingNotifications exposes it.
	 */
	private static boolean mGettingLastNotifications = false;

	public static boolean isGettingNotifications () {
		return mGettingLastNotifications;
	}

	/**
	 * A call made while the flag is set returns at once without fetching.
	 */
	public static void getNotificationsFromServer (ContextWrapper context) {
		if (mGettingLastNotifications) {
			return;
		} else {
			mGettingLastNotifications = true;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean keepTrying = true;

		Map<String, String> dataKeys = new HashMap<>();
		dataKeys.put("user", String.valueOf(prefs.getInt(AppConstant.PREF_USER, 0)));
		dataKeys.put("device_id", prefs.getString(AppConstant.PREF_DEVICE_ID, ""));

		while (keepTrying) {
			// Get last received id
			try {
				// Re-read on every pass, so after a message is processed the next request asks for
				// the one after it. Trace: stored 7, the server returns id 8, 8 is stored, the
				// next request sends 8, an empty object ends the loop.
				dataKeys.put("last_id",
						String.valueOf(prefs.getLong(AppConstant.PREF_PUSH_NOTIFICATION_LAST_ID,
								AppConstant.PUSH_NOTIFICATION_LAST_ID_DEFAULT)));
				JSONObject jso = ServerDirectPost.performPost(
						AppConstantHost.getHost(context, AppConstant.PUSH_NOTIFICATION_GET_URL), dataKeys,
						context
				);
				// The loop ends on a null reply, success false, an empty "object", or a JSON or IO
				// error.
				if (jso != null && jso.getBoolean("success")) {
					String strObject = jso.getString("object");
					if (!strObject.equals("")) { //Tenemos un mensaje
						JSONObject object = new JSONObject(strObject);

						Map<String, String> message = new HashMap<>();

						Iterator<String> keys = object.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							message.put(key, object.getString(key));
						}

						LogHelper.getInstance(context).logInfo(
								TAG, "getNotificationsFromServer",
								"Action: " + message.get("action"));

						processMessage(context, prefs, message);

						// Saved only after processMessage returns, so a RuntimeException thrown
						// while processing leaves the id unchanged and the same message is asked
						// for again on a later call.
						prefs.edit().putLong(AppConstant.PREF_PUSH_NOTIFICATION_LAST_ID,
								jso.getLong("id_push_notification")).apply();
					} else { // No mas notificaciones
						LogHelper.getInstance(context).logInfo(TAG,
								"getNotificationsFromServer", "Done");
						keepTrying = false;
					}
				} else { // No success or null
					LogHelper.getInstance(context).logInfo(TAG,
							"getNotificationsFromServer", "Error in response: " + jso);
					keepTrying = false;
				}

			} catch (JSONException e) {
				LogHelper.getInstance(context).logError(TAG, "getNotificationsFromServer", e);
				keepTrying = false;
			} catch (IOException e) {
				LogHelper.getInstance(context).logError(TAG, "getNotificationsFromServer", e);
				keepTrying = false;
			} catch (RuntimeException e) {
				// Later fetches must not be blocked by this one.
				mGettingLastNotifications = false;
				throw e;
			}
		}
		// Cleared on every normal exit so the next call can fetch.
		mGettingLastNotifications = false;
	}

	/**
	 * Tells the server a message id was received. The reply is ignored, and an IOException is
	 * logged without being passed on.
	 */
	public static void informReceived (Context context, SharedPreferences preferences,
									   long idPushNotification) {
		Map<String, String> dataKeys = new HashMap<>();

		dataKeys.put("user", String.valueOf(preferences.getInt(AppConstant.PREF_USER, 0)));
		dataKeys.put("device_id", preferences.getString(AppConstant.PREF_DEVICE_ID, ""));
		dataKeys.put("id_push_notification", String.valueOf(idPushNotification));

		// Aviso al server
		try {
			ServerDirectPost.performPost(AppConstantHost.getHost(context,
					AppConstant.PUSH_NOTIFICATION_INFORM_RECEIVED_URL), dataKeys, context);
		} catch (IOException e) {
			LogHelper.getInstance(context).logError(TAG, "informReceived", e);
		}
	}

	/**
	 * Checked in order. A non-empty device_id that differs from the stored one unregisters the
	 * device and does nothing else. Otherwise "action" must be present, because a missing action
	 * throws NullPointerException at the first equals.
	 */
	public static void processMessage (ContextWrapper context, SharedPreferences prefs,
									   Map<String, String> message) {
		String deviceId = message.get("device_id");
		String myDeviceId = prefs.getString(AppConstant.PREF_DEVICE_ID, "");
		if (deviceId != null && !deviceId.equals("") && !deviceId.equals(myDeviceId)) {
			RegisterHelperKt.unregister(context);
		} else if(message.get("action").equals("alert")) {
			AlertHelper.newCustomNotification(context, message);
			ServerPost.postAllPendings(context);
		} else if (message.get("action").equals("log")) {
			LogHelper.getInstance(context).sendLog();
			ServerPost.postAllPendings(context);
		} else if (message.get("action").equals("prefs")) {
			// The preferences are dumped into a log entry, and then the whole log table is
			// uploaded.
			Map<String, ?> prefMap = prefs.getAll();
			LogHelper.getInstance(context).logInfo(TAG, "logPreferences", prefMap.toString());
			LogHelper.getInstance(context).sendLog();
			ServerPost.postAllPendings(context);
		} else if (message.get("action").equals("set_pref")) {
			// The map and the user are read before setPreference runs, so changing the user key
			// through set_pref still reports under the earlier user.
			Map<String, ?> prefMap = prefs.getAll();
			int user = prefs.getInt(AppConstant.PREF_USER, 0);
			setPreference(prefs, message);
			LogHelper.getInstance(context).sendStringAsLog(user, TAG, "setPreference", prefMap.toString());

			ServerPost.postAllPendings(context);
		} else if (message.get("action").equals("crash")) {
			// Sends an ACRA report without stopping the app.
			ACRA.getErrorReporter().handleSilentException(null);
		} else {
			// Any other action is treated as version information; the warning is logged only when
			// checkVersion returns false.
			boolean isUpToDate = checkVersion(context, message);
			if (!isUpToDate) {
				try {
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);
					LogHelper.getInstance(context).logWarning(TAG, "onMessageReceived",
							"Old Version: " + pInfo.versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					LogHelper.getInstance(context).logError(TAG, "onMessageReceived", e);
				}
			}
		}
	}

	/**
	 * An unknown or missing type is ignored. An int or long value that fails to parse throws
	 * NumberFormatException. For booleans, any value other than "true" (case-insensitive) stores
	 * false.
	 */
	private static void setPreference(SharedPreferences prefs, Map<String,String> message) {
		String type = message.get("type");
		String key = message.get("key");
		String value = message.get("value");
		if (AppConstant.TYPE_STRING.equals(type)) {
			prefs.edit().putString(key, value).apply();
		} else if (AppConstant.TYPE_INTEGER.equals(type)) {
			prefs.edit().putInt(key, Integer.valueOf(value)).apply();
		} else if ("long".equals(type)) {
			prefs.edit().putLong(key, Long.valueOf(value)).apply();
		} else if (AppConstant.TYPE_BOOLEAN.equals(type)) {
			prefs.edit().putBoolean(key, Boolean.valueOf(value)).apply();
		}
	}


	/**
	 * Evalua la versión de la app y la información de actualización recibida. Si debe actualizarse,
	 * se inicia el servicio de actualización. La version actual se guarda en las preferencias para
	 * futuras consultas.
	 * @param context Contexto de referencia.
	 * @param message Informacion del mensaje recibido.
	 * @return False si debe actualizarse.
	 */
	private static boolean checkVersion (Context context, Map<String, String> message) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			int currentVersion = pInfo.versionCode;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Writes the installed version code only when it differs from the stored one.
			if (currentVersion != prefs.getInt(AppConstant.PREF_CURRENT_VERSION, 0)) {
				prefs.edit().putInt(AppConstant.PREF_CURRENT_VERSION, currentVersion).apply();
			}
			JSONObject versionObj = new JSONObject(message.get("version_obj"));
			int minimumVersion = versionObj.getInt(AppConstant.VERSION_MINIMUM_VAR);
			// For example, installed 40 and minimum 42 starts the update service and returns
			// false. Any parse or package error is logged and reported as up to date.
			if (minimumVersion > currentVersion) {
				UpdateRequestService.startService(context.getApplicationContext());
				return false;
			}
		} catch (JSONException e) {
			LogHelper.getInstance(context).logError(TAG, "checkVersion", e);
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.getInstance(context).logError(TAG, "checkVersion", e);
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.O)
	@NonNull
	public static synchronized String createChannel(Context context) {
		final String id = "karcli_service";
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence name = "karcli_channel";
		int importance = NotificationManager.IMPORTANCE_HIGH;

		NotificationChannel mChannel = new NotificationChannel(id, name, importance);

		mChannel.enableLights(true);
		// Sets the notification light color for notifications posted to this
		// channel, if the device supports this feature.
		mChannel.setLightColor(Color.BLUE);

		 if (mNotificationManager != null) {
			mNotificationManager.createNotificationChannel(mChannel);
		}
		return id;
	}
}
