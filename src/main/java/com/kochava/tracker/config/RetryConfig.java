package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Contains values used to configure retry behavior for retry logic.
 */
@AnyThread
public interface RetryConfig
{
	/**
	 * Encodes into a JSON object.
	 *
	 * @return A new instance.
	 */
	@NonNull
	JsonObjectApi toJson();

	/**
	 * The number of retries to attempt when a request receives a failure response.
	 *
	 * @return The retries value.
	 */
	int getRetries();

	/**
	 * The number of milliseconds to wait for a request completion before considering
	 * it a timeout.
	 *
	 * @return The timeout value.
	 */
	long getTimeoutMillis();

	/**
	 * The number of milliseconds to wait between retries.
	 *
	 * @return The retry wait value.
	 */
	long getRetryWaitMillis();

	/**
	 * Whether generic retry requests are currently enabled.
	 *
	 * @return {@code true} if the retry service is enabled.  {@code false} otherwise.
	 */
	boolean isEnabled();
}
