/*
 * Lets the user look up an agency by name. The start button launches GetAgencyNumAsync, which
 * shows a progress bar, posts the typed name to the agency-number URL, and on a successful JSON
 * reply stores a registration URL carrying the returned societe number as PREF_GOTO_URL before
 * opening WebappActivity. A failed lookup shows a not-found toast.
 */
package com.norradex.karcli.cliente.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norradex.karcli.cliente.R;
import com.norradex.karcli.cliente.helper.AppConstant;
import com.norradex.karcli.cliente.helper.AppConstantHost;
import com.norradex.karcli.cliente.helper.LogHelper;
import com.norradex.karcli.cliente.helper.ServerDirectPost;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelAgencyActivity extends AppCompatActivity {

	private EditText mAgencyField;
	private ProgressBar retryProgressBar;

	private static final String TAG = "SelAgencyActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.getInstance(this).logInfo(TAG, "onCreate", "called");
		setContentView(R.layout.activity_sel_agency);
		mAgencyField = findViewById(R.id.agencyText);
		Button startButton = findViewById(R.id.startButton);
		startButton.setOnClickListener(startButtonOnClick);
		retryProgressBar = findViewById(R.id.progressBar);
	}

	private View.OnClickListener startButtonOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			new GetAgencyNumAsync(SelAgencyActivity.this).execute();
		}
	};

	/**
	 * Static with a WeakReference so a pending task does not keep a closed activity alive; each
	 * callback stops early if the activity is gone or finishing.
	 */
	private static class GetAgencyNumAsync extends AsyncTask<Void, Void, JSONObject> {

		private WeakReference<SelAgencyActivity> activityReference;

		GetAgencyNumAsync(SelAgencyActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected void onPreExecute() {
			SelAgencyActivity activity = activityReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.retryProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SelAgencyActivity activity = activityReference.get();
			if (activity == null || activity.isFinishing()) {
				return null;
			}
			String name = activity.mAgencyField.getText().toString().trim();

			// A blank field is replaced by a fixed sample agency name rather than being rejected.
			if (name.equals(""))
				name = "Agencia Ejemplo";

			HashMap<String, String> serverArgs = new HashMap<>();
			serverArgs.put("name", name);
			JSONObject jObj;
			try {
				jObj = ServerDirectPost.performPost(AppConstantHost.getHost(activity, AppConstant.GET_SOCIETE_NUMBER_URL), serverArgs, activity);
			} catch (IOException e) {
				jObj = null;
			}
			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			SelAgencyActivity activity = activityReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Hidden before the reply is parsed, so the bar stops whatever the outcome, including
			// a parse error.
			activity.retryProgressBar.setVisibility(View.GONE);
			try {
				if (result != null && result.getBoolean("success")) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
					// For example, a reply with societe 42 gives REGISTER_CLIENT_URL + "?soc=42",
					// which is then passed through getHost.
					String stringUrl = AppConstantHost.getHost(activity, AppConstant.REGISTER_CLIENT_URL + "?soc=" + result.getLong("societe"));
					settings.edit().putString(AppConstant.PREF_GOTO_URL, stringUrl).apply();
					activity.startActivity(new Intent(activity, WebappActivity.class));
					activity.finish();
				} else {
					Toast.makeText(activity, R.string.sel_agency_notfound, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				LogHelper.getInstance(activity).logError(TAG, "GetAgencyNumAsync", e);
			}
		}
	}
}
