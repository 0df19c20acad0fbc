/*
 * Runs version-upgrade work at app start and mirrors single preferences to the server.
 * onStartOrUpgrade compares the installed versionCode with the one stored in default
 * SharedPreferences. For a stored user, it reports a change and runs one-off steps when versions
 * 18 and 33 are crossed. Server reports go through ServerPost from AsyncTask background work, and
 * each one carries the user number and the device id from InstallationIdHelper. savePrefInServer
 * writes a value locally first and then sends it, reading it back from the preferences.
 */
package com.norradex.karcli.cliente.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UpgradeHelper {

    private static final String TAG = "UpgradeHelper";

    public static void onStartOrUpgrade(final Context context) {
        try {
            int newVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // This is 0 when no version has been stored yet; the version-gated steps below then
            // skip, since they need prevVersion > 0.
            int prevVersion = prefs.getInt(AppConstant.PREF_CURRENT_VERSION, 0);
            int user = prefs.getInt(AppConstant.PREF_USER, 0);
            boolean sentTokenToServer= prefs.getBoolean(AppConstant.PREF_SENT_TOKEN_TO_SERVER, false);

            // Nothing runs without a stored user, not even recording the version. So if no version
            // was ever stored, the first start after a user is set sees prevVersion 0 and only
            // sends the upgrade report.
            if (user != 0) {
                // prevVersion was already read, so overwriting the stored version here doesn't
                // change the comparisons below.
                setDefaultPreferences(prefs, newVersion);
                if (prevVersion != newVersion) {
                    upgradeMessage(context, prefs, prevVersion, newVersion);
                }

                // The steps chain: moving from 17 to 35 with the token sent runs upgradeMessage,
                // upgradeTo18 and upgradeTo33, while moving from 20 to 35 skips upgradeTo18.
                if (prevVersion > 0 && prevVersion < 18 && newVersion >= 18 && sentTokenToServer) {
                    upgradeTo18(context, prefs);
                }

                if (prevVersion > 0 && prevVersion < 33 && newVersion >= 33 && sentTokenToServer) {
                    upgradeTo33(context, prefs);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.getInstance(context).logError(TAG, "onStartOrUpgrade", e);
        }
    }

    /**
     * apply updates the in-memory preferences at once, so savePreferenceInServer reads this new
     * value back even before the disk write finishes.
     */
    public static void savePrefInServer(Context context, SharedPreferences prefs, String pref, boolean value) {
        prefs.edit().putBoolean(pref, value).apply();
        savePreferenceInServer(context, prefs, AppConstant.TYPE_BOOLEAN, pref);
    }

    public static void savePrefInServer(Context context, SharedPreferences prefs, String pref, int value) {
        prefs.edit().putInt(pref, value).apply();
        savePreferenceInServer(context, prefs, AppConstant.TYPE_INTEGER, pref);
    }

    public static void savePrefInServer(Context context, SharedPreferences prefs, String pref, String value) {
        prefs.edit().putString(pref, value).apply();
        savePreferenceInServer(context, prefs, AppConstant.TYPE_STRING, pref);
    }

    private static void setDefaultPreferences(SharedPreferences prefs, final int newVersion) {
        prefs.edit().putInt(AppConstant.PREF_CURRENT_VERSION, newVersion).apply();
    }

    private static void upgradeMessage(final Context context, SharedPreferences prefs, int prevVersion, int newVersion) {
        LogHelper.getInstance(context).logInfo(TAG, "upgradeMessage", "called");

        // The device id is stored again on each call, so PREF_DEVICE_ID follows whatever
        // InstallationIdHelper returns.
        String deviceId = InstallationIdHelper.id(context);
        prefs.edit().putString(AppConstant.PREF_DEVICE_ID, deviceId).apply();

        HashMap<String, String> parameters= new HashMap<String, String>();
        parameters.put("user", String.valueOf(prefs.getInt(AppConstant.PREF_USER, 0)));
        parameters.put("device_id", deviceId);
        parameters.put("prev_version", String.valueOf(prevVersion));
        parameters.put("curr_version", String.valueOf(newVersion));
        // The post blocks on the network, so it runs in doInBackground. The postAllPendings call
        // after it also tries any items still queued, without the connectivity check that post
        // applies.
        new AsyncTask<HashMap<String, String>, Void, Void> () {
            @Override
            protected Void doInBackground(HashMap<String, String>... params) {
                ServerPost.post(context, AppConstantHost.getHost(context, AppConstant.INFORM_UPGRADE_URL), params[0]);
                ServerPost.postAllPendings(context);
                return null;
            }

        }.execute(parameters);
    }

    private static void upgradeTo18(final Context context, SharedPreferences prefs) {
        LogHelper.getInstance(context).logInfo(TAG, "upgradeTo18", "called");

        final String deviceId = InstallationIdHelper.id(context);
        prefs.edit().putString(AppConstant.PREF_DEVICE_ID, deviceId).apply();

        final HashMap<String, String> parameters= new HashMap<String, String>();
        parameters.put("user", String.valueOf(prefs.getInt(AppConstant.PREF_USER, 0)));
        parameters.put("device_id", deviceId);
        new AsyncTask<HashMap<String, String>, Void, Void> () {
            @Override
            protected Void doInBackground(HashMap<String, String>... params) {
                ServerPost.post(context, AppConstantHost.getHost(context, AppConstant.REGISTER_DEVICE_ID_URL), params[0]);
                ServerPost.postAllPendings(context);
                return null;
            }

        }.execute(parameters);
    }

    private static void upgradeTo33(final Context context, SharedPreferences prefs) {
        LogHelper.getInstance(context).logInfo(TAG, "upgradeTo33", "called");

        // The pattern has no zone, so the stored text is the device's local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        prefs.edit().putString(AppConstant.PREF_TIME_INITIALIZED, dateFormat.format(new Date())).apply();
    }

    private static void savePreferenceInServer(final Context context, SharedPreferences prefs, final String type, final String name) {
        String deviceId = InstallationIdHelper.id(context);
        prefs.edit().putString(AppConstant.PREF_DEVICE_ID, deviceId).apply();

        final HashMap<String, String> parameters= new HashMap<>();
        parameters.put("user", String.valueOf(prefs.getInt(AppConstant.PREF_USER, 0)));
        parameters.put("device_id", deviceId);
        parameters.put("name", name);
        parameters.put("type", type);
        // The value is read back with the getter that matches type; a type equal to none of the
        // three constants sends no value parameter.
        if (type.equals(AppConstant.TYPE_STRING)) {
            parameters.put("value", prefs.getString(name, ""));
        }
        if (type.equals(AppConstant.TYPE_BOOLEAN)) {
            parameters.put("value", String.valueOf(prefs.getBoolean(name, false)));
        }
        if (type.equals(AppConstant.TYPE_INTEGER)) {
            parameters.put("value", String.valueOf(prefs.getInt(name, 0)));
        }
        new AsyncTask<HashMap<String, String>, Void, Void> () {
            @Override
            protected Void doInBackground(HashMap<String, String>... params) {
                ServerPost.post(context, AppConstantHost.getHost(context, AppConstant.SAVE_PREF_IN_SERVER_URL), params[0]);
                ServerPost.postAllPendings(context);
                return null;
            }

        }.execute(parameters);
    }
}
