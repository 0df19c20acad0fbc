package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norradex.karcli.cliente.activity.RegisterActivityKt;
import com.norradex.karcli.cliente.helper.InstallationIdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RegisterActivityTest extends AppTest {

	@Test
	public void registersTheDeviceAndOpensTheWebApp() throws Exception {
		startFirebase();
		prefs.edit().putInt("user", 12).commit();
		reply("home/external-register-token", "200 {\"success\":true,\"alive_interval\":60}");
		Robolectric.setupActivity(RegisterActivityKt.class);
		await(() -> "WebappActivity".equals(nextActivity()));
		assertEquals(Map.of("user", "12", "token", "", "device_id", InstallationIdHelper.id(app), "pckg_name", app.getPackageName()),
				sent("home/external-register-token").get(0));
		assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("sentTokenToServer", false));
	}
}
