package com.kochava.tracker.deeplink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * An interface used to process the deeplink result.
 */
@AnyThread
public interface Destination
{
	/**
	 * Returns the deeplink destination.
	 *
	 * @return An instance of String
	 */
	@NonNull
	String getDestination();
}
