package com.kochava.tracker.deeplink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * An interface used to return the deeplink content.
 */
@AnyThread
public interface DeeplinkListener
{
	/**
	 * Called when the SDK has finished processing the attempt to process a deferred deeplink.
	 *
	 * @param destination The resulting deeplink destination.
	 */
	@UiThread
	void onDeeplink(@NonNull Destination destination);
}
