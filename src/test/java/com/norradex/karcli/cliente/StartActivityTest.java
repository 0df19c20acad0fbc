package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.norradex.karcli.cliente.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTest {

	@Test
	public void failedVersionCheckShowsRetry() throws Exception {
		prefs.edit().putString("host", "http://127.0.0.1:9/").commit();
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		View retry = activity.findViewById(R.id.retryButton);
		await(() -> retry.getVisibility() == View.VISIBLE);
	}
}
