/*
 * Robolectric tests of the app's background work against the local test server. The helpers act as
 * the platform would: they fetch the single pending job and run it in a fresh service until it
 * reports finished. The tests cover SyncJob scheduling and runs, the upgrade reports, and the
 * foreground update notice. A crash push is checked to end in an ACRA report posted to the
 * backend.
 */
package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.ContextWrapper;

import com.norradex.karcli.cliente.activity.MainActivity;
import com.norradex.karcli.cliente.helper.InstallationIdHelper;
import com.norradex.karcli.cliente.helper.NotificationHelper;
import com.norradex.karcli.cliente.helper.ServerPost;
import com.norradex.karcli.cliente.helper.UpgradeHelper;
import com.norradex.karcli.cliente.service.SyncJob;
import com.norradex.karcli.cliente.service.UpdateRequestService;

import org.acra.sender.JobSenderService;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class BackgroundJobsTest extends AppTest {

	private JobInfo pendingJob() {
		List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
		// Fails unless exactly one job is pending, which also checks that scheduling twice did not
		// add a second job.
		assertEquals(1, jobs.size());
		return jobs.get(0);
	}

	/** Does the platform's part: runs the pending job in its service until it reports finished; returns whether it said it would. */
	private boolean runPendingJob(Class<? extends JobService> service) throws Exception {
		JobInfo job = pendingJob();
		JobService instance = Robolectric.buildService(service).create().get();
		// Only the job id and extras come from the scheduled JobInfo; the other JobParameters
		// fields are empty.
		boolean working = instance.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
		// await runs the main looper while polling, so work posted there can complete before the
		// finish check passes.
		await(() -> shadowOf(instance).getIsJobFinished());
		return working;
	}

	@Test
	public void syncJobIsScheduledOnceWithTheAliveWindow() {
		prefs.edit().putInt("alive_interval", 1000).commit();
		SyncJob.scheduleJob(app, prefs, 0);
		prefs.edit().putInt("alive_interval", 2000).commit();
		// The expected interval below matches the first value, 1000, so this second call with 2000
		// leaves the scheduled job as it was.
		SyncJob.scheduleJob(app, prefs, 0);
		JobInfo job = pendingJob();
		assertEquals("sync_job", job.getExtras().getString("tag"));
		assertEquals(SyncJob.class.getName(), job.getService().getClassName());
		assertTrue(job.isPeriodic());
		assertEquals(1100000, job.getIntervalMillis());
		assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
	}

	@Test
	public void syncRunDrainsTheQueueReportsAliveAndFetchesPushesOnlyWithAUser() throws Exception {
		SyncJob.scheduleJob(app, prefs, 0);
		// With no user saved, the job still says it is working yet makes no request at all.
		assertTrue(runPendingJob(SyncJob.class));
		assertTrue(requests.isEmpty());

		prefs.edit().putInt("user", 12).putString("device_id", "d1").putBoolean("sentTokenToServer", true).putInt("current_version", 21).commit();
		// The first reply to queued is a 500, so the post stays queued and the job sends it again,
		// two requests in total.
		reply("queued", "500 {}");
		ServerPost.post(app, host + "queued", Map.of());
		reply("location/inform-alive", "200 {\"success\":true,\"has_push_notifications\":true}");
		runPendingJob(SyncJob.class);
		assertEquals(2, sent("queued").size());
		// The alive report carries the user, version and device id from preferences, plus
		// is_active true.
		assertEquals(Map.of("user", "12", "version", "21", "is_active", "true", "device_id", "d1"), sent("location/inform-alive").get(0));
		// Because the alive reply said has_push_notifications true, the job fetches pushes,
		// starting from last_id -1.
		assertEquals("-1", sent("location/get-push-notification").get(0).get("last_id"));
	}

	@Test
	public void upgradeReportsBothVersionsAndRegistersTheDeviceFromBelow18() throws Exception {
		// With no user saved nothing is recorded, so current_version stays 0.
		UpgradeHelper.onStartOrUpgrade(app);
		assertEquals(0, prefs.getInt("current_version", 0));

		// Version 17 is below 18, so besides the upgrade report the device is registered again
		// with the id from InstallationIdHelper.
		prefs.edit().putInt("user", 12).putInt("current_version", 17).putBoolean("sentTokenToServer", true).commit();
		UpgradeHelper.onStartOrUpgrade(app);
		await(() -> sent("location/inform-upgrade").size() == 1 && sent("home/register-device-id").size() == 1);
		String id = InstallationIdHelper.id(app);
		assertEquals(Map.of("user", "12", "device_id", id, "prev_version", "17", "curr_version", "21"), sent("location/inform-upgrade").get(0));
		assertEquals(Map.of("user", "12", "device_id", id), sent("home/register-device-id").get(0));
		// After both posts the stored version becomes this build's, 21.
		assertEquals(21, prefs.getInt("current_version", 0));
	}

	@Test
	public void updateNoticeRunsInTheForegroundTitledWithTheAgencyAndOpensMain() {
		// A null agency falls back to the app name as the notification title.
		for (String agency : new String[]{null, "Agencia Ejemplo"}) {
			prefs.edit().putString("agency", agency).commit();
			UpdateRequestService service = Robolectric.buildService(UpdateRequestService.class).startCommand(0, 1).get();
			Notification notification = shadowOf(service).getLastForegroundNotification();
			assertEquals(agency == null ? app.getString(R.string.app_name) : agency, notification.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void aCrashMessageSendsAReportToTheBackend() throws Exception {
		// The app read the host when it started: start it again now that the host is this test's server.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		// Calling attachBaseContext on a new ClienteApplication with the app's base context runs
		// ACRA.init again, now aimed at this server's crash-report path.
		attach.invoke(new ClienteApplication(), app.getBaseContext());
		// The crash action leads ACRA to schedule a sender job, which is awaited next and then run
		// by hand.
		NotificationHelper.processMessage(app, prefs, Map.of("action", "crash"));
		await(() -> !app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
		runPendingJob(JobSenderService.class);
		// The report is JSON and carries this build's version code, 21.
		await(() -> requests.stream().anyMatch(r -> r.startsWith("location/crash-report ") && r.contains("\"APP_VERSION_CODE\":21")));
	}
}
