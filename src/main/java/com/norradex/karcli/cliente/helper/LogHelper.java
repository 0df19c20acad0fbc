/*
 * Process-wide logger that writes each entry to Android Log and to a local table through
 * LogDbHelper. After a write, if at least one whole day has passed since the last purge, it
 * deletes old rows and saves the new purge time in preferences. sendLog uploads every stored row
 * and deletes each one after its post call. sendStringAsLog posts a single entry directly without
 * storing it.
 */
package com.norradex.karcli.cliente.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norradex.karcli.cliente.db.LogDbHelper;
import com.norradex.karcli.cliente.db.LogItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogHelper {
	public static final String INFO = "I";
	public static final String WARNING = "W";
	public static final String ERROR = "E";

	/**
	 * Built on the first getInstance call, keeping that call's context for the life of the
	 * process.
	 */
	private static LogHelper instance = null;

	private LogDbHelper logDbHelper = null;
	private Context context;
	private SharedPreferences prefs;
	private long processDate;
	private SimpleDateFormat dateFormat;

	protected LogHelper(Context context) {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		this.context = context;

		logDbHelper = new LogDbHelper(this.context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// On first use the current time is stored, so the first purge comes one day after the
		// first run.
		processDate = prefs.getLong(AppConstant.PREF_LOG_DELETE_OLD, 0);
		if (processDate == 0) {
			processDate = (new Date()).getTime();
			prefs.edit().putLong(AppConstant.PREF_LOG_DELETE_OLD, processDate).apply();
		}
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static LogHelper getInstance (Context context) {
		if (instance == null) {
			instance = new LogHelper(context);
		}
		return instance;
	}

	public void log(String type, String source, String function, String message) {
		if (logDbHelper != null) {
			LogItem logItem = new LogItem();
			logItem.setType(type);
			logItem.setSource(source);
			logItem.setFunction(function);
			logItem.setMessage(message);

			logDbHelper.addItem(logItem);

			// TimeUnit.convert truncates. A gap of 23 h 59 min gives 0 days and no purge; 25 h
			// gives 1 and triggers one.
			long diff = logItem.getDatetime().getTime() - processDate;
			if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 1) {

				// The purge time is the current time, not the item's timestamp, and it is saved so
				// the daily schedule continues across restarts.
				processDate = (new Date()).getTime();

				prefs.edit().putLong(AppConstant.PREF_LOG_DELETE_OLD, processDate).apply();

				logDbHelper.deleteOld(1);
			}

		}
	}

	public void logInfo(String source, String function, String message) {
		Log.i(source, function + " - " + message);
		log(INFO, source, function, message);
	}

	public void logWarning(String source, String function, String message) {
		Log.w(source, function + " - " + message);
		log(WARNING, source, function, message);
	}

	/**
	 * The stored message is the exception message followed by the full stack trace text; a null
	 * message becomes the text "null".
	 */
	public void logError (String source, String function, Exception e) {
		Log.e(source, function + " - " + e.getMessage());
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		log(ERROR, source, function, e.getMessage() + sw.toString());
	}

	public void logError (String source, String function, String message) {
		Log.e(source, function + " - " + message);
		log(ERROR, source, function, message);
	}

	public void logError (String source, String function, String message, Exception e) {
		Log.e(source, function + " - " + message);
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		log(ERROR, source, function, message + sw.toString());
	}

	/**
	 * The user is read once, before the loop. Each row is posted and then deleted as soon as the
	 * post call returns.
	 */
	public void sendLog() {
		int user = prefs.getInt(AppConstant.PREF_USER, 0);
		if (logDbHelper != null) {
			for (LogItem logItem : logDbHelper.getAll()) {
				Map<String, String> dataKeys = new HashMap<>();
				dataKeys.put("user", String.valueOf(user));
				dataKeys.put("device_id", prefs.getString(AppConstant.PREF_DEVICE_ID, ""));
				dataKeys.put("datetime", dateFormat.format(logItem.getDatetime()));
				dataKeys.put("type", String.valueOf(logItem.getType()));
				dataKeys.put("source", String.valueOf(logItem.getSource()));
				dataKeys.put("function", String.valueOf(logItem.getFunction()));
				dataKeys.put("message", String.valueOf(logItem.getMessage()));

				ServerPost.post(context,
						AppConstantHost.getHost(context, AppConstant.LOG_URL), dataKeys);

				logDbHelper.delete(logItem.getId());
			}
		}
	}

	/**
	 * Does not touch the database. The type is always INFO and the timestamp is now.
	 */
	public void sendStringAsLog(int user, String source, String function, String message) {
		Map<String, String> dataKeys = new HashMap<>();
		dataKeys.put("user", String.valueOf(user));
		dataKeys.put("device_id", prefs.getString(AppConstant.PREF_DEVICE_ID, ""));
		dataKeys.put("datetime", dateFormat.format(new Date().getTime()));
		dataKeys.put("type", String.valueOf(LogHelper.INFO));
		dataKeys.put("source", String.valueOf(source));
		dataKeys.put("function", String.valueOf(function));
		dataKeys.put("message", String.valueOf(message));

		ServerPost.post(context, AppConstantHost.getHost(context, AppConstant.LOG_URL), dataKeys);
	}
}
