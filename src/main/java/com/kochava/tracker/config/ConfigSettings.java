package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface ConfigSettings
{
	/**
	 * Converts the object to json.
	 *
	 * @return A new json object representing the object.
	 */
	@NonNull JsonObjectApi toJson();

	/**
	 * Empty when no init_token was provided.
	 */
	@NonNull String getInitToken();

	/**
	 * Staleness in milliseconds. The default of four hours gives 14400000.
	 */
	long getStalenessMillis();
}
