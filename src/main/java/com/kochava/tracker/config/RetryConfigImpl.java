package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

/**
 * Immutable retry settings. Durations are stored as fractional seconds and converted to
 * milliseconds on each read, so toJson always writes the seconds form.
 */
@AnyThread
public final class RetryConfigImpl
	implements RetryConfig
{
	/**
	 * Whether generic retry requests are currently enabled.
	 */
	private final boolean enabled;

	/**
	 * The number of retries to attempt when a request receives a failure response.
	 */
	private final int retries;

	/**
	 * The number of fractional seconds to wait between retries.
	 */
	private final double retryWait;

	/**
	 * The number of fractional seconds to wait for a request completion before considering
	 * it a timeout.
	 */
	private final double timeout;


	// Default

	private RetryConfigImpl()
	{
		// Must stay in step with the fallbacks in fromConfig: enabled, one retry, 1.0 seconds
		// between retries and a 10.0 second timeout.
		enabled = true;
		retries = 1;
		retryWait = 1.0;
		timeout = 10.0;
	}

	/**
	 * Returns the default value.
	 *
	 * @return A instance.
	 */
	@NonNull
	public static RetryConfig createDefault()
	{
		return new RetryConfigImpl();
	}


	// Config

	/**
	 * Returns an instance based on the provided configuration.
	 *
	 * @param json The object to initialize the config using.
	 * @return A instance.
	 */
	@NonNull
	public static RetryConfig fromConfig(
		@NonNull final JsonObjectApi json)
	{
		final boolean enabled = json.getBoolean("enabled", true);
		// Values are kept as read, with no range check on retries, retry_wait or timeout.
		final int retries = json.getInt("retries", 1);
		final double retryWait = json.getDouble("retry_wait", 1.0);
		final double timeout = json.getDouble("timeout", 10.0);

		return new RetryConfigImpl(enabled, retries, retryWait, timeout);
	}


	// Runtime Config

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		// Uses the same keys as fromConfig, so the output can be read back into the same settings.
		final JsonObjectApi json = JsonObject.build();
		json.setBoolean("enabled", enabled);
		json.setInt("retries", retries);
		json.setDouble("retry_wait", retryWait);
		json.setDouble("timeout", timeout);

		return json;
	}

	@Override
	public int getRetries()
	{
		return retries;
	}

	@Override
	public long getTimeoutMillis()
	{
		// The stored value stays in seconds. Only this return value is in milliseconds.
		return TimeUtil.secondsDecimalToMillis(timeout);
	}

	@Override
	public long getRetryWaitMillis()
	{
		return TimeUtil.secondsDecimalToMillis(retryWait);
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}


	// Internal

	private RetryConfigImpl(
		final boolean enabled,
		final int retries,
		final double retryWait,
		final double timeout)
	{
		this.enabled = enabled;
		this.retries = retries;
		this.retryWait = retryWait;
		this.timeout = timeout;
	}
}
