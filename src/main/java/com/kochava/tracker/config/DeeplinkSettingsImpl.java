/*
 * Immutable deeplink settings: whether deferred deeplinks are allowed, minimum and maximum
 * timeouts in seconds, and an optional nested DeferredPrefetchSettings. fromJson reads the flat
 * keys and hands any "deferred_prefetch" object to DeferredPrefetchSettingsImpl.fromJson. toJson
 * mirrors that and leaves the nested key out when there is no prefetch, so a round trip keeps it
 * null. Timeouts are stored in seconds and converted to milliseconds in the getters.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

@AnyThread
public final class DeeplinkSettingsImpl
	implements DeeplinkSettings
{
	private final boolean allowDeferred;
	private final double timeoutMinimumSeconds;
	private final double timeoutMaximumSeconds;
	@Nullable
	private final DeferredPrefetchSettings deferredPrefetch;

	@NonNull
	public static DeeplinkSettings createDefault()
	{
		return new DeeplinkSettingsImpl();
	}

	@NonNull
	public static DeeplinkSettings fromJson(@NonNull final JsonObjectApi jsonObject)
	{
		final boolean allowDeferred = jsonObject.getBoolean("allow_deferred", true);
		// The fallbacks 0.25 s and 30.0 s match the no-arg constructor, giving a default timeout
		// range of 250 ms to 30 s once converted.
		final double timeoutMinimumSeconds = jsonObject.getDouble("timeout_minimum", 0.25);
		final double timeoutMaximumSeconds = jsonObject.getDouble("timeout_maximum", 30.0);
		// The call passes false and null-checks the result, unlike RemoteSettingsImpl.fromJson,
		// which passes true and hands the result straight to a @NonNull parameter. When the key
		// yields null, deferredPrefetch stays null.
		final JsonObjectApi jsonObjectDeferredPrefetch = jsonObject.getJsonObject("deferred_prefetch", false);
		final DeferredPrefetchSettings deferredPrefetch = jsonObjectDeferredPrefetch != null ? DeferredPrefetchSettingsImpl.fromJson(
			jsonObjectDeferredPrefetch) : null;
		return new DeeplinkSettingsImpl(allowDeferred, timeoutMinimumSeconds, timeoutMaximumSeconds, deferredPrefetch);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi jsonObject = JsonObject.build();
		jsonObject.setBoolean("allow_deferred", allowDeferred);
		jsonObject.setDouble("timeout_minimum", timeoutMinimumSeconds);
		jsonObject.setDouble("timeout_maximum", timeoutMaximumSeconds);
		// Writing nothing when deferredPrefetch is null means fromJson on this output sees no
		// object and rebuilds a null prefetch again.
		if (deferredPrefetch != null) {jsonObject.setJsonObject("deferred_prefetch", deferredPrefetch.toJson());}
		return jsonObject;
	}

	@Override
	@Nullable
	public DeferredPrefetchSettings getDeferredPrefetch()
	{
		return deferredPrefetch;
	}

	@Override
	public boolean isAllowDeferred()
	{
		return allowDeferred;
	}

	@Override
	public long getTimeoutMaximumMillis()
	{
		return TimeUtil.secondsDecimalToMillis(timeoutMaximumSeconds);
	}

	@Override
	public long getTimeoutMinimumMillis()
	{
		return TimeUtil.secondsDecimalToMillis(timeoutMinimumSeconds);
	}

	private DeeplinkSettingsImpl()
	{
		this.allowDeferred = true;
		this.timeoutMinimumSeconds = 0.25;
		this.timeoutMaximumSeconds = 30.0;
		// Defaults carry no prefetch, so getDeferredPrefetch returns null for createDefault
		// instances and callers must handle that.
		this.deferredPrefetch = null;
	}

	private DeeplinkSettingsImpl(final boolean allowDeferred,
	                             final double timeoutMinimumSeconds,
	                             final double timeoutMaximumSeconds,
	                             @Nullable final DeferredPrefetchSettings deferredPrefetch)
	{
		this.allowDeferred = allowDeferred;
		this.timeoutMinimumSeconds = timeoutMinimumSeconds;
		this.timeoutMaximumSeconds = timeoutMaximumSeconds;
		this.deferredPrefetch = deferredPrefetch;
	}
}
