package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Contains values used to configure install deeplink behavior.
 */
@AnyThread
public interface DeeplinkConfig
{
	/**
	 * Encodes into a JSON object.
	 *
	 * @return A new instance.
	 */
	@NonNull
	JsonObjectApi toJson();

	/**
	 * The install deeplink clicks kill value.
	 *
	 * @return The install deeplink clicks kill value.
	 */
	boolean isDeeplinkClicksKill();

	/**
	 * The number of milliseconds to wait for an install deeplink.
	 *
	 * @return The deeplink wait value.
	 */
	long getDeeplinkWaitMillis();
}
