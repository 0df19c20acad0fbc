package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.norradex.karcli.cliente.activity.LoginActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class LoginActivityTest extends AppTest {

	private static final String LOGIN = "home/external-login-app";

	@Test
	public void goodCredentialsAreStoredAndOpenRegistration() throws Exception {
		reply(LOGIN, "200 {\"success\":true,\"driver\":false,\"userId\":12,\"name\":\"Ana\",\"agency\":\"Agencia Ejemplo\"}");
		LoginActivityKt activity = Robolectric.setupActivity(LoginActivityKt.class);
		((EditText) activity.findViewById(R.id.userText)).setText(" ana ");
		((EditText) activity.findViewById(R.id.passText)).setText("clave");
		activity.findViewById(R.id.loginButton).performClick();
		await(() -> "RegisterActivityKt".equals(nextActivity()));
		assertEquals(Map.of("user", "ana", "pass", "clave"), sent(LOGIN).get(0));
		assertEquals(12, prefs.getInt("user", 0));
		assertEquals("Ana", prefs.getString("name", ""));
		assertEquals("Agencia Ejemplo", prefs.getString("agency", ""));
		assertEquals("ana", prefs.getString("username", ""));
		assertEquals("clave", prefs.getString("password", ""));
	}

	@Test
	public void driverAndWrongDataShowTheirErrorAndStay() throws Exception {
		reply(LOGIN, "200 {\"success\":true,\"driver\":true}", "200 {\"success\":false}");
		LoginActivityKt activity = Robolectric.setupActivity(LoginActivityKt.class);
		for (int message : new int[]{R.string.login_user_is_driver, R.string.login_wrong_data}) {
			activity.findViewById(R.id.loginButton).performClick();
			await(() -> app.getString(message).equals(dialogMessage()));
		}
		assertFalse(activity.isFinishing());
		assertNull(nextActivity());
		assertEquals(0, prefs.getInt("user", 0));
	}

	@Test
	public void linksOpenAgencyLookupWebRegisterAndForgot() {
		LoginActivityKt activity = Robolectric.setupActivity(LoginActivityKt.class);
		activity.findViewById(R.id.registerText).performClick();
		assertEquals("SelAgencyActivity", nextActivity());
		prefs.edit().putString("agency_num", "5").commit();
		activity.findViewById(R.id.registerText).performClick();
		assertEquals("WebappActivity", nextActivity());
		assertEquals(host + "register/main?soc=5", prefs.getString("goto_url", ""));
		activity.findViewById(R.id.forgotText).performClick();
		assertEquals("ForgotActivityKt", nextActivity());
	}

	@Test
	public void sixAlternatingTapsOpenSettingsAndAWrongTapRestarts() {
		LoginActivityKt activity = Robolectric.setupActivity(LoginActivityKt.class);
		for (int id : new int[]{R.id.leftButton, R.id.rightButton, R.id.leftButton, R.id.leftButton}) {
			activity.findViewById(id).performClick();
		}
		for (int i = 0; i < 6; i++) {
			assertNull(nextActivity());
			activity.findViewById(i % 2 == 0 ? R.id.leftButton : R.id.rightButton).performClick();
		}
		assertEquals("SettingsActivity", nextActivity());
	}
}
