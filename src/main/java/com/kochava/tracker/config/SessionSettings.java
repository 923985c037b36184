package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface SessionSettings
{
	/**
	 * Converts the object to json.
	 *
	 * @return A new json object representing the object.
	 */
	@NonNull JsonObjectApi toJson();

	/**
	 * Window in milliseconds. The default of 600 seconds gives 600000.
	 */
	long getWindowMillis();

	/**
	 * Minimum in milliseconds. The default of 30 seconds gives 30000.
	 */
	long getMinimumMillis();

	boolean isEnabled();
}
