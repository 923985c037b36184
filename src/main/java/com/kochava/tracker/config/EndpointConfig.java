package com.kochava.tracker.config;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

/**
 * Read-only set of endpoints. In EndpointConfigImpl an unset endpoint is Uri.EMPTY rather than
 * null, so callers must check validity before sending to it. The session begin and end getters may
 * both resolve to the same shared session endpoint. getEventByNameConfig returns a JSON object
 * whose contents this type does not interpret.
 */
@AnyThread
public interface EndpointConfig
{
	/**
	 * Encodes into a JSON object.
	 *
	 * @return A new instance.
	 */
	@NonNull
	JsonObjectApi toJson();

	/**
	 * The endpoint that will be used for identityLink requests.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getIdentityLinkUri();

	/**
	 * The endpoint that will be used for the Install requests.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getInstallUri();

	/**
	 * The endpoint that will be used to send session begin data to.  Falls back to the session
	 * endpoint when not set.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getSessionBeginUri();

	/**
	 * The endpoint that will be used for requesting attribution.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getAttributionUri();

	/**
	 * The endpoint that will be used for update requests.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getUpdateUri();

	/**
	 * The endpoint configuration for events by name.
	 *
	 * @return The event by name configuration.
	 */
	@NonNull
	JsonObjectApi getEventByNameConfig();

	/**
	 * The endpoint that will be used for removing a push token.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getPushTokenRemoveUri();

	/**
	 * The endpoint that will be used for adding a push token.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getPushTokenAddUri();

	/**
	 * The endpoint that will be used to send event data to.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getEventUri();

	/**
	 * The endpoint that will be used for the Init requests.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getInitUri();

	/**
	 * The endpoint that will be used to send session end data to.  Falls back to the session
	 * endpoint when not set.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getSessionEndUri();

	/**
	 * The endpoint that will be used for smartlink requests.
	 *
	 * @return The endpoint path.
	 */
	@NonNull
	Uri getSmartlinkUri();
}
