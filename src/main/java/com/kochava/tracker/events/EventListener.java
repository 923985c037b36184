package com.kochava.tracker.events;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * An interface used to notify the application of an event.
 */
@AnyThread
public interface EventListener
{
	/**
	 * Called with the event.
	 *
	 * @param event The event.
	 */
	void onEvent(@NonNull Event event);
}
