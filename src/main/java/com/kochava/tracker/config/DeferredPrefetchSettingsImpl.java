/*
 * Immutable result of a deferred prefetch, holding a match flag, an optional detail string and an
 * optional deeplink JSON object. It can only be built through fromJson, since there is no default
 * factory. toJson always writes "match" and writes the other two keys only when they are present,
 * so serializing and parsing again restores the same nulls.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public final class DeferredPrefetchSettingsImpl
	implements DeferredPrefetchSettings
{
	private final boolean match;
	@Nullable
	private final String detail;
	@Nullable
	private final JsonObjectApi deeplink;

	private DeferredPrefetchSettingsImpl(final boolean match,
	                                     @Nullable final String detail,
	                                     @Nullable final JsonObjectApi deeplink)
	{
		this.match = match;
		this.detail = detail;
		this.deeplink = deeplink;
	}

	@NonNull
	public static DeferredPrefetchSettings fromJson(@NonNull final JsonObjectApi jsonObject)
	{
		final boolean match = jsonObject.getBoolean("match", false);
		// The null fallback lets detail stay null. It has no getter and is carried only so toJson
		// can write it back.
		final String detail = jsonObject.getString("detail", null);
		// The deeplink object is kept and returned by getDeeplink as the same reference, with no
		// copy made here.
		final JsonObjectApi deeplink = jsonObject.getJsonObject("deeplink", false);
		return new DeferredPrefetchSettingsImpl(match, detail, deeplink);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi jsonObject = JsonObject.build();
		jsonObject.setBoolean("match", match);
		if (detail != null) {jsonObject.setString("detail", detail);}
		if (deeplink != null) {jsonObject.setJsonObject("deeplink", deeplink);}
		return jsonObject;
	}

	@Override
	@Nullable
	public JsonObjectApi getDeeplink()
	{
		return deeplink;
	}

	@Override
	public boolean isMatch()
	{
		return match;
	}
}
