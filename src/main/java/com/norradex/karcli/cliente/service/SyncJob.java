/*
 * Runs a recurring background job that, for a logged-in user, uploads pending data and reports the
 * device as alive, fetching notifications when the server says some are waiting. scheduleJob
 * registers the job with FirebaseJobDispatcher. On each run onStartJob hands the work to JobAsync
 * on a background thread, and JobAsync's onPostExecute calls jobFinished to end the run. onStopJob
 * cancels that task and asks for a retry.
 */
package com.norradex.karcli.cliente.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.AppConstantHost;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.NotificationHelper;
import com.norradex.karcli.cliente.helper.ServerDirectPost;
import com.norradex.karcli.cliente.helper.ServerPost;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncJob extends JobService {
    public static final String TAG = "SyncJob";

    /**
     * Holds the task of the current run so onStopJob can cancel it; each start replaces it.
     */
    private AsyncTask<Void, Void, Void> mBackgroundTask;

    /**
     * The job may run any time from alive_delay to 1.1 times that many seconds, with the upper
     * bound truncated, for example 15 gives a window of 15 to 16. On a scheduling failure it calls
     * itself with tries minus one, so up to tries extra attempts are made. With tries 0 a failure
     * is dropped.
     */
    public static void scheduleJob(Context ctx, SharedPreferences prefs_main, int tries){
        int alive_delay = prefs_main.getInt(AppConstant.PREF_ALIVE_INTERVAL, AppConstant.DEFAULT_ALIVE_INTERVAL);
        double alive_delay_plus = alive_delay * 1.1;

        GooglePlayDriver driver = new GooglePlayDriver(ctx);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);
        // Replace-current false keeps a job already scheduled under this tag, so calling this
        // again does not reset its timing.
        Job job = dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(SyncJob.class)
                .setTrigger(Trigger.executionWindow(alive_delay, (int)alive_delay_plus))
                // uniquely identifies the job
                .setTag(AppConstant.SYNC_JOB)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(false)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
        try{
            // mustSchedule reports failure by throwing ScheduleFailedException rather than
            // returning a result code.
            dispatcher.mustSchedule(job);
        }catch(FirebaseJobDispatcher.ScheduleFailedException e){
            // SI FALLA INTENTO DE NUEVO
            if(tries > 0){
                scheduleJob(ctx, prefs_main, tries -1);
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        // Offload the task to Async
        mBackgroundTask = new JobAsync(this, job);
        mBackgroundTask.execute();

        // Answers the question: "Is there still work going on?" Yes: JobAsync calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Answers the question: "Should this job be retried?"
        if(mBackgroundTask != null){
            // cancel(true) interrupts the background thread. Returning true asks the dispatcher to
            // run the job again under the exponential retry strategy set in scheduleJob.
            mBackgroundTask.cancel(true);
        }
        return true;
    }

    /**
     * Sends user id, version, whether the token was sent ("true" or "false") and device id; prefs
     * that are missing go as 0, "false" and "". It runs on the JobAsync thread because it does a
     * blocking network post. A missing "success" or "has_push_notifications" key and network
     * errors are logged and swallowed, so a failed report still lets the run finish.
     */
    protected void informAlive(ContextWrapper context, SharedPreferences prefs_main) {
        int user = prefs_main.getInt(AppConstant.PREF_USER, 0);
        int current_version = prefs_main.getInt(AppConstant.PREF_CURRENT_VERSION, 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("user", String.valueOf(user));
        params.put("version", String.valueOf(current_version));
        params.put("is_active", String.valueOf(prefs_main.getBoolean(AppConstant.PREF_SENT_TOKEN_TO_SERVER, false)));
        params.put("device_id", prefs_main.getString(AppConstant.PREF_DEVICE_ID, ""));

        try {
            JSONObject rta_inform = ServerDirectPost.performPost(AppConstantHost.getHost(context, AppConstant.INFORM_ALIVE_URL), params, context);
            // SI HAY NOTIFICACIONES PENDIENTES LAS PIDO AL SERVIDOR
            if(rta_inform != null){
                if(rta_inform.getBoolean("success")){
                    if(rta_inform.getBoolean("has_push_notifications")){
                        NotificationHelper.getNotificationsFromServer(context);
                    }
                }
            }
        } catch (JSONException e) {
            LogHelper.getInstance(context).logError(TAG, "onHandleIntent", e);
        } catch (IOException e) {
            LogHelper.getInstance(context).logError(TAG, "onHandleIntent", e);
        }
    }

    /**
     * Static with a weak reference so the task does not keep the service alive; both callbacks do
     * nothing once it has been collected.
     */
    private static class JobAsync extends AsyncTask<Void, Void, Void> {
        private WeakReference<SyncJob> jobReference;
        /**
         * Kept so onPostExecute can pass the same parameters back to jobFinished.
         */
        private final JobParameters jobParameters;

        JobAsync(SyncJob job_ref, JobParameters job_params){
            jobReference = new WeakReference<SyncJob>(job_ref);
            jobParameters = job_params;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // ENVIO LO QUE TENGO GUARDADO PENDIENTE, SOLO SI ESTOY LOGUEADO
            SyncJob job = jobReference.get();
            if(job == null){
                return null;
            }
            SharedPreferences prefs_main = PreferenceManager.getDefaultSharedPreferences(job);
            // A stored user of 0 means no login: nothing is sent, but the run still finishes
            // normally.
            if(prefs_main.getInt(AppConstant.PREF_USER, 0) != 0) {
                // Pending data is posted before the alive report, so the report goes out after the
                // upload has been attempted.
                ServerPost.postAllPendings(job);
                // INFORMO QUE ESTOY CORRIENDO
                job.informAlive(job, prefs_main);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ignore) {
            SyncJob job = jobReference.get();
            if(job == null){
                return;
            }
            // USES "false" AS IT DOES NOT WANT TO RE-SCHEDULE ITSELF
            job.jobFinished(jobParameters, false);
        }
    }
}
