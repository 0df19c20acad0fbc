// Stand-in for com.firebase:firebase-jobdispatcher, which no registry here serves: written from
// SyncJob's calls, it hands the work on to the platform's android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

public final class Trigger {
	final int windowStart;
	final int windowEnd;

	private Trigger(int windowStart, int windowEnd) {
		this.windowStart = windowStart;
		this.windowEnd = windowEnd;
	}

	/** Ventana de ejecucion, en segundos desde ahora. */
	public static Trigger executionWindow(int windowStart, int windowEnd) {
		return new Trigger(windowStart, windowEnd);
	}
}
