package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface DeferredPrefetchSettings
{
	/**
	 * Converts the object to json.
	 *
	 * @return A new json object representing the object.
	 */
	@NonNull JsonObjectApi toJson();

	/**
	 * Null when json had no deeplink object.
	 */
	@Nullable JsonObjectApi getDeeplink();

	/**
	 * False when the match key is missing.
	 */
	boolean isMatch();
}
