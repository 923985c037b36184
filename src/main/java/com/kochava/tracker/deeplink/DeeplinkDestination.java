/*
 * Wraps an f_2 value and a destination string as a Destination. The string comes from that value's
 * m lookup under the key destination, with a caller-supplied second argument, and is written back
 * under the same key with e, so the data and getDestination agree. create uses e_2.C() when given
 * null data, and createEmpty starts from e_2.C() with "".
 */
package com.kochava.tracker.deeplink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.e.a.e_2;
import com.kochava.core.e.a.f_2;

@AnyThread
public final class DeeplinkDestination
	implements Destination
{
	@NonNull private final f_2 data;
	@NonNull private final String destination;

	@Override
	@NonNull
	public String getDestination() {
		return destination;
	}

	@NonNull
	public static Destination create(@Nullable final f_2 data, @NonNull final String defaultDestination) {
		if (data != null) {
			return new DeeplinkDestination(data, defaultDestination);
		}

		return new DeeplinkDestination(e_2.C(), defaultDestination);
	}

	@NonNull
	public static Destination createEmpty() {
		return new DeeplinkDestination();
	}

	private DeeplinkDestination() {
		destination = "";
		data = e_2.C();

		data.e("destination", destination);
	}

	/**
	 * jsonNullKey is passed as m's second argument, and create supplies its defaultDestination in
	 * that position.
	 */
	private DeeplinkDestination(@NonNull final f_2 deeplinkClick, @NonNull final String jsonNullKey) {
		this.destination = deeplinkClick.m("destination", jsonNullKey);

		// Enforce a fixed destination for all.
		deeplinkClick.e("destination", destination);

		data = deeplinkClick;
	}
}
