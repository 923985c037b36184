package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * GDPR settings.
 */
@AnyThread
public interface GdprSettings
{
	/**
	 * Converts the object to json.
	 *
	 * @return A new json object representing the object.
	 */
	@NonNull JsonObjectApi toJson();

	/**
	 * Value of gdpr_applies, false when absent.
	 */
	boolean isGdprApplies();

	/**
	 * Value of gdpr_enabled, false when absent.
	 */
	boolean isGdprEnabled();
}
