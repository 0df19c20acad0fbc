package com.norradex.karcli.cliente.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norradex.karcli.cliente.AppTest;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.ServerPost;

import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LocalStoreTest extends AppTest {

	@Test
	public void offlinePostsWaitAndGoOutInOrderUntilTheFirstFailure() {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		for (int i = 1; i <= 3; i++) {
			assertFalse(ServerPost.post(app, host + "q" + i, Map.of("n", "" + i)));
		}
		assertTrue(requests.isEmpty());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		reply("q2", "500 {}");
		assertEquals(2, ServerPost.postAllPendings(app));
		assertEquals(List.of("q1 n=1", "q2 n=2"), requests);
		List<PostItem> left = new PostDbHelper(app).getAll();
		assertEquals(host + "q2 n=2", left.get(0).getUrl() + " " + left.get(0).getDataString());
		assertEquals(host + "q3", left.get(1).getUrl());
	}

	@Test
	public void logPurgesDailyAndIsSentFieldByField() {
		LogItem old = new LogItem();
		old.setDatetime(new Date(old.getDatetime().getTime() - TimeUnit.DAYS.toMillis(2)));
		new LogDbHelper(app).addItem(old);
		prefs.edit().putInt("user", 12).putString("device_id", "d1").putLong("log_delete_old", old.getDatetime().getTime()).commit();
		LogHelper.getInstance(app).logInfo("Src", "fn", "hola");
		assertEquals(1, new LogDbHelper(app).getAll().size());

		LogHelper.getInstance(app).sendLog();
		Map<String, String> form = sent("location/log").get(0);
		assertTrue(form.remove("datetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Map.of("user", "12", "device_id", "d1", "type", "I", "source", "Src", "function", "fn", "message", "hola"), form);
		assertTrue(new LogDbHelper(app).getAll().isEmpty());
	}
}
