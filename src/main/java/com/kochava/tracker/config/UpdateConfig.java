package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Read-only update settings. getResendId returns an empty string, not null, when no id was
 * configured.
 */
@AnyThread
public interface UpdateConfig
{
	/**
	 * Encodes into a JSON object.
	 *
	 * @return A new instance.
	 */
	@NonNull
	JsonObjectApi toJson();

	/**
	 * The resend id value.
	 *
	 * @return The resend id value.
	 */
	@NonNull
	String getResendId();

	/**
	 * Whether updates are currently enabled.
	 *
	 * @return {@code true} if updates are enabled.  {@code false} otherwise.
	 */
	boolean isUpdatesEnabled();
}
