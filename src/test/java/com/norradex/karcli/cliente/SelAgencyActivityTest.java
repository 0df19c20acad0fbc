package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.norradex.karcli.cliente.activity.SelAgencyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelAgencyActivityTest extends AppTest {

	private static final String SOCIETE = "app/get-societe-number";

	@Test
	public void lookupOpensTheAgencyRegisterOrSaysNotFound() throws Exception {
		reply(SOCIETE, "200 {\"success\":false}", "200 {\"success\":true,\"societe\":7}");
		SelAgencyActivity activity = Robolectric.setupActivity(SelAgencyActivity.class);
		((EditText) activity.findViewById(R.id.agencyText)).setText("Nadie");
		activity.findViewById(R.id.startButton).performClick();
		await(() -> app.getString(R.string.sel_agency_notfound).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Nadie", sent(SOCIETE).get(0).get("name"));

		((EditText) activity.findViewById(R.id.agencyText)).setText(" ");
		activity.findViewById(R.id.startButton).performClick();
		await(() -> "WebappActivity".equals(nextActivity()));
		assertEquals("Agencia Ejemplo", sent(SOCIETE).get(1).get("name"));
		assertEquals(host + "register/main?soc=7", prefs.getString("goto_url", ""));
	}
}
