package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

/**
 * Uses the same JSON keys and defaults as RetryConfigImpl. A change to one is not carried over to
 * the other. Durations are kept in fractional seconds and converted to milliseconds on read.
 */
@AnyThread
public final class RetryOptionsImpl
	implements RetryOptions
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

	private RetryOptionsImpl()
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
	public static RetryOptions createDefault()
	{
		return new RetryOptionsImpl();
	}


	// Config

	/**
	 * Returns an instance based on the provided configuration.
	 *
	 * @param json The object to initialize the config using.
	 * @return A instance.
	 */
	@NonNull
	public static RetryOptions fromConfig(
		@NonNull final JsonObjectApi json)
	{
		final boolean enabled = json.getBoolean("enabled", true);
		// Values are kept as read, with no range check on retries, retry_wait or timeout.
		final int retries = json.getInt("retries", 1);
		final double retryWait = json.getDouble("retry_wait", 1.0);
		final double timeout = json.getDouble("timeout", 10.0);

		return new RetryOptionsImpl(enabled, retries, retryWait, timeout);
	}


	// Runtime Config

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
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
		// The stored value stays in seconds, and toJson writes it in that form.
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

	private RetryOptionsImpl(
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
