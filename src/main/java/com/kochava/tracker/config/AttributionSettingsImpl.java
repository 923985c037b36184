/*
 * Immutable attribution settings holding an enabled flag and a wait time in seconds. They are
 * built from fixed defaults or from a JSON object, and written back to JSON under the same
 * "enabled" and "wait" keys. Callers get the wait as milliseconds, converted through TimeUtil on
 * each call.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

@AnyThread
public final class AttributionSettingsImpl
	implements AttributionSettings
{
	private final boolean enabled;
	private final double waitSeconds;

	@NonNull
	public static AttributionSettings createDefault()
	{
		return new AttributionSettingsImpl();
	}

	@NonNull
	public static AttributionSettings fromJson(@NonNull final JsonObjectApi jsonObject)
	{
		// The fallbacks true and 3.0 repeat the no-arg constructor's values, so an object missing
		// both keys yields the same settings as createDefault; change both places together.
		final boolean enabled = jsonObject.getBoolean("enabled", true);
		final double waitSeconds = jsonObject.getDouble("wait", 3.0);
		return new AttributionSettingsImpl(enabled, waitSeconds);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi jsonObject = JsonObject.build();
		jsonObject.setBoolean("enabled", enabled);
		jsonObject.setDouble("wait", waitSeconds);
		return jsonObject;
	}

	@Override
	public long getWaitMillis()
	{
		// The value stays in seconds in the field so toJson writes back exactly what was read, and
		// conversion happens only here.
		return TimeUtil.secondsToMillis(waitSeconds);
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	private AttributionSettingsImpl()
	{
		this.enabled = true;
		this.waitSeconds = 3.0;
	}

	private AttributionSettingsImpl(final boolean enabled, final double waitSeconds)
	{
		this.enabled = enabled;
		this.waitSeconds = waitSeconds;
	}
}
