// Stand-in for com.firebase:firebase-jobdispatcher, which no registry here serves: written from
// SyncJob's calls, it hands the work on to the platform's android.app.job.JobScheduler.
package com.firebase.jobdispatcher;

public final class Job {
	final Class<? extends JobService> service;
	final Trigger trigger;
	final String tag;
	final boolean recurring;
	final int lifetime;
	final boolean replaceCurrent;
	final int[] constraints;
	final RetryStrategy retryStrategy;

	private Job(Builder b) {
		service = b.service;
		trigger = b.trigger;
		tag = b.tag;
		recurring = b.recurring;
		lifetime = b.lifetime;
		replaceCurrent = b.replaceCurrent;
		constraints = b.constraints;
		retryStrategy = b.retryStrategy;
	}

	public static final class Builder {
		private Class<? extends JobService> service;
		/**
		 * Default trigger is a 0 to 30 second window here; the library defaults to Trigger.NOW.
		 */
		private Trigger trigger = Trigger.executionWindow(0, 30);
		private String tag;
		private boolean recurring;
		private int lifetime;
		private boolean replaceCurrent;
		private int[] constraints = new int[0];
		private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;

		Builder() {
		}

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTrigger(Trigger trigger) {
			this.trigger = trigger;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setRecurring(boolean recurring) {
			this.recurring = recurring;
			return this;
		}

		public Builder setLifetime(int lifetime) {
			this.lifetime = lifetime;
			return this;
		}

		public Builder setReplaceCurrent(boolean replaceCurrent) {
			this.replaceCurrent = replaceCurrent;
			return this;
		}

		public Builder setConstraints(int... constraints) {
			this.constraints = constraints;
			return this;
		}

		public Builder setRetryStrategy(RetryStrategy retryStrategy) {
			this.retryStrategy = retryStrategy;
			return this;
		}

		/**
		 * Unlike the library, which validates the job and throws if invalid, this builds without
		 * checks.
		 */
		public Job build() {
			return new Job(this);
		}
	}
}
