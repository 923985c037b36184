package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Read-only view of SDK-level settings. An empty override string means the override is unset.
 */
@AnyThread
public interface SdkConfig
{
	/**
	 * Encodes into a JSON object.
	 *
	 * @return A new instance.
	 */
	@NonNull
	JsonObjectApi toJson();

	/**
	 * An app ID to use instead of the configured one.  Empty when unset.
	 *
	 * @return The app ID override value.
	 */
	@NonNull
	String getAppIdOverride();

	/**
	 * A device ID to use instead of a generated one.  Empty when unset.
	 *
	 * @return The device ID override value.
	 */
	@NonNull
	String getDeviceIdOverride();

	/**
	 * Whether the SDK is disabled.
	 *
	 * @return The SDK disabled value.
	 */
	boolean isSdkDisabled();
}
