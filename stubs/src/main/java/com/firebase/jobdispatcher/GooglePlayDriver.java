// Stand-in for com.firebase:firebase-jobdispatcher, which no registry here serves: written from
// SyncJob's calls, it hands the work on to the platform's android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
	final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context;
	}
}
