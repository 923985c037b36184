/*
 * Aggregates twelve immutable settings sections, one per top-level JSON key, into a single
 * RemoteSettings. fromJson pulls each section's sub-object and passes it to that section's own
 * factory. toJson writes every section back under the identical key, so the output can be fed to
 * fromJson again. createDefault builds every section from its own createDefault instead. The
 * getters return the stored section objects directly, with no copying.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public final class RemoteSettingsImpl
	implements RemoteSettings
{
	@NonNull
	private final AttributionSettings attribution;
	@NonNull
	private final DeeplinkSettings deeplinks;
	@NonNull
	private final SdkConfig general;
	@NonNull
	private final RetryConfig huaweiReferrer;
	@NonNull
	private final ConfigSettings config;
	@NonNull
	private final UpdateConfig install;
	@NonNull
	private final RetryOptions installReferrer;
	@NonNull
	private final DeeplinkConfig instantApps;
	@NonNull
	private final TrackingConfig networking;
	@NonNull
	private final PrivacyConfig privacy;
	@NonNull
	private final PushNotificationSettings pushNotifications;
	@NonNull
	private final SessionSettings sessions;

	/**
	 * The default instance delegates to each section's createDefault, so changing a section's
	 * defaults changes this object without edits here.
	 */
	private RemoteSettingsImpl()
	{
		attribution = AttributionSettingsImpl.createDefault();
		deeplinks = DeeplinkSettingsImpl.createDefault();
		general = SdkConfigImpl.createDefault();
		huaweiReferrer = RetryConfigImpl.createDefault();
		config = ConfigSettingsImpl.createDefault();
		install = UpdateConfigImpl.createDefault();
		installReferrer = RetryOptionsImpl.createDefault();
		instantApps = DeeplinkConfigImpl.createDefault();
		networking = TrackingConfigImpl.createDefault();
		privacy = PrivacyConfigImpl.createDefault();
		pushNotifications = PushNotificationSettingsImpl.createDefault();
		sessions = SessionSettingsImpl.createDefault();
	}

	@NonNull
	public static RemoteSettings createDefault()
	{
		return new RemoteSettingsImpl();
	}

	@NonNull
	public static RemoteSettings fromJson(@NonNull final JsonObjectApi jsonObject)
	{
		// Every section is fetched with getJsonObject(key, true) and passed directly to a factory
		// whose parameter is @NonNull. Any new section should follow the same call pattern.
		// Sections are parsed independently, so one missing key affects only that section.
		final AttributionSettings attribution = AttributionSettingsImpl.fromJson(jsonObject.getJsonObject("attribution", true));
		final DeeplinkSettings deeplinks = DeeplinkSettingsImpl.fromJson(jsonObject.getJsonObject("deeplinks", true));
		// Some sections use a fromConfig factory and others fromJson; each line must call the
		// factory that its Impl class actually declares.
		final SdkConfig general = SdkConfigImpl.fromConfig(jsonObject.getJsonObject("general", true));
		final RetryConfig huaweiReferrer = RetryConfigImpl.fromConfig(jsonObject.getJsonObject("huawei_referrer", true));
		final ConfigSettings config = ConfigSettingsImpl.fromJson(jsonObject.getJsonObject("config", true));
		final UpdateConfig install = UpdateConfigImpl.fromConfig(jsonObject.getJsonObject("install", true));
		final RetryOptions installReferrer = RetryOptionsImpl.fromConfig(jsonObject.getJsonObject("install_referrer", true));
		final DeeplinkConfig instantApps = DeeplinkConfigImpl.fromConfig(jsonObject.getJsonObject("instant_apps", true));
		final TrackingConfig networking = TrackingConfigImpl.fromConfig(jsonObject.getJsonObject("networking", true));
		final PrivacyConfig privacy = PrivacyConfigImpl.fromConfig(jsonObject.getJsonObject("privacy", true));
		final PushNotificationSettings pushNotifications = PushNotificationSettingsImpl.fromJson(jsonObject.getJsonObject("push_notifications", true));
		final SessionSettings sessions = SessionSettingsImpl.fromJson(jsonObject.getJsonObject("sessions", true));
		// The argument order must match the public constructor's parameter order exactly. Several
		// parameters have distinct types, but a swap between sections of the same type would
		// compile silently.
		return new RemoteSettingsImpl(
			attribution,
			deeplinks,
			general,
			huaweiReferrer,
			config,
			install,
			installReferrer,
			instantApps,
			networking,
			privacy,
			pushNotifications,
			sessions
		);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		// The keys written here must stay identical to those read in fromJson, for example
		// "install_referrer" and "push_notifications", or a serialized copy would not parse back
		// to the same settings.
		final JsonObjectApi jsonObject = JsonObject.build();
		jsonObject.setJsonObject("attribution", attribution.toJson());
		jsonObject.setJsonObject("deeplinks", deeplinks.toJson());
		jsonObject.setJsonObject("general", general.toJson());
		jsonObject.setJsonObject("huawei_referrer", huaweiReferrer.toJson());
		jsonObject.setJsonObject("config", config.toJson());
		jsonObject.setJsonObject("install", install.toJson());
		jsonObject.setJsonObject("install_referrer", installReferrer.toJson());
		jsonObject.setJsonObject("instant_apps", instantApps.toJson());
		jsonObject.setJsonObject("networking", networking.toJson());
		jsonObject.setJsonObject("privacy", privacy.toJson());
		jsonObject.setJsonObject("push_notifications", pushNotifications.toJson());
		jsonObject.setJsonObject("sessions", sessions.toJson());
		return jsonObject;
	}

	@Override
	@NonNull
	public UpdateConfig getInstallSettings()
	{
		return install;
	}

	@Override
	@NonNull
	public RetryConfig getHuaweiReferrerSettings()
	{
		return huaweiReferrer;
	}

	@Override
	@NonNull
	public AttributionSettings getAttributionSettings()
	{
		return attribution;
	}

	@Override
	@NonNull
	public RetryOptions getInstallReferrerSettings()
	{
		return installReferrer;
	}

	@Override
	@NonNull
	public DeeplinkConfig getInstantAppsSettings()
	{
		return instantApps;
	}

	@Override
	@NonNull
	public ConfigSettings getConfigSettings()
	{
		return config;
	}

	@Override
	@NonNull
	public SdkConfig getGeneralSettings()
	{
		return general;
	}

	@Override
	@NonNull
	public DeeplinkSettings getDeeplinkSettings()
	{
		return deeplinks;
	}

	@Override
	@NonNull
	public SessionSettings getSessionSettings()
	{
		return sessions;
	}

	@Override
	@NonNull
	public PrivacyConfig getPrivacySettings()
	{
		return privacy;
	}

	@Override
	@NonNull
	public TrackingConfig getNetworkingSettings()
	{
		return networking;
	}

	@Override
	@NonNull
	public PushNotificationSettings getPushNotificationSettings()
	{
		return pushNotifications;
	}

	/**
	 * Unlike the private defaults constructor, this one is public, so code outside the class can
	 * assemble settings from already-built sections. It stores each reference as given.
	 */
	public RemoteSettingsImpl(@NonNull final AttributionSettings attribution,
	                          @NonNull final DeeplinkSettings deeplinks,
	                          @NonNull final SdkConfig general,
	                          @NonNull final RetryConfig huaweiReferrer,
	                          @NonNull final ConfigSettings config,
	                          @NonNull final UpdateConfig install,
	                          @NonNull final RetryOptions installReferrer,
	                          @NonNull final DeeplinkConfig instantApps,
	                          @NonNull final TrackingConfig networking,
	                          @NonNull final PrivacyConfig privacy,
	                          @NonNull final PushNotificationSettings pushNotifications,
	                          @NonNull final SessionSettings sessions)
	{
		this.attribution = attribution;
		this.deeplinks = deeplinks;
		this.general = general;
		this.huaweiReferrer = huaweiReferrer;
		this.config = config;
		this.install = install;
		this.installReferrer = installReferrer;
		this.instantApps = instantApps;
		this.networking = networking;
		this.privacy = privacy;
		this.pushNotifications = pushNotifications;
		this.sessions = sessions;
	}
}
