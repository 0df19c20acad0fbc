package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import com.google.firebase.messaging.RemoteMessage;
import com.norradex.karcli.cliente.activity.WebappActivity;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.NotificationHelper;
import com.norradex.karcli.cliente.service.MyFcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class MessagingTest extends AppTest {

	private static final String GET = "location/get-push-notification";

	private void push(String last, String id, String action) {
		Map<String, String> data = Map.of("action", action, "id_push_notification_last", last, "id_push_notification", id,
				"type", "string", "key", "k" + id, "value", "v" + id);
		Robolectric.buildService(MyFcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("cliente@fcm").setData(data).build());
	}

	private void process(String... pairs) {
		Map<String, String> message = new java.util.HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			message.put(pairs[i], pairs[i + 1]);
		}
		NotificationHelper.processMessage(app, prefs, message);
	}

	@Test
	public void messagesInSequenceAreProcessedAtOnceAndAcknowledged() {
		prefs.edit().putLong("push_notification_last_id", 4).commit();
		push("4", "5", "set_pref");
		push("5", "6", "set_pref");
		assertEquals("v5 v6", prefs.getString("k5", "") + " " + prefs.getString("k6", ""));
		assertEquals(6, prefs.getLong("push_notification_last_id", 0));
		assertEquals("6", sent("location/push-notification-received").get(1).get("id_push_notification"));
		assertTrue(sent(GET).isEmpty());
	}

	@Test
	public void aGapOrGetFromDbFetchesUntilNothingIsLeft() {
		prefs.edit().putLong("push_notification_last_id", 6).commit();
		reply(GET, "200 {\"success\":true,\"id_push_notification\":9,\"object\":\"{\\\"action\\\":\\\"set_pref\\\",\\\"type\\\":\\\"int\\\",\\\"key\\\":\\\"n\\\",\\\"value\\\":\\\"3\\\"}\"}",
				"200 {\"success\":true,\"object\":\"\"}");
		push("8", "10", "set_pref");
		assertEquals(3, prefs.getInt("n", 0));
		assertEquals(9, prefs.getLong("push_notification_last_id", 0));
		assertNull(prefs.getString("k10", null));
		push("9", "10", "get-from-db");
		List<Map<String, String>> fetches = sent(GET);
		assertEquals("6 9 9", fetches.get(0).get("last_id") + " " + fetches.get(1).get("last_id") + " " + fetches.get(2).get("last_id"));
	}

	@Test
	public void logPrefsAndSetPrefActions() {
		LogHelper.getInstance(app).logInfo("Src", "fn", "hola");
		process("action", "log");
		assertEquals("hola", sent("location/log").get(0).get("message"));
		prefs.edit().putString("agency", "Agencia Ejemplo").commit();
		process("action", "prefs");
		assertTrue(sent("location/log").get(1).get("message").contains("agency=Agencia Ejemplo"));
		process("action", "set_pref", "type", "long", "key", "l", "value", "5000000000");
		process("action", "set_pref", "type", "boolean", "key", "b", "value", "true");
		assertEquals(5000000000L, prefs.getLong("l", 0));
		assertTrue(prefs.getBoolean("b", false));
		assertTrue(sent("location/log").get(3).get("message").contains("l=5000000000"));
	}

	@Test
	public void aMinimumVersionAboveThisOneStartsTheUpdateNotice() {
		process("action", "version", "version_obj", "{\"minimumVersion\":21}");
		assertNull(shadowOf(app).getNextStartedService());
		process("action", "version", "version_obj", "{\"minimumVersion\":22}");
		assertEquals("com.norradex.karcli.cliente.service.UpdateRequestService",
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(21, prefs.getInt("current_version", 0));
	}

	@Test
	public void aMessageForAnotherDeviceUnregistersThisOne() {
		prefs.edit().putInt("user", 12).putString("device_id", "mine").putBoolean("sentTokenToServer", true).commit();
		CookieManager.getInstance().setCookie(host, "session=1");
		WebappActivity web = Robolectric.setupActivity(WebappActivity.class);
		process("action", "alert", "device_id", "other");
		assertEquals(Map.of("user", "12", "token", "", "device_id", "mine", "pckg_name", ""), sent("home/external-register-token").get(0));
		assertTrue(prefs.getAll().isEmpty());
		assertFalse(CookieManager.getInstance().hasCookies());
		assertTrue(web.isFinishing());

		prefs.edit().putString("host", host).putInt("user", 12).putString("device_id", "mine").commit();
		reply("home/external-register-token", "500 {}");
		process("action", "alert", "device_id", "other");
		assertTrue(prefs.getAll().isEmpty());
	}
}
