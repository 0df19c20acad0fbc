/*
 * Checks the password reset screen against the local server. It posts the user and email with
 * surrounding spaces trimmed and shows the error message when the answer has success false. It
 * stays open after that error, then closes once the success message is acknowledged.
 */
package com.norradex.karcli.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norradex.karcli.cliente.activity.ForgotActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class ForgotActivityTest extends AppTest {

	private static final String FORGOT = "home/external-request-password-reset-app";

	@Test
	public void postsTrimmedFieldsAndAnswersSuccessOrError() throws Exception {
		// Two answers are queued in order: the first click gets the failure, the second the
		// success.
		reply(FORGOT, "200 {\"success\":false}", "200 {\"success\":true}");
		ForgotActivityKt activity = Robolectric.setupActivity(ForgotActivityKt.class);
		((EditText) activity.findViewById(R.id.userText)).setText(" ana ");
		((EditText) activity.findViewById(R.id.emailText)).setText("ana@correo.example ");
		activity.findViewById(R.id.forgotButton).performClick();
		await(() -> app.getString(R.string.forgot_error_message).equals(dialogMessage()));
		assertEquals(Map.of("user", "ana", "email", "ana@correo.example"), sent(FORGOT).get(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> dialogMessage() == null);
		// After the error is acknowledged the screen stays open for another try.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.forgotButton).performClick();
		await(() -> app.getString(R.string.forgot_success_message).equals(dialogMessage()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(activity::isFinishing);
	}
}
