/*
 * Holds the privacy settings: a profile array, four string lists (allowed custom ids and denied
 * datapoints, event names and identity links), and a nested intelligent consent settings object.
 * fromConfig reads profiles through profilesFromJson, the string lists through ObjectUtil
 * conversion and the consent object through GdprSettingsImpl, and toJson writes the same keys
 * back. Fields are final, and the list getters hand out new ArrayList copies of the stored arrays,
 * so callers cannot resize or reorder the stored data.
 */
package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.tracker.privacy.internal.PrivacyProfile;
import com.kochava.tracker.privacy.internal.PrivacyProfileApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@AnyThread
public final class PrivacyConfigImpl
	implements PrivacyConfig
{
	/**
	 * An array of profiles that may be applied.
	 */
	@NonNull
	private final PrivacyProfileApi[] profiles;

	/**
	 * A list of allowed custom ids.
	 */
	@NonNull
	private final String[] allowCustomIds;

	/**
	 * A list of datapoints that should be denied.
	 */
	@NonNull
	private final String[] denyDatapoints;

	/**
	 * A list of event names that should be denied.
	 */
	@NonNull
	private final String[] denyEventNames;

	/**
	 * A list of identityLinks that should be denied.
	 */
	@NonNull
	private final String[] denyIdentityLinks;

	/**
	 * A sub-config containing some GDPR settings.
	 */
	@NonNull
	private final GdprSettings intelligentConsent;


	// Default

	private PrivacyConfigImpl()
	{
		// Defaults are zero-length arrays rather than null, so toJson and the getters need no null
		// checks; an empty profile array serializes as an empty JSON array.
		profiles = new PrivacyProfileApi[0];
		allowCustomIds = new String[0];
		denyDatapoints = new String[0];
		denyEventNames = new String[0];
		denyIdentityLinks = new String[0];
		intelligentConsent = GdprSettingsImpl.createDefault();
	}

	@NonNull
	private static JsonArrayApi profilesToJson(@NonNull final PrivacyProfileApi[] profiles)
	{
		final JsonArrayApi json = JsonArray.build();

		// Preserve ordering.
		for (final PrivacyProfileApi profile : profiles) {
			// Null slots are skipped rather than written, so the output array can be shorter than
			// the input while the remaining order is kept.
			if (profile != null) {
				json.addJsonObject(profile.toJson(), true);
			}
		}

		return json;
	}

	@NonNull
	private static PrivacyProfileApi[] profilesFromJson(@NonNull final JsonArrayApi jsonArray)
	{
		final List<PrivacyProfileApi> profiles = new ArrayList<>();

		// Preserve ordering.
		for (int idx = 0; idx < jsonArray.length(); idx++) {
			// Entries for which getJsonObject returns null are dropped, so the result can hold
			// fewer profiles than the array has elements; the kept ones stay in index order.
			final JsonObjectApi json = jsonArray.getJsonObject(idx, false);
			if (json != null) {
				profiles.add(PrivacyProfile.fromJson(json));
			}
		}

		// Passing a zero-length array lets toArray allocate one of exactly the list's size.
		return profiles.toArray(new PrivacyProfileApi[0]);
	}

	@NonNull
	public static PrivacyConfig createDefault()
	{
		return new PrivacyConfigImpl();
	}


	// Config

	@NonNull
	public static PrivacyConfig fromConfig(
		@NonNull final JsonObjectApi json)
	{
		final PrivacyProfileApi[] profiles = profilesFromJson(json.getJsonArray("profiles", true));
		final String[] allowCustomIds = ObjectUtil.jsonArrayToStringArray(json.getJsonArray("allow_custom_ids", true));
		final String[] denyDatapoints = ObjectUtil.jsonArrayToStringArray(json.getJsonArray("deny_datapoints", true));
		final String[] denyEventNames = ObjectUtil.jsonArrayToStringArray(json.getJsonArray("deny_event_names", true));
		final String[] denyIdentityLinks = ObjectUtil.jsonArrayToStringArray(json.getJsonArray("deny_identity_links", true));

		// The nested intelligent_consent object is parsed by GdprSettingsImpl, and toJson writes
		// it back under the same key through that object's own toJson.
		final GdprSettings intelligentConsent = GdprSettingsImpl.fromJson(json.getJsonObject("intelligent_consent", true));

		return new PrivacyConfigImpl(
			profiles,
			allowCustomIds,
			denyDatapoints,
			denyEventNames,
			denyIdentityLinks,
			intelligentConsent
		);
	}


	// Runtime Config

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setJsonArray("profiles", profilesToJson(profiles));
		json.setJsonArray("allow_custom_ids", ObjectUtil.stringArrayToJsonArray(allowCustomIds));
		json.setJsonArray("deny_datapoints", ObjectUtil.stringArrayToJsonArray(denyDatapoints));
		json.setJsonArray("deny_event_names", ObjectUtil.stringArrayToJsonArray(denyEventNames));
		json.setJsonArray("deny_identity_links", ObjectUtil.stringArrayToJsonArray(denyIdentityLinks));
		json.setJsonObject("intelligent_consent", intelligentConsent.toJson());

		return json;
	}

	@NonNull
	@Override
	public GdprSettings getIntelligentConsent()
	{
		return intelligentConsent;
	}

	@NonNull
	@Override
	public List<String> getDenyIdentityLinks()
	{
		// Each call returns a fresh mutable list, so changing it leaves the stored array
		// untouched.
		return new ArrayList<>(Arrays.asList(denyIdentityLinks));
	}

	@NonNull
	@Override
	public List<String> getAllowCustomIds()
	{
		return new ArrayList<>(Arrays.asList(allowCustomIds));
	}

	@NonNull
	@Override
	public List<String> getDenyDatapoints()
	{
		return new ArrayList<>(Arrays.asList(denyDatapoints));
	}

	@NonNull
	@Override
	public List<PrivacyProfileApi> getProfiles()
	{
		// The copied list holds the same profile references as the array, so the profile objects
		// themselves are shared with this config.
		return new ArrayList<>(Arrays.asList(profiles));
	}

	@NonNull
	@Override
	public List<String> getDenyEventNames()
	{
		return new ArrayList<>(Arrays.asList(denyEventNames));
	}


	// Internal

	private PrivacyConfigImpl(
		@NonNull final PrivacyProfileApi[] profiles,
		@NonNull final String[] allowCustomIds,
		@NonNull final String[] denyDatapoints,
		@NonNull final String[] denyEventNames,
		@NonNull final String[] denyIdentityLinks,
		@NonNull final GdprSettings intelligentConsent)
	{
		// Arrays are kept as passed, without copying.
		this.profiles = profiles;
		this.allowCustomIds = allowCustomIds;
		this.denyDatapoints = denyDatapoints;
		this.denyEventNames = denyEventNames;
		this.denyIdentityLinks = denyIdentityLinks;
		this.intelligentConsent = intelligentConsent;
	}
}
