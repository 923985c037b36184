/*
 * Carries top-level SDK switches: a disabled flag, app and device ID overrides, and a server time
 * value. fromConfig reads them from JSON with fallback values equal to the default constructor's,
 * and toJson writes the same four keys back.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public final class SdkConfigImpl
	implements SdkConfig
{
	/**
	 * Whether the SDK is disabled.
	 */
	private final boolean sdkDisabled;

	/**
	 * The server time value.
	 */
	private final double serverTime;

	/**
	 * An app ID to use instead of the configured one.  Empty when unset.
	 */
	@NonNull
	private final String appIdOverride;

	/**
	 * A device ID to use instead of a generated one.  Empty when unset.
	 */
	@NonNull
	private final String deviceIdOverride;


	// Default

	private SdkConfigImpl()
	{
		sdkDisabled = false;
		// serverTime has no getter on the interface; it is kept so toJson can write it out again.
		serverTime = 0.0;
		// An empty string means no override, matching the getters' contract.
		appIdOverride = "";
		deviceIdOverride = "";
	}

	@NonNull
	public static SdkConfig createDefault()
	{
		return new SdkConfigImpl();
	}


	// Config

	@NonNull
	public static SdkConfig fromConfig(@NonNull final JsonObjectApi json)
	{
		final boolean sdkDisabled = json.getBoolean("sdk_disabled", false);
		final double serverTime = json.getDouble("servertime", 0.0);
		// Missing override keys give empty strings, so callers test for emptiness rather than
		// null.
		final String appIdOverride = json.getString("app_id_override", "");
		final String deviceIdOverride = json.getString("device_id_override", "");

		return new SdkConfigImpl(sdkDisabled, serverTime, appIdOverride, deviceIdOverride);
	}


	// Runtime Config

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setBoolean("sdk_disabled", sdkDisabled);
		// Written even though no getter exposes it, so feeding this JSON back into fromConfig
		// keeps the value.
		json.setDouble("servertime", serverTime);
		json.setString("app_id_override", appIdOverride);
		json.setString("device_id_override", deviceIdOverride);

		return json;
	}

	@Override
	@NonNull
	public String getAppIdOverride()
	{
		return appIdOverride;
	}

	@Override
	@NonNull
	public String getDeviceIdOverride()
	{
		return deviceIdOverride;
	}

	@Override
	public boolean isSdkDisabled()
	{
		return sdkDisabled;
	}


	// Internal

	private SdkConfigImpl(
		final boolean sdkDisabled,
		final double serverTime,
		@NonNull final String appIdOverride,
		@NonNull final String deviceIdOverride)
	{
		this.sdkDisabled = sdkDisabled;
		this.serverTime = serverTime;
		this.appIdOverride = appIdOverride;
		this.deviceIdOverride = deviceIdOverride;
	}
}
