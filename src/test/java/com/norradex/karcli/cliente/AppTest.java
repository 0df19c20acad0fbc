package com.norradex.karcli.cliente;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: a device with Google Play services, a fresh LogHelper, and a local
 * HTTP server standing for the backend (the "host" preference points at it) that records every
 * request and answers what each test queued, else 200 {"success":true}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PlayServices.class)
public abstract class AppTest {
	protected Application app;
	protected SharedPreferences prefs;
	protected String host;
	private HttpServer server;
	/** "path body" of each request, in arrival order. */
	protected final List<String> requests = new CopyOnWriteArrayList<>();
	private final Map<String, Deque<String>> replies = new ConcurrentHashMap<>();

	@Implements(GooglePlayServicesUtilLight.class)
	public static class PlayServices {
		public static int result;

		@Implementation
		public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
			return result;
		}
	}

	@Before
	public void setUpApp() throws Exception {
		Field instance = LogHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PlayServices.result = 0;
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring(1);
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(path + " " + body);
			Deque<String> queue = replies.get(path);
			String reply = queue == null || queue.isEmpty() ? "200 {\"success\":true}" : queue.poll();
			byte[] bytes = reply.substring(4).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(Integer.parseInt(reply.substring(0, 3)), bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		prefs.edit().putString("host", host).commit();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Does the device's part for Firebase: its init provider creates the default app. */
	protected void startFirebase() {
		FirebaseApp.clearInstancesForTest();
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norradex.karcli.karbooking.firebaseinitprovider");
	}

	/** Queues answers for a path, each "CODE body", e.g. "200 {}". */
	protected void reply(String path, String... answers) {
		replies.computeIfAbsent(path, p -> new ConcurrentLinkedDeque<>()).addAll(List.of(answers));
	}

	/** The form fields of each request sent to a path, in order. */
	protected List<Map<String, String>> sent(String path) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String request : requests) {
			if (request.startsWith(path + " ")) {
				Map<String, String> form = new HashMap<>();
				for (String pair : request.substring(path.length() + 1).split("&")) {
					String[] kv = pair.split("=", 2);
					form.put(Uri.decode(kv[0].replace('+', ' ')), kv.length > 1 ? Uri.decode(kv[1].replace('+', ' ')) : "");
				}
				list.add(form);
			}
		}
		return list;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	protected void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out; requests: " + requests);
	}

	/** The message of the dialog shown last, or null when none shows. */
	protected String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The class name of the next activity the app started, its URI when it names no class, or null. */
	protected String nextActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		String name = intent == null ? null : intent.getComponent() == null ? intent.getData().toString() : intent.getComponent().getClassName();
		return name == null || intent.getComponent() == null ? name : name.substring(name.lastIndexOf('.') + 1);
	}
}
