/*
 * Runs the app under Robolectric against a real backend and prints a trace instead of asserting.
 * It starts at StartActivity and then polls every 100 ms. Each started activity is built and
 * becomes the current screen, while started URIs are only printed. The visible texts of the screen
 * and of any showing dialog are printed whenever they change. It stops after 60 quiet polls, about
 * six seconds without a new screen or text.
 */
package com.norradex.karcli.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norradex.karcli.cliente.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the app as its host does, against the backend named by -Dhost, and prints each
 * screen it reaches with the texts it shows, until the app rests.
 */
public class AppLauncher extends AppTest {

	@Test
	public void launch() throws Exception {
		// Without -Dhost the host is the local address on port 8080, replacing the test server
		// that AppTest set.
		prefs.edit().putString("host", System.getProperty("host", "http://127.0.0.1:8080/")).commit();
		startFirebase();
		Activity screen = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		System.out.println(screen.getClass().getSimpleName());
		String shown = "";
		for (int quiet = 0; quiet < 60; quiet++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// An intent with no component, such as a store link, is shown by its data URI and
				// leaves the current screen unchanged.
				String target = next.getComponent() == null ? String.valueOf(next.getData()) : next.getComponent().getClassName();
				System.out.println(screen.getClass().getSimpleName() + " -> " + target.substring(target.lastIndexOf('.') + 1));
				if (next.getComponent() != null) {
					screen = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), next).setup().get();
				}
				quiet = 0;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			String texts = texts(screen.getWindow().getDecorView())
					+ (dialog != null && dialog.isShowing() ? " [dialog]" + texts(dialog.getWindow().getDecorView()) : "");
			if (!texts.equals(shown)) {
				System.out.println("  " + screen.getClass().getSimpleName() + ":" + texts);
				shown = texts;
				quiet = 0;
			}
			Thread.sleep(100);
		}
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Only non-empty texts are kept, each in quotes, and a hidden view returns before its
		// children are visited, so nothing inside it is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
