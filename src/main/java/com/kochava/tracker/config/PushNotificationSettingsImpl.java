/*
 * Immutable push notification settings holding an enabled flag and a resend id string. They are
 * created from defaults or from JSON keys "enabled" and "resend_id", and serialized back under the
 * same keys. Defaults are disabled with an empty id, and fromJson uses the same values as
 * fallbacks.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public final class PushNotificationSettingsImpl
	implements PushNotificationSettings
{
	private final boolean enabled;
	@NonNull
	private final String resendId;

	@NonNull
	public static PushNotificationSettings createDefault()
	{
		return new PushNotificationSettingsImpl();
	}

	@NonNull
	public static PushNotificationSettings fromJson(@NonNull final JsonObjectApi jsonObject)
	{
		final boolean enabled = jsonObject.getBoolean("enabled", false);
		// The empty-string fallback, not null, fits the @NonNull field and the @NonNull
		// getResendId contract.
		final String resendId = jsonObject.getString("resend_id", "");
		return new PushNotificationSettingsImpl(enabled, resendId);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi jsonObject = JsonObject.build();
		jsonObject.setBoolean("enabled", enabled);
		jsonObject.setString("resend_id", resendId);
		return jsonObject;
	}

	@Override
	@NonNull
	public String getResendId()
	{
		return resendId;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	private PushNotificationSettingsImpl()
	{
		this.enabled = false;
		this.resendId = "";
	}

	private PushNotificationSettingsImpl(final boolean enabled, @NonNull final String resendId)
	{
		this.enabled = enabled;
		this.resendId = resendId;
	}
}
