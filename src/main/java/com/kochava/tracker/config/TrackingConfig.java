package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Read-only tracking settings, with every duration returned in milliseconds. TrackingConfigImpl
 * never returns an empty retry waterfall; it falls back to a built-in sequence.
 */
@AnyThread
public interface TrackingConfig
{
	/**
	 * Encodes into a JSON object.
	 *
	 * @return A new instance.
	 */
	@NonNull
	JsonObjectApi toJson();

	/**
	 * Contains endpoints to use for tracking functionality requests.
	 *
	 * @return The endpoint config value.
	 */
	@NonNull
	EndpointConfig getEndpoints();

	/**
	 * The minimum number of milliseconds between requests, or -1 when the configured value is negative.
	 *
	 * @return The seconds per request value.
	 */
	long getSecondsPerRequestMillis();

	/**
	 * An array of millisecond values that will be used to adjust retry delays.
	 *
	 * @return The retry waterfall value.
	 */
	@NonNull
	long[] getRetryWaterfallMillis();

	/**
	 * The number of milliseconds to wait for tracking.
	 *
	 * @return The tracking wait value.
	 */
	long getTrackingWaitMillis();
}
