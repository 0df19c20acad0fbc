package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.norradex.karcli.cliente.activity.SettingsActivity;
import com.norradex.karcli.cliente.activity.WebappActivity;
import com.norradex.karcli.cliente.helper.AppConstantHost;
import com.norradex.karcli.cliente.helper.InstallationIdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@Config(shadows = WebappActivityTest.PostingWebView.class)
public class WebappActivityTest extends AppTest {

	/** Records postUrl, which Robolectric's WebView leaves out. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			posted = url + " " + new String(data);
		}
	}

	private WebView start() {
		return Robolectric.setupActivity(WebappActivity.class).findViewById(R.id.webView);
	}

	@Test
	public void loadsTheStoredPageOnceThenLogsInAndLeavesForLoginPages() {
		prefs.edit().putString("goto_url", host + "register/main?soc=7").putInt("user", 12)
				.putString("username", "ana").putString("password", "c&l").commit();
		WebView web = start();
		assertEquals(host + "register/main?soc=7", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getUserAgentString().startsWith("AndroidApp; com.norradex.karcli.karbooking/21; Android/"));

		web = start();
		assertEquals(host + "home/login LoginForm%5Busername%5D=ana&LoginForm%5Bpassword%5D=c%26l&LoginForm%5BrememberMe%5D=1",
				((PostingWebView) shadowOf(web)).posted);
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "trip/list"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://rides.example/site/login"));
		assertEquals("LoginActivityKt", nextActivity());
		assertTrue(((WebappActivity) web.getContext()).isFinishing());

		prefs.edit().putInt("user", 0).commit();
		web = start();
		assertEquals(host, shadowOf(web).getLastLoadedUrl());
		WebappActivity.finishIfRunning();
		assertTrue(((WebappActivity) web.getContext()).isFinishing());
	}

	@Test
	public void ratingPromptNeverIsStoredAndSentToTheServer() throws Exception {
		prefs.edit().putBoolean("must_rate", true).commit();
		start();
		assertEquals(app.getString(R.string.rate_message), dialogMessage());
		assertFalse(prefs.getBoolean("must_rate", true));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> sent("location/save-preference").size() == 1);
		assertTrue(prefs.getBoolean("rate_never", false));
		Map<String, String> form = sent("location/save-preference").get(0);
		assertEquals("rate_never boolean true", form.get("name") + " " + form.get("type") + " " + form.get("value"));
	}

	@Test
	public void settingsChangeTheHostAndTheInstallationIdOutlivesThePreferences() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertTrue(settings.findPreference("agency_num") instanceof EditTextPreference);
		((EditTextPreference) settings.findPreference("host")).setText("http://127.0.0.1:1/");
		assertEquals("http://127.0.0.1:1/x", AppConstantHost.getHost(app, "x"));

		String id = InstallationIdHelper.id(app);
		assertTrue(id.matches("[0-9a-f-]{36}"));
		prefs.edit().clear().commit();
		assertEquals(id, InstallationIdHelper.id(app));
	}
}
