package com.kochava.tracker.config;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;

/**
 * Immutable set of request endpoints. Every endpoint is Uri.EMPTY rather than null when unset, so
 * the getters never return null. Session begin and end use their own endpoint only when it is
 * valid, and otherwise the shared session endpoint.
 */
@AnyThread
public final class EndpointConfigImpl
	implements EndpointConfig
{
	/**
	 * The endpoint that will be used for the Init requests.
	 */
	@NonNull
	private final Uri initUri;

	/**
	 * The endpoint that will be used for the Install requests.
	 */
	@NonNull
	private final Uri installUri;

	/**
	 * The endpoint that will be used for requesting attribution.
	 */
	@NonNull
	private final Uri attributionUri;

	/**
	 * The endpoint that will be used for update requests.
	 */
	@NonNull
	private final Uri updateUri;

	/**
	 * The endpoint that will be used for identityLink requests.
	 */
	@NonNull
	private final Uri identityLinkUri;

	/**
	 * The endpoint that will be used for smartlink requests.
	 */
	@NonNull
	private final Uri smartlinkUri;

	/**
	 * The endpoint that will be used for adding a push token.
	 */
	@NonNull
	private final Uri pushTokenAddUri;

	/**
	 * The endpoint that will be used for removing a push token.
	 */
	@NonNull
	private final Uri pushTokenRemoveUri;

	/**
	 * The endpoint that will be used to send session data to.  Used for session begin and end
	 * when their own endpoints are not set.
	 */
	@NonNull
	private final Uri sessionUri;

	/**
	 * The endpoint that will be used to send session begin data to.
	 */
	@NonNull
	private final Uri sessionBeginUri;

	/**
	 * The endpoint that will be used to send session end data to.
	 */
	@NonNull
	private final Uri sessionEndUri;

	/**
	 * The endpoint that will be used to send event data to.
	 */
	@NonNull
	private final Uri eventUri;

	/**
	 * The endpoint configuration for events by name.
	 */
	@NonNull
	private final JsonObjectApi eventByName;


	// Default

	private EndpointConfigImpl()
	{
		// Uri.EMPTY marks an endpoint as unset. fromConfig passes the same value as its fallback,
		// so missing keys and the default instance agree.
		this.initUri = Uri.EMPTY;
		this.installUri = Uri.EMPTY;
		this.attributionUri = Uri.EMPTY;
		this.updateUri = Uri.EMPTY;
		this.identityLinkUri = Uri.EMPTY;
		this.smartlinkUri = Uri.EMPTY;
		this.pushTokenAddUri = Uri.EMPTY;
		this.pushTokenRemoveUri = Uri.EMPTY;
		// sessionUri has no getter of its own. It is reached only through the session begin and
		// end fallback.
		this.sessionUri = Uri.EMPTY;
		this.sessionBeginUri = Uri.EMPTY;
		this.sessionEndUri = Uri.EMPTY;
		this.eventUri = Uri.EMPTY;
		this.eventByName = JsonObject.build();
	}

	@NonNull
	public static EndpointConfig createDefault()
	{
		return new EndpointConfigImpl();
	}


	// Config

	@NonNull
	public static EndpointConfig fromConfig(
		@NonNull final JsonObjectApi json)
	{
		// Each key is read with an empty-string default and passed to optUri with Uri.EMPTY as the
		// fallback, which keeps every field non-null.
		final Uri initUri = ObjectUtil.optUri(json.getString("init", ""), Uri.EMPTY);
		final Uri installUri = ObjectUtil.optUri(json.getString("install", ""), Uri.EMPTY);
		// The JSON key is "get_attribution" although the field is attributionUri. toJson writes
		// the same key, so the two must change together.
		final Uri attributionUri = ObjectUtil.optUri(json.getString("get_attribution", ""), Uri.EMPTY);
		final Uri updateUri = ObjectUtil.optUri(json.getString("update", ""), Uri.EMPTY);
		// This key is camelCase, unlike its snake_case neighbours. Reading and writing must keep
		// the same spelling.
		final Uri identityLinkUri = ObjectUtil.optUri(json.getString("identityLink", ""), Uri.EMPTY);
		final Uri smartlinkUri = ObjectUtil.optUri(json.getString("smartlink", ""), Uri.EMPTY);
		final Uri pushTokenAddUri = ObjectUtil.optUri(json.getString("push_token_add", ""), Uri.EMPTY);
		final Uri pushTokenRemoveUri = ObjectUtil.optUri(json.getString("push_token_remove", ""), Uri.EMPTY);
		final Uri sessionUri = ObjectUtil.optUri(json.getString("session", ""), Uri.EMPTY);
		final Uri sessionBeginUri = ObjectUtil.optUri(json.getString("session_begin", ""), Uri.EMPTY);
		final Uri sessionEndUri = ObjectUtil.optUri(json.getString("session_end", ""), Uri.EMPTY);
		final Uri eventUri = ObjectUtil.optUri(json.getString("event", ""), Uri.EMPTY);
		// Kept as a raw JSON object. Nothing in this class interprets its contents.
		final JsonObjectApi eventByName = json.getJsonObject("event_by_name", true);

		return new EndpointConfigImpl(
			initUri,
			installUri,
			attributionUri,
			updateUri,
			identityLinkUri,
			smartlinkUri,
			pushTokenAddUri,
			pushTokenRemoveUri,
			sessionUri,
			sessionBeginUri,
			sessionEndUri,
			eventUri,
			eventByName
		);
	}


	// Runtime Config

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		// Uri.EMPTY converts to an empty string, so an unset endpoint is written as "" and reads
		// back through the same fallback.
		json.setString("init", initUri.toString());
		json.setString("install", installUri.toString());
		json.setString("get_attribution", attributionUri.toString());
		json.setString("update", updateUri.toString());
		json.setString("identityLink", identityLinkUri.toString());
		json.setString("smartlink", smartlinkUri.toString());
		json.setString("push_token_add", pushTokenAddUri.toString());
		json.setString("push_token_remove", pushTokenRemoveUri.toString());
		json.setString("session", sessionUri.toString());
		json.setString("session_begin", sessionBeginUri.toString());
		json.setString("session_end", sessionEndUri.toString());
		json.setString("event", eventUri.toString());
		json.setJsonObject("event_by_name", eventByName);

		return json;
	}

	@Override
	@NonNull
	public Uri getIdentityLinkUri()
	{
		return identityLinkUri;
	}

	@Override
	@NonNull
	public Uri getInstallUri()
	{
		return installUri;
	}

	@Override
	@NonNull
	public Uri getSessionBeginUri()
	{
		// With only "session" configured, both begin and end requests resolve to it. If neither is
		// set, sessionUri is returned even when it is Uri.EMPTY.
		if (ObjectUtil.isUriValid(sessionBeginUri)) {
			return sessionBeginUri;
		} else {
			return sessionUri;
		}
	}

	@Override
	@NonNull
	public Uri getAttributionUri()
	{
		return attributionUri;
	}

	@Override
	@NonNull
	public Uri getUpdateUri()
	{
		return updateUri;
	}

	@Override
	@NonNull
	public JsonObjectApi getEventByNameConfig()
	{
		// Returns the instance held by this config, not a copy. Setting values on it changes what
		// toJson writes.
		return eventByName;
	}

	@Override
	@NonNull
	public Uri getPushTokenRemoveUri()
	{
		return pushTokenRemoveUri;
	}

	@Override
	@NonNull
	public Uri getPushTokenAddUri()
	{
		return pushTokenAddUri;
	}

	@Override
	@NonNull
	public Uri getEventUri()
	{
		return eventUri;
	}

	@Override
	@NonNull
	public Uri getInitUri()
	{
		return initUri;
	}

	@Override
	@NonNull
	public Uri getSessionEndUri()
	{
		// Same fallback as getSessionBeginUri: sessionUri is used whenever sessionEndUri is not
		// valid.
		if (ObjectUtil.isUriValid(sessionEndUri)) {
			return sessionEndUri;
		} else {
			return sessionUri;
		}
	}

	@Override
	@NonNull
	public Uri getSmartlinkUri()
	{
		return smartlinkUri;
	}

	// Internal

	private EndpointConfigImpl(
		@NonNull final Uri initUri,
		@NonNull final Uri installUri,
		@NonNull final Uri attributionUri,
		@NonNull final Uri updateUri,
		@NonNull final Uri identityLinkUri,
		@NonNull final Uri smartlinkUri,
		@NonNull final Uri pushTokenAddUri,
		@NonNull final Uri pushTokenRemoveUri,
		@NonNull final Uri sessionUri,
		@NonNull final Uri sessionBeginUri,
		@NonNull final Uri sessionEndUri,
		@NonNull final Uri eventUri,
		@NonNull final JsonObjectApi eventByName)
	{
		this.initUri = initUri;
		this.installUri = installUri;
		this.attributionUri = attributionUri;
		this.updateUri = updateUri;
		this.identityLinkUri = identityLinkUri;
		this.smartlinkUri = smartlinkUri;
		this.pushTokenAddUri = pushTokenAddUri;
		this.pushTokenRemoveUri = pushTokenRemoveUri;
		this.sessionUri = sessionUri;
		this.sessionBeginUri = sessionBeginUri;
		this.sessionEndUri = sessionEndUri;
		this.eventUri = eventUri;
		this.eventByName = eventByName;
	}
}
