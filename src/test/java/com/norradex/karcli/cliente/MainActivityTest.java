package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.norradex.karcli.cliente.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void buttonNamesTheAgencyAndOpensTheWebApp() {
		prefs.edit().putString("agency", "Agencia Ejemplo").commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Button button = activity.findViewById(R.id.startButton);
		assertEquals(app.getString(R.string.start_button, "Agencia Ejemplo"), button.getText().toString());
		assertTrue(prefs.getString("time_initialized", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		button.performClick();
		assertEquals("WebappActivity", nextActivity());
		assertTrue(activity.isFinishing());
	}
}
