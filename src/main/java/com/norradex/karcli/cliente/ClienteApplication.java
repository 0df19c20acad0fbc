/*
 * Sets up crash reporting for the whole process by initialising ACRA before any other component
 * runs. ACRA gathers reports as JSON and POSTs them to the crash-report path of the host that
 * AppConstantHost resolves.
 */
package com.norradex.karcli.cliente;

import android.app.Application;
import android.content.Context;

import com.norradex.karcli.cliente.helper.AppConstantHost;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class ClienteApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		// The crash-report URI is built once, here at start. A later change of host does not reach
		// crash reports until the application starts again.
		super.attachBaseContext(base);
		// Los reportes de ACRA se envian al servidor de la app
		ACRA.init(this, new CoreConfigurationBuilder()
				.withBuildConfigClass(BuildConfig.class)
				.withReportFormat(StringFormat.JSON)
				.withPluginConfigurations(new HttpSenderConfigurationBuilder()
						.withUri(AppConstantHost.getHost(this, "location/crash-report"))
						.withHttpMethod(HttpSender.Method.POST)
						.build()));
	}
}
