/*
 * Robolectric tests of alert pushes against the local test server, where a push becomes
 * notification 5 whose intent opens the alert or confirm screen. The tests check the received and
 * read reports to location/inform-alert and the screen texts. They also check where OK forwards
 * for each forward code and that OK clears the stored alert title. A two-action alert is checked
 * to post each button to its own path.
 */
package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.norradex.karcli.cliente.activity.AlertActivity;
import com.norradex.karcli.cliente.activity.ConfirmActivity;
import com.norradex.karcli.cliente.helper.NotificationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class AlertTest extends AppTest {

	private static final String INFORM = "location/inform-alert";

	/** Hands an alert message to the app as a push would, and returns the intent its notification opens. */
	private Intent alert(String... extra) {
		// The default message is alert 8 with forward code 4 and a target package. Map.of is
		// immutable, so it is copied before extras are put, and extras given as key, value pairs
		// override or add keys.
		Map<String, String> message = new HashMap<>(Map.of("action", "alert", "alert_id", "8", "title", "Aviso",
				"message", "Texto", "forward", "4", "sound", "1", "argument", "com.example.otra"));
		for (int i = 0; i < extra.length; i += 2) {
			message.put(extra[i], extra[i + 1]);
		}
		NotificationHelper.processMessage(app, prefs, message);
		// The app posts the alert under notification id 5, and its pending intent shows which
		// screen it targets.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void alertMessageNotifiesAndItsScreenForwardsToTheArgumentPackage() throws Exception {
		Intent intent = alert();
		assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
		// Processing the push alone already reported it as received, before any screen opens.
		assertEquals("received", sent(INFORM).get(0).get("action"));
		Activity activity = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
		assertEquals("Aviso", ((TextView) activity.findViewById(R.id.alert_title)).getText().toString());
		assertEquals("Texto", ((TextView) activity.findViewById(R.id.alert_message)).getText().toString());
		// Opening the screen sends a second report, read, carrying the alert id 8.
		await(() -> sent(INFORM).size() == 2);
		assertEquals("read", sent(INFORM).get(1).get("action"));
		assertEquals("8", sent(INFORM).get(1).get("alert_id"));
		activity.findViewById(R.id.alert_button1).performClick();
		// With forward code 4 and a target package, OK opens that package's store page rather than
		// this app's.
		assertEquals("market://details?id=com.example.otra", nextActivity());
		assertEquals("", prefs.getString("alert_title", ""));
	}

	@Test
	public void okForwardsByCodeAndAnEmptyTitleGoesToTheWebApp() throws Exception {
		// Expected targets for forward codes 0 to 3 are: nothing started (null), this app's store
		// page, the web app, and a package: URI for this app.
		String[] expected = {null, "market://details?id=" + app.getPackageName(), "WebappActivity", "package:" + app.getPackageName()};
		for (int forward = 0; forward < 4; forward++) {
			prefs.edit().putString("alert_title", "Aviso").putInt("alert_forward", forward).commit();
			Activity activity = Robolectric.setupActivity(AlertActivity.class);
			// Each opened screen sends one read report, so after code n there are n + 1 reports in
			// total.
			int reports = forward + 1;
			await(() -> sent(INFORM).size() == reports);
			activity.findViewById(R.id.alert_button1).performClick();
			assertEquals(expected[forward], nextActivity());
			assertEquals("", prefs.getString("alert_title", ""));
		}
		// With the title now empty, the screen finishes at once and opens the web app without
		// reporting, so the count stays at 4 after the pause.
		assertTrue(Robolectric.setupActivity(AlertActivity.class).isFinishing());
		assertEquals("WebappActivity", nextActivity());
		Thread.sleep(200);
		assertEquals(4, sent(INFORM).size());
	}

	@Test
	public void withNoStoreAppOkStillClearsTheAlert() {
		// Robolectric now resolves intents against installed activities, so the store intent finds
		// no handler.
		shadowOf(app).checkActivities(true);
		prefs.edit().putString("alert_title", "Aviso").putInt("alert_forward", 1).commit();
		Activity activity = Robolectric.setupActivity(AlertActivity.class);
		activity.findViewById(R.id.alert_button1).performClick();
		assertEquals("", prefs.getString("alert_title", ""));
		// OK still clears the alert and closes the screen even though the store could not open.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alertWithTwoActionsOpensConfirmWhoseButtonsPostToTheirPaths() throws Exception {
		// Two action paths make the push open ConfirmActivity, with the button texts taken from
		// the message.
		Intent intent = alert("url_action1", "trip/accept", "url_action2", "trip/reject", "button_txt1", "Sí", "button_txt2", "No");
		assertEquals(ConfirmActivity.class.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
		Button yes = activity.findViewById(R.id.alert_button1);
		assertEquals("Sí", yes.getText().toString());
		assertEquals("No", ((Button) activity.findViewById(R.id.alert_button2)).getText().toString());
		activity.findViewById(R.id.alert_button2).performClick();
		// The second button posts to url_action2's path, then the first button posts to
		// url_action1's.
		await(() -> sent("trip/reject").size() == 1);
		yes.performClick();
		await(() -> sent("trip/accept").size() == 1);
	}
}
