package com.kochava.tracker.controller;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.referrer.internal.ReferrerDataApi;
import com.kochava.core.task.executor.internal.TaskExecutorApi;

/**
 * Read-only startup values. In SdkParams, getDeviceId returns the override only when one is set
 * and limited tracking is on. Otherwise it returns the discovered id, which may be null.
 * hasDeviceIdOverride reports presence only, so it can be true while getDeviceId still returns the
 * discovered id.
 */
@AnyThread
public interface SdkConfig
{
	/**
	 * Gets the sdk executor.
	 *
	 * @return The sdk job executor.
	 */
	@NonNull
	TaskExecutorApi getExecutor();

	/**
	 * Gets the referrer data, if any.
	 *
	 * @return The referrer data.
	 */
	@Nullable
	ReferrerDataApi getReferrerData();

	/**
	 * Gets the app launch time.
	 *
	 * @return The app launch time.
	 */
	long getStartTime();

	/**
	 * The general state of the SDK.
	 *
	 * @return The state.
	 */
	@NonNull
	SessionState getSessionState();

	/**
	 * Gets the limited tracking state of the SDK.
	 *
	 * @return True if Limited Tracking is enabled.
	 */
	boolean isLimitedTracking();

	/**
	 * Gets the application context.
	 *
	 * @return The context.
	 */
	@NonNull
	Context getContext();

	/**
	 * Gets the version of the SDK.
	 *
	 * @return The SDK version.
	 */
	@NonNull
	String getSdkVersion();

	/**
	 * Gets the device id, or the override id when it applies.
	 *
	 * @return The device id.
	 */
	@Nullable
	String getDeviceId();

	/**
	 * Get the install GUID as a string.
	 *
	 * @return The install GUID.
	 */
	@NonNull
	String getInstallGuid();

	/**
	 * The deeplink url.
	 *
	 * @return The deeplink url.
	 */
	@Nullable
	String getDeeplinkUrl();

	/**
	 * Gets the app GUID.
	 *
	 * @return app GUID.
	 */
	@NonNull
	String getAppGuid();

	/**
	 * Checks if the deviceId has been overridden.
	 *
	 * @return True if the deviceId has been overridden.
	 */
	boolean hasDeviceIdOverride();
}
