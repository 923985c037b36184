package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Immutable update settings. The defaults are an empty resend id and updates enabled, and
 * fromConfig uses the same fallbacks for missing keys.
 */
@AnyThread
public final class UpdateConfigImpl
	implements UpdateConfig
{
	/**
	 * The resend id value.
	 */
	@NonNull
	private final String resendId;

	/**
	 * Whether updates are currently enabled.
	 */
	private final boolean updatesEnabled;


	// Default

	private UpdateConfigImpl()
	{
		resendId = "";
		updatesEnabled = true;
	}

	/**
	 * Returns the default value.
	 *
	 * @return A instance.
	 */
	@NonNull
	public static UpdateConfig createDefault()
	{
		return new UpdateConfigImpl();
	}


	// Config

	/**
	 * Returns an instance based on the provided configuration.
	 *
	 * @param json The object to initialize the config using.
	 * @return A instance.
	 */
	@NonNull
	public static UpdateConfig fromConfig(
		@NonNull final JsonObjectApi json)
	{
		// An empty resend id is the unset state, matching the default constructor.
		final String resendId = json.getString("resend_id", "");
		final boolean updatesEnabled = json.getBoolean("updates_enabled", true);

		return new UpdateConfigImpl(resendId, updatesEnabled);
	}


	// Runtime Config

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		// Writes the keys fromConfig reads, so the output parses back into the same values.
		final JsonObjectApi json = JsonObject.build();
		json.setString("resend_id", resendId);
		json.setBoolean("updates_enabled", updatesEnabled);

		return json;
	}

	@Override
	@NonNull
	public String getResendId()
	{
		return resendId;
	}

	@Override
	public boolean isUpdatesEnabled()
	{
		return updatesEnabled;
	}


	// Internal

	private UpdateConfigImpl(
		@NonNull final String resendId,
		final boolean updatesEnabled)
	{
		this.resendId = resendId;
		this.updatesEnabled = updatesEnabled;
	}
}
