package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

/**
 * Immutable install-deeplink settings. The wait is stored in fractional seconds and converted to
 * milliseconds on each read.
 */
@AnyThread
public final class DeeplinkConfigImpl
	implements DeeplinkConfig
{
	/**
	 * The number of fractional seconds to wait for an install deeplink.
	 */
	private final double installDeeplinkWait;

	/**
	 * The install deeplink clicks kill value.
	 */
	private final boolean installDeeplinkClicksKill;


	// Default

	private DeeplinkConfigImpl()
	{
		// Must match the fallbacks in fromConfig: a 10.0 second wait and clicks kill on.
		installDeeplinkWait = 10.0;
		installDeeplinkClicksKill = true;
	}

	/**
	 * Returns the default value.
	 *
	 * @return A instance.
	 */
	@NonNull
	public static DeeplinkConfig createDefault()
	{
		return new DeeplinkConfigImpl();
	}


	// Config

	/**
	 * Returns an instance based on the provided configuration.
	 *
	 * @param json The object to initialize the config using.
	 * @return A instance.
	 */
	@NonNull
	public static DeeplinkConfig fromConfig(
		@NonNull final JsonObjectApi json)
	{
		final double installDeeplinkWait = json.getDouble("install_deeplink_wait", 10.0);
		final boolean installDeeplinkClicksKill = json.getBoolean("install_deeplink_clicks_kill", true);

		return new DeeplinkConfigImpl(installDeeplinkWait, installDeeplinkClicksKill);
	}


	// Runtime Config

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		// The keys match those read in fromConfig, so the stored values round-trip.
		json.setDouble("install_deeplink_wait", installDeeplinkWait);
		json.setBoolean("install_deeplink_clicks_kill", installDeeplinkClicksKill);

		return json;
	}

	@Override
	public boolean isDeeplinkClicksKill()
	{
		// The getter name drops the "install" prefix but returns the install_deeplink_clicks_kill
		// value.
		return installDeeplinkClicksKill;
	}

	@Override
	public long getDeeplinkWaitMillis()
	{
		return TimeUtil.secondsDecimalToMillis(installDeeplinkWait);
	}


	// Internal

	private DeeplinkConfigImpl(
		final double installDeeplinkWait,
		final boolean installDeeplinkClicksKill)
	{
		this.installDeeplinkWait = installDeeplinkWait;
		this.installDeeplinkClicksKill = installDeeplinkClicksKill;
	}
}
