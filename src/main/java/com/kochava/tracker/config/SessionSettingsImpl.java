/*
 * Immutable session settings holding an enabled flag and minimum and window durations in seconds.
 * They come from defaults or from JSON keys "enabled", "minimum" and "window", and are written
 * back under the same keys. Both durations are exposed as milliseconds through TimeUtil. The
 * defaults are enabled, 30 s and 600 s.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

@AnyThread
public final class SessionSettingsImpl
	implements SessionSettings
{
	private final boolean enabled;
	private final double minimumSeconds;
	private final double windowSeconds;

	@NonNull
	public static SessionSettings createDefault()
	{
		return new SessionSettingsImpl();
	}

	@NonNull
	public static SessionSettings fromJson(@NonNull final JsonObjectApi jsonObject)
	{
		final boolean enabled = jsonObject.getBoolean("enabled", true);
		// The fallback 30.0 s and the window fallback 600.0 s, ten minutes, repeat the no-arg
		// constructor's values, so an empty object parses to the same settings as createDefault.
		final double minimumSeconds = jsonObject.getDouble("minimum", 30.0);
		final double windowSeconds = jsonObject.getDouble("window", 600.0);
		return new SessionSettingsImpl(enabled, minimumSeconds, windowSeconds);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi jsonObject = JsonObject.build();
		jsonObject.setBoolean("enabled", enabled);
		jsonObject.setDouble("minimum", minimumSeconds);
		jsonObject.setDouble("window", windowSeconds);
		return jsonObject;
	}

	@Override
	public long getWindowMillis()
	{
		// Conversion happens on every call rather than being cached, which is possible because
		// windowSeconds is final.
		return TimeUtil.secondsToMillis(windowSeconds);
	}

	@Override
	public long getMinimumMillis()
	{
		return TimeUtil.secondsToMillis(minimumSeconds);
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	private SessionSettingsImpl()
	{
		this.enabled = true;
		this.minimumSeconds = 30.0;
		this.windowSeconds = 600.0;
	}

	private SessionSettingsImpl(final boolean enabled, final double minimumSeconds, final double windowSeconds)
	{
		this.enabled = enabled;
		this.minimumSeconds = minimumSeconds;
		this.windowSeconds = windowSeconds;
	}
}
