package com.kochava.tracker.config;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.privacy.internal.PrivacyProfileApi;

import java.util.List;

/**
 * Configuration data for Privacy actions.
 */
@AnyThread
public interface PrivacyConfig
{
	/**
	 * Encodes into a JSON object.
	 *
	 * @return A new instance.
	 */
	@NonNull
	JsonObjectApi toJson();

	/**
	 * A sub-config containing some GDPR settings.
	 *
	 * @return The intelligent consent config value.
	 */
	@NonNull
	GdprSettings getIntelligentConsent();


	/**
	 * A list of identityLinks that should be denied.
	 *
	 * @return The deny identity links value.
	 */
	@NonNull
	List<String> getDenyIdentityLinks();


	/**
	 * A list of allowed custom ids.
	 *
	 * @return The allow custom ids value.
	 */
	@NonNull
	List<String> getAllowCustomIds();

	/**
	 * A list of datapoints that should be denied.
	 *
	 * @return The deny datapoints value.
	 */
	@NonNull
	List<String> getDenyDatapoints();

	/**
	 * An array of profiles that may be applied.
	 *
	 * @return The profiles value.
	 */
	@NonNull
	List<PrivacyProfileApi> getProfiles();

	/**
	 * A list of event names that should be denied.
	 *
	 * @return The deny event names value.
	 */
	@NonNull
	List<String> getDenyEventNames();
}
