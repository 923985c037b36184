package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface DeeplinkSettings
{
	/**
	 * Converts the object to json.
	 *
	 * @return A new json object representing the object.
	 */
	@NonNull JsonObjectApi toJson();

	/**
	 * Null when json had no deferred_prefetch object. Always null for createDefault.
	 */
	@Nullable DeferredPrefetchSettings getDeferredPrefetch();

	boolean isAllowDeferred();

	/**
	 * Timeouts in milliseconds. Defaults are 30 seconds (30000) and 0.25 seconds (250).
	 */
	long getTimeoutMaximumMillis();

	long getTimeoutMinimumMillis();
}
