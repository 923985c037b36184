package com.kochava.tracker.events;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * An interface for sending events.
 */
@AnyThread
public interface Event
{
	/**
	 * Adds an event parameter to the event data with the key and associated value.
	 *
	 * @param key   The key associated with the event parameter.
	 * @param value The value associated with the event parameter.
	 * @return The event instance, allowing for method chaining.
	 */
	@NonNull
	Event withParam(@NonNull String key, @NonNull String value);

	/**
	 * Sends the event.
	 */
	void send();

	/**
	 * Returns the name of the event.
	 *
	 * @return An instance of String.
	 */
	@NonNull
	String getName();

	/**
	 * Returns the JSON object associated with the event.
	 *
	 * @return An instance of JSONObject.
	 */
	@NonNull
	JSONObject getData();
}
