package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface AttributionSettings
{
	/**
	 * Converts the object to json.
	 *
	 * @return A new json object representing the object.
	 */
	@NonNull JsonObjectApi toJson();

	/**
	 * Wait in milliseconds, converted from the seconds value held in json.
	 */
	long getWaitMillis();

	boolean isEnabled();
}
