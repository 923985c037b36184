/*
 * Immutable config settings holding a staleness period in seconds and an init token string. They
 * are created from defaults or from a JSON object with "staleness" and "init_token" keys, and
 * serialized back under the same keys. The staleness period is handed out in milliseconds via
 * TimeUtil.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

@AnyThread
public final class ConfigSettingsImpl
	implements ConfigSettings
{
	private final double stalenessSeconds;
	@NonNull
	private final String initToken;

	@NonNull
	public static ConfigSettings createDefault()
	{
		return new ConfigSettingsImpl();
	}

	@NonNull
	public static ConfigSettings fromJson(@NonNull final JsonObjectApi jsonObject)
	{
		// The fallback 4.0 * 60.0 * 60.0 = 14400 seconds, four hours, is the same expression the
		// no-arg constructor uses.
		final double stalenessSeconds = jsonObject.getDouble("staleness", 4.0 * 60.0 * 60.0);
		// The fallback is an empty string rather than null, in line with the @NonNull field and
		// getter.
		final String initToken = jsonObject.getString("init_token", "");
		return new ConfigSettingsImpl(stalenessSeconds, initToken);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi jsonObject = JsonObject.build();
		jsonObject.setDouble("staleness", stalenessSeconds);
		jsonObject.setString("init_token", initToken);
		return jsonObject;
	}

	@Override
	@NonNull
	public String getInitToken()
	{
		return initToken;
	}

	@Override
	public long getStalenessMillis()
	{
		return TimeUtil.secondsToMillis(stalenessSeconds);
	}

	private ConfigSettingsImpl()
	{
		this.stalenessSeconds = 4.0 * 60.0 * 60.0;
		this.initToken = "";
	}

	private ConfigSettingsImpl(final double stalenessSeconds, @NonNull final String initToken)
	{
		this.stalenessSeconds = stalenessSeconds;
		this.initToken = initToken;
	}
}
