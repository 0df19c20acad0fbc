// Stand-in for com.firebase:firebase-jobdispatcher, which no registry here serves: written from
// SyncJob's calls, it hands the work on to the platform's android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

public class JobParameters {
	static final String EXTRA_TAG = "tag";

	final android.app.job.JobParameters platform;

	JobParameters(android.app.job.JobParameters platform) {
		this.platform = platform;
	}

	public String getTag() {
		return platform.getExtras().getString(EXTRA_TAG);
	}
}
