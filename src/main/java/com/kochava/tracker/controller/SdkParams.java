package com.kochava.tracker.controller;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.referrer.internal.ReferrerDataApi;
import com.kochava.core.task.executor.internal.TaskExecutorApi;

/**
 * Immutable holder of the startup values. Every field is final and is set once in the private
 * constructor, so create is the only way to build one.
 */
@AnyThread
public final class SdkParams
		implements SdkConfig
{
	/**
	 * Launch time. The controller hands it to the profile and uses it as the zero point for job
	 * timing logs.
	 */
	private final long startTime;

	private final long initTime;

	@NonNull
	private final Context context;

	@Nullable
	private final String deviceId;

	@Nullable
	private final String overrideDeviceId;

	@Nullable
	private final String deeplinkUrl;

	@NonNull
	private final TaskExecutorApi executor;

	@NonNull
	private final String sdkVersion;

	@NonNull
	private final String appName;

	@NonNull
	private final String appGuid;

	private final boolean limitedTracking;

	@NonNull
	private final String installGuid;

	@NonNull
	private final SessionState sessionState;

	@Nullable
	private final ReferrerDataApi referrerData;

	private SdkParams(
			final long startTime,
			final long initTime,
			@NonNull final Context context,
			@Nullable final String deviceId,
			@Nullable final String overrideDeviceId,
			@Nullable final String deeplinkUrl,
			@NonNull final TaskExecutorApi executor,
			@NonNull final String sdkVersion,
			@NonNull final String appName,
			@NonNull final String appGuid,
			final boolean limitedTracking,
			@NonNull final String installGuid,
			@NonNull final SessionState sessionState,
			@Nullable final ReferrerDataApi referrerData)
	{
		this.startTime = startTime;
		this.initTime = initTime;
		this.context = context;
		this.deviceId = deviceId;
		this.overrideDeviceId = overrideDeviceId;
		this.deeplinkUrl = deeplinkUrl;
		this.executor = executor;
		this.sdkVersion = sdkVersion;
		this.appName = appName;
		this.appGuid = appGuid;
		this.limitedTracking = limitedTracking;
		this.installGuid = installGuid;
		this.sessionState = sessionState;
		this.referrerData = referrerData;
	}

	/**
	 * Creates an instance.
	 *
	 * @param startTime        The application start time.
	 * @param initTime         The init time.
	 * @param context          The application context.
	 * @param deviceId         The device id.
	 * @param overrideDeviceId The override device id.
	 * @param deeplinkUrl      The originating deeplink.
	 * @param executor         The processing executor.
	 * @param sdkVersion       The SDK version string.
	 * @param appName          The app name.
	 * @param appGuid          The app guid.
	 * @param limitedTracking  The limited tracking state.
	 * @param installGuid      The install guid.
	 * @param sessionState     The session state.
	 * @param referrerData     The referrer data.
	 * @return The instance.
	 */
	@SuppressWarnings("PMD.ExcessiveParameterList")
	@NonNull
	public static SdkConfig create(
			final long startTime,
			final long initTime,
			@NonNull final Context context,
			@Nullable final String deviceId,
			@Nullable final String overrideDeviceId,
			@Nullable final String deeplinkUrl,
			@NonNull final TaskExecutorApi executor,
			@NonNull final String sdkVersion,
			@NonNull final String appName,
			@NonNull final String appGuid,
			final boolean limitedTracking,
			@NonNull final String installGuid,
			@NonNull final SessionState sessionState,
			@Nullable final ReferrerDataApi referrerData)
	{
		// Returns the interface type, so callers depend only on SdkConfig.
		return new SdkParams(startTime, initTime, context, deviceId, overrideDeviceId, deeplinkUrl, executor, sdkVersion, appName, appGuid, limitedTracking, installGuid, sessionState, referrerData);
	}

	@Override
	@NonNull
	public TaskExecutorApi getExecutor()
	{
		return executor;
	}

	@Override
	@Nullable
	public ReferrerDataApi getReferrerData()
	{
		return referrerData;
	}

	@Override
	public long getStartTime()
	{
		return startTime;
	}

	@Override
	@NonNull
	public SessionState getSessionState()
	{
		return sessionState;
	}

	@Override
	public boolean isLimitedTracking()
	{
		return limitedTracking;
	}

	@Override
	@NonNull
	public Context getContext()
	{
		return context;
	}

	@Override
	@NonNull
	public String getSdkVersion()
	{
		return sdkVersion;
	}

	@Override
	@Nullable
	public String getDeviceId()
	{
		// If an override device id is set and limited tracking is on then use the override id.
		if (hasDeviceIdOverride() && limitedTracking) {
			// Never null here, because hasDeviceIdOverride is true only for a non-null override.
			return overrideDeviceId;
		}

		// Otherwise use the discovered device id.
		return deviceId;
	}

	@Override
	@NonNull
	public String getInstallGuid()
	{
		return installGuid;
	}

	@Override
	@Nullable
	public String getDeeplinkUrl()
	{
		return deeplinkUrl;
	}

	@Override
	@NonNull
	public String getAppGuid()
	{
		return appGuid;
	}

	@Override
	public boolean hasDeviceIdOverride()
	{
		// Presence alone counts. The override is applied only together with limited tracking, as
		// in getDeviceId.
		return overrideDeviceId != null;
	}
}
