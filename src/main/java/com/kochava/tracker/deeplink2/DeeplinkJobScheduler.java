/*
 * Declares one operation for scheduling a deeplink job: it takes a job id, a start delay in
 * milliseconds and the DeeplinkListener for that job.
 */
package com.kochava.tracker.deeplink2;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.tracker.deeplink.DeeplinkListener;

@AnyThread
public interface DeeplinkJobScheduler
{
	@WorkerThread
	void schedule(@NonNull String jobId, long startDelayMillis, @NonNull DeeplinkListener listener);
}
