package com.norradex.karcli.cliente.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Id de esta instalacion: un UUID creado en la primera llamada y guardado en su propio archivo,
 * fuera de las preferencias que se borran al desregistrar.
 */
public class InstallationIdHelper {
	private static final String TAG = "InstallationIdHelper";
	private static final String INSTALLATION = "INSTALLATION";

	public static synchronized String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			FileInputStream in = new FileInputStream(installation);
			byte[] bytes = new byte[(int) installation.length()];
			in.read(bytes);
			in.close();
			return new String(bytes);
		} catch (IOException e) {
			LogHelper.getInstance(context).logError(TAG, "id", e);
			return "";
		}
	}
}
