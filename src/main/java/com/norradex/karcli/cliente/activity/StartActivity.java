/*
 * Shows a start screen that asks the server for the latest and minimum app versions, then either
 * prompts for an update or moves on to the next screen after a minimum display time. StartAsync
 * fetches the version JSON off the main thread. Its result opens updateDialog, starts
 * SleepThenContinueAsync, or shows the retry button, which runs StartAsync again.
 * SleepThenContinueAsync waits out the rest of ACTIVITY_MINIMUM_DURATION since mStartTime and then
 * calls startNextActivity. That method fills preference defaults, checks Play Services and picks
 * the web app, login or register screen from shared preferences.
 */
package com.norradex.karcli.cliente.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.AppConstantHost;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.ServerGet;
import com.norradex.karcli.cliente.helper.UpgradeHelper;
import com.norradex.karcli.cliente.service.SyncJob;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    private static final String TAG = "StartActivity";
    /**
     * Minimum time in milliseconds the start screen stays up, counted from mStartTime.
     */
    private static final int ACTIVITY_MINIMUM_DURATION = 3000;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Button mRetryButton;
    /**
     * Set once in onCreate and not reset on retry, so a retry after the minimum has passed
     * continues without waiting.
     */
    private long mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.getInstance(this).logInfo(TAG, "onCreate", "called");
        setContentView(R.layout.activity_start);

        mRetryButton = findViewById(R.id.retryButton);
        // Stays hidden until a version check fails, Play Services report a recoverable error or
        // the user returns from the store; a click hides it again and restarts the whole version
        // check.
        mRetryButton.setVisibility(View.GONE);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRetryButton.setVisibility(View.GONE);
                new StartAsync(StartActivity.this).execute();
            }
        });

        // Taken before the first check starts, so server latency counts toward the minimum
        // duration.
        mStartTime = System.currentTimeMillis();

        new StartAsync(this).execute();
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, and when isRequired is true
     * there is no remind-later button, so the only way on is the store and then the retry button.
     */
    private void updateDialog(final StartActivity activity, boolean isRequired) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.new_version)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String appPackageName = activity.getPackageName();
                        try {
                            // If no app handles the market URI the error is only logged, and the
                            // retry button is still shown below.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException e) {
                            LogHelper.getInstance(activity).logError(TAG, "updateDialog", e);
                        }
                        // Back from the store without updating, the user can check again.
                        activity.mRetryButton.setVisibility(View.VISIBLE);
                    }
                })
                .setCancelable(false);
        if (!isRequired) {
            builder.setNegativeButton(R.string.remind_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Continues as if the installed version were current, still keeping the
                    // minimum screen time.
                    new SleepThenContinueAsync(activity).execute();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void startNextActivity() {
        // Must run before the host preference is read below, since it writes the default host when
        // none is stored.
        setPreferencesDefaultValues();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        UpgradeHelper.onStartOrUpgrade(this);

        // When Play Services are unavailable no screen is started and finish below is skipped.
        if (checkPlayServices()) {
            // if there is a url from the intent, open it in the webapp with the configured host
            if (getIntent().getData() != null) {
                String originHost = "https://app.example/";
                String targetHost = sharedPref.getString(AppConstant.PREF_HOST, "");
                String link = getIntent().getData().toString();
                if (link.startsWith(originHost)) {
                    String webViewUrl = link.replace(originHost, targetHost);
                    sharedPref.edit().putString(AppConstant.PREF_GOTO_URL, webViewUrl).apply();
                }
                startActivity(new Intent(this, WebappActivity.class));
            } else {
                // A user id of 0, which is also the default when none is stored, sends the user to
                // login.
                int user = sharedPref.getInt(AppConstant.PREF_USER, 0);
                if (user == 0) {
                    startActivity(new Intent(this, LoginActivityKt.class));
                } else {
                    boolean sentTokenToServer = sharedPref.getBoolean(AppConstant.PREF_SENT_TOKEN_TO_SERVER, false);
                    if (!sentTokenToServer) {
                        startActivity(new Intent(this, RegisterActivityKt.class));
                    } else {
                        // syncros check
                        SyncJob.scheduleJob(this, sharedPref, 10);

                        // rating check
                        int initial = sharedPref.getInt(AppConstant.PREF_RATE_COUNTER_INCR, AppConstant.DEFAULT_RATE_COUNTER_INCR);
                        // Each start that reaches this point counts down by one. For example, with
                        // no stored counter and an increment of 5, the counter becomes 4 and is
                        // saved. Later starts store 3, 2, 1 and then 0, and at 0 PREF_MUST_RATE is
                        // set. After that the counter computes to -1 and is not stored, so it
                        // stays at 0 and the flag is set on every start until rating is done or
                        // refused.
                        int counter = sharedPref.getInt(AppConstant.PREF_RATE_COUNTER, initial) - 1;
                        boolean rateDone = sharedPref.getBoolean(AppConstant.PREF_RATE_DONE, false);
                        boolean rateNever = sharedPref.getBoolean(AppConstant.PREF_RATE_NEVER, false);
                        // Keeps the stored counter from going below zero.
                        if (counter >= 0) {
                            sharedPref.edit().putInt(AppConstant.PREF_RATE_COUNTER, counter).apply();
                        }
                        if (!rateDone && counter <= 0 && !rateNever) {
                            sharedPref.edit().putBoolean(AppConstant.PREF_MUST_RATE, true).apply();
                        }

                        startActivity(new Intent(this, WebappActivity.class));
                    }
                }
            }
            // The start screen never stays in the back stack behind the next one. Unsupported Play
            // Services finish it in checkPlayServices; a recoverable error keeps it for the retry.
            finish();
        }
    }

    /**
     * Returns false unless Play Services report SUCCESS; a recoverable error shows the system
     * dialog and the retry button, any other closes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                mRetryButton.setVisibility(View.VISIBLE);
            } else {
                Log.e(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * With readAgain false, setDefaultValues applies the XML defaults only when they have not been
     * applied before. The host and agency number are then checked separately, because an absent
     * value and an empty one both count as unset here.
     */
    private void setPreferencesDefaultValues() {
        // set default values from xml
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // if there is no host set proper host... using our default value
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPref.getString(AppConstant.PREF_HOST, "").equals("")) {
            // check if it was obtained from google play
            PackageManager pm = this.getPackageManager();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(this.getPackageName(), 0);
                String installer = pm.getInstallerPackageName(applicationInfo.packageName);
                if ("com.android.vending".equals(installer)) {

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            sharedPref.edit().putString(AppConstant.PREF_HOST, "https://app.example/").apply();
        }
        if (sharedPref.getString(AppConstant.PREF_AGENCY_NUM, "").equals("")) {
            // An agency number that is absent or empty becomes "0".
            sharedPref.edit().putString(AppConstant.PREF_AGENCY_NUM, "0").apply();
        }
    }

    /**
     * Holds the activity through a weak reference so the pending network call does not keep a
     * destroyed activity reachable.
     */
    private static class StartAsync extends AsyncTask<Void, Void, JSONObject> {
        private WeakReference<StartActivity> activityReference;

        StartAsync(StartActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            StartActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing())
                return null;
            // A null result, including the early return above, is treated as a failure in
            // onPostExecute and shows the retry button.
            return ServerGet.getJSON(AppConstantHost.getHost(activity, AppConstant.VERSION_URL));
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            StartActivity activity = activityReference.get();
            // The activity may have finished or been collected while the request ran, so nothing
            // is shown then.
            if (activity == null || activity.isFinishing())
                return;

            if (json != null) {
                try {
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    int currentVersion = pInfo.versionCode;
                        // An update prompt appears only when the server's current version is above
                        // the installed versionCode, and it is required when the minimum is also
                        // above it. For example, with installed 10 and current 12, a minimum of 11
                        // gives a required dialog and a minimum of 9 an optional one.
                        if (json.getInt(AppConstant.VERSION_CURRENT_VAR) > currentVersion) {
                        activity.updateDialog(activity, json.getInt(AppConstant.VERSION_MINIMUM_VAR) > currentVersion);
                    } else {
                        new SleepThenContinueAsync(activity).execute();
                    }
                } catch (PackageManager.NameNotFoundException | JSONException e) {
                    activity.mRetryButton.setVisibility(View.VISIBLE);
                }
            } else {
                activity.mRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns no data; the JSONObject result type is always null and only the delay and the
     * follow-up call matter.
     */
    private static class SleepThenContinueAsync extends AsyncTask<Void, Void, JSONObject> {
        private WeakReference<StartActivity> activityReference;

        SleepThenContinueAsync(StartActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            StartActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing())
                return null;
            // For example, if 1200 ms have passed since mStartTime it sleeps 1800 ms; past 3000 ms
            // the value is zero or negative and it continues at once.
            long sleepTime = ACTIVITY_MINIMUM_DURATION - (System.currentTimeMillis() - activity.mStartTime);
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the next screen still starts.
                    Log.e(TAG, e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            StartActivity activity = activityReference.get();
            // Checked again because the activity may have finished during the sleep.
            if (activity == null || activity.isFinishing())
                return;

            activity.startNextActivity();
        }
    }
}
