package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * A collection of remote settings options.
 */
@AnyThread
public interface RemoteSettings
{
	/**
	 * Converts the object to json.
	 *
	 * @return A new json object representing the object.
	 */
	@NonNull JsonObjectApi toJson();

	/**
	 * @return The install config settings.
	 */
	@NonNull UpdateConfig getInstallSettings();

	/**
	 * @return The huawei referrer settings.
	 */
	@NonNull RetryConfig getHuaweiReferrerSettings();

	/**
	 * @return The attribution settings.
	 */
	@NonNull AttributionSettings getAttributionSettings();

	/**
	 * @return The install referrer settings.
	 */
	@NonNull RetryOptions getInstallReferrerSettings();

	/**
	 * @return The instant apps settings.
	 */
	@NonNull DeeplinkConfig getInstantAppsSettings();

	/**
	 * @return The config settings.
	 */
	@NonNull ConfigSettings getConfigSettings();

	/**
	 * @return The general settings.
	 */
	@NonNull SdkConfig getGeneralSettings();

	/**
	 * @return The deeplinks settings.
	 */
	@NonNull DeeplinkSettings getDeeplinkSettings();

	/**
	 * @return The sessions settings.
	 */
	@NonNull SessionSettings getSessionSettings();

	/**
	 * @return The privacy settings.
	 */
	@NonNull PrivacyConfig getPrivacySettings();

	/**
	 * @return The networking settings.
	 */
	@NonNull TrackingConfig getNetworkingSettings();

	/**
	 * @return The push notification settings.
	 */
	@NonNull PushNotificationSettings getPushNotificationSettings();
}
