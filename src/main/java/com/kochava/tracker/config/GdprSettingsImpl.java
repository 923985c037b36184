/*
 * Immutable GDPR settings holding two booleans, "gdpr_enabled" and "gdpr_applies". They come from
 * defaults or from a JSON object and are written back under the same keys. Both default to false
 * in the no-arg constructor and as fromJson fallbacks, so an empty object yields the same result
 * as createDefault.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public final class GdprSettingsImpl
	implements GdprSettings
{
	private final boolean gdprEnabled;
	private final boolean gdprApplies;

	@NonNull
	public static GdprSettings createDefault()
	{
		return new GdprSettingsImpl();
	}

	@NonNull
	public static GdprSettings fromJson(@NonNull final JsonObjectApi jsonObject)
	{
		// These fallbacks must stay equal to the no-arg constructor's values to keep parsed and
		// default settings consistent.
		final boolean gdprEnabled = jsonObject.getBoolean("gdpr_enabled", false);
		final boolean gdprApplies = jsonObject.getBoolean("gdpr_applies", false);
		return new GdprSettingsImpl(gdprEnabled, gdprApplies);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi jsonObject = JsonObject.build();
		jsonObject.setBoolean("gdpr_enabled", gdprEnabled);
		jsonObject.setBoolean("gdpr_applies", gdprApplies);
		return jsonObject;
	}

	@Override
	public boolean isGdprApplies()
	{
		return gdprApplies;
	}

	@Override
	public boolean isGdprEnabled()
	{
		return gdprEnabled;
	}

	private GdprSettingsImpl()
	{
		this.gdprEnabled = false;
		this.gdprApplies = false;
	}

	private GdprSettingsImpl(final boolean gdprEnabled, final boolean gdprApplies)
	{
		this.gdprEnabled = gdprEnabled;
		this.gdprApplies = gdprApplies;
	}
}
