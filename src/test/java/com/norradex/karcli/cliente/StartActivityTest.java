package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.norradex.karcli.cliente.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

public class StartActivityTest extends AppTest {

	private static final String VERSION = "app/client-version";

	@Test
	public void failedVersionCheckShowsRetry() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		prefs.edit().putString("host", "http://127.0.0.1:" + closedPort + "/").commit();
		View retry = Robolectric.setupActivity(StartActivity.class).findViewById(R.id.retryButton);
		await(() -> retry.getVisibility() == View.VISIBLE);
	}

	@Test
	public void replyWithoutKeysShowsRetryAndATapRetries() throws Exception {
		reply(VERSION, "200 {}", "200 {\"currentVersion\":21,\"minimumVersion\":1}");
		View retry = Robolectric.setupActivity(StartActivity.class).findViewById(R.id.retryButton);
		await(() -> retry.getVisibility() == View.VISIBLE);
		retry.performClick();
		assertEquals(View.GONE, retry.getVisibility());
		await(() -> "LoginActivityKt".equals(nextActivity()));
	}

	@Test
	public void newerVersionOffersUpdateAndRemindLaterOnlyWhenNotRequired() throws Exception {
		reply(VERSION, "200 {\"currentVersion\":22,\"minimumVersion\":21}", "200 {\"currentVersion\":22,\"minimumVersion\":22}");
		for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
			Robolectric.setupActivity(StartActivity.class);
			await(() -> app.getString(R.string.new_version).equals(dialogMessage()));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(visibility, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			dialog.dismiss();
		}
		assertNull(nextActivity());
	}

	@Test
	public void afterTheStoreWithoutUpdatingRetryChecksAgain() throws Exception {
		reply(VERSION, "200 {\"currentVersion\":22,\"minimumVersion\":1}", "200 {\"currentVersion\":22,\"minimumVersion\":1}");
		shadowOf(app).checkActivities(true);
		View retry = Robolectric.setupActivity(StartActivity.class).findViewById(R.id.retryButton);
		await(() -> app.getString(R.string.new_version).equals(dialogMessage()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> retry.getVisibility() == View.VISIBLE);
		retry.performClick();
		await(() -> sent(VERSION).size() == 2 && app.getString(R.string.new_version).equals(dialogMessage()));
	}

	@Test
	public void routesByStoredUser() throws Exception {
		reply(VERSION, "200 {\"currentVersion\":21,\"minimumVersion\":1}", "200 {\"currentVersion\":21,\"minimumVersion\":1}",
				"200 {\"currentVersion\":21,\"minimumVersion\":1}", "200 {\"currentVersion\":21,\"minimumVersion\":1}");
		Robolectric.setupActivity(StartActivity.class);
		await(() -> "LoginActivityKt".equals(nextActivity()));
		assertEquals("0", prefs.getString("agency_num", ""));
		assertEquals(host, prefs.getString("host", ""));

		prefs.edit().putInt("user", 12).commit();
		Robolectric.setupActivity(StartActivity.class);
		await(() -> "RegisterActivityKt".equals(nextActivity()));

		prefs.edit().putBoolean("sentTokenToServer", true).putInt("rate_counter", 1).commit();
		Robolectric.setupActivity(StartActivity.class);
		await(() -> "WebappActivity".equals(nextActivity()));
		assertEquals(0, prefs.getInt("rate_counter", -1));
		assertTrue(prefs.getBoolean("must_rate", false));
		JobScheduler scheduler = app.getSystemService(JobScheduler.class);
		assertEquals("sync_job", scheduler.getAllPendingJobs().get(0).getExtras().getString("tag"));

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/trip/view?id=3"));
		Robolectric.buildActivity(StartActivity.class, link).setup();
		await(() -> "WebappActivity".equals(nextActivity()));
		assertEquals(host + "trip/view?id=3", prefs.getString("goto_url", ""));
	}

	@Test
	public void withoutPlayServicesShowsTheirDialogAndGoesOnOnceFixed() throws Exception {
		PlayServices.result = 9;
		reply(VERSION, "200 {\"currentVersion\":21,\"minimumVersion\":1}", "200 {\"currentVersion\":21,\"minimumVersion\":1}");
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		View retry = activity.findViewById(R.id.retryButton);
		await(() -> retry.getVisibility() == View.VISIBLE);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		assertNull(nextActivity());
		PlayServices.result = 0;
		retry.performClick();
		await(() -> "LoginActivityKt".equals(nextActivity()));
	}
}
