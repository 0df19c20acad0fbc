/*
 * Turns an alert payload (a map of strings) into a system notification and reports its receipt to
 * the server. newCustomNotification parses the numeric fields, stores the action and button fields
 * in the default SharedPreferences, and calls showCustomNotification. That method posts the
 * notification and then stores the alert id, title, message and forward code. Everything the
 * opened activity needs is therefore in preferences rather than in the Intent, which carries no
 * extras. Finally a "received" record is posted through ServerPost.
 */
package com.norradex.karcli.cliente.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.activity.AlertActivity;
import com.norradex.karcli.cliente.activity.ConfirmActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AlertHelper {


	/**
	 * Source label written with every log entry from this class.
	 */
	private static final String TAG = "TripHelper";


	/**
	 * Called from NotificationHelper.processMessage for action "alert". The values under alert_id,
	 * forward and sound must be numeric strings; a missing or non-numeric one throws
	 * NumberFormatException before anything is stored or shown.
	 */
	public static void newCustomNotification (ContextWrapper context, Map<String, String> data) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		long alertId = Long.valueOf(data.get("alert_id"));
		String message = data.get("message");
		String title = data.get("title");
		int forward = Integer.valueOf(data.get("forward"));


		// Only a positive value turns on the default notification sound; for example "1" plays it
		// and "0" stays silent.
		int sound = Integer.valueOf(data.get("sound"));

		LogHelper.getInstance(context).logInfo(TAG, "newCustomNotification", "AlertID: " + alertId
				+ ", title: " + title);

		// Una alerta con dos acciones se muestra en ConfirmActivity
		prefs.edit().putString(AppConstant.PREF_ALERT_ARGUMENT, data.get("argument"))
				.putString(AppConstant.PREF_ALERT_URL_ACTION1, data.get("url_action1"))
				.putString(AppConstant.PREF_ALERT_URL_ACTION2, data.get("url_action2"))
				.putString(AppConstant.PREF_ALERT_BUTTON_TXT1, data.get("button_txt1"))
				.putString(AppConstant.PREF_ALERT_BUTTON_TXT2, data.get("button_txt2")).apply();
		// The presence of url_action1 alone chooses ConfirmActivity; url_action2 is stored but not
		// checked here.
		showCustomNotification(context, alertId, title, message, forward, sound,
				data.get("url_action1") != null ? ConfirmActivity.class : AlertActivity.class);

		// Receipt report: user is 0 when none is stored, and time is the device's local clock as
		// yyyy-MM-dd HH:mm:ss.
		Map<String, String > dataKeys = new HashMap<>();
		dataKeys.put("user", String.valueOf(prefs.getInt(AppConstant.PREF_USER, 0)));
		dataKeys.put("alert_id", String.valueOf(alertId));
		dataKeys.put("action", "received");
		dataKeys.put("time", dateFormat.format(new Date()));
		dataKeys.put("device_id", prefs.getString(AppConstant.PREF_DEVICE_ID, ""));

		// The relative inform-alert path is appended to the host stored in preferences (see
		// AppConstantHost.getHost).
		ServerPost.post(context, AppConstantHost.getHost(context, AppConstant.INFORM_ALERT_URL), dataKeys);
	}

	/**
	 * Builds and posts the notification whose tap opens the given activity class with an Intent
	 * that has no extras.
	 */
	private static void showCustomNotification (ContextWrapper context,
												long alertId, String title, String message, int forward, int sound, Class<?> activity) {
		final Intent alertNotificationIntent = new Intent(context, activity);
		PendingIntent alertNotificationPendingIntent =
				PendingIntent.getActivity(
						context,
						0,
						alertNotificationIntent,
						0
				);

		// Channels exist only from Android O, so older versions get an empty id; on O and later
		// createChannel registers the channel and returns its fixed id.
		final String NOTIFICATION_CHANNEL_ID = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? NotificationHelper.createChannel(context) : "");

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
				NOTIFICATION_CHANNEL_ID)
				.setContentTitle(title)
				.setTicker(title)
				.setContentText(message).setSmallIcon(R.drawable.ic_stat_ic_notification)
				.setColor(ContextCompat.getColor(context, R.color.action_bar_primary))
				.setOngoing(false).setContentIntent(alertNotificationPendingIntent)
				.setAutoCancel(true);

		if (sound > 0) {
			Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(notificationSound);
		}

		final Notification notification = builder.build();

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/*
	 * Con el ID, la nueva notificacion reemplaza a la anterior si no fue eliminada.
	 */
		notificationManager.notify(AppConstant.NOTIF_ID_ALERT, notification);

		// Written after notify, one apply per key, so the tapped activity can read the alert id,
		// title, message and forward code of the most recent alert.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		prefs.edit().putLong(AppConstant.PREF_ALERT_ID, alertId).apply();
		prefs.edit().putString(AppConstant.PREF_ALERT_TITLE, title).apply();
		prefs.edit().putString(AppConstant.PREF_ALERT_MESSAGE, message).apply();
		prefs.edit().putInt(AppConstant.PREF_ALERT_FORWARD, forward).apply();
	}

}
