/*
 * Immutable pair of booleans exposed only as a SettingsState. The private constructor makes create
 * the sole entry point, and create returns the interface type rather than this class.
 */
package com.kochava.tracker.settings;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class SettingsFlags
	implements SettingsState
{
	private final boolean flagOne;
	private final boolean flagTwo;

	private SettingsFlags(final boolean flagOne,
	                      final boolean flagTwo)
	{
		this.flagOne = flagOne;
		this.flagTwo = flagTwo;
	}

	@NonNull
	public static SettingsState create(final boolean flagOne,
	                                   final boolean flagTwo)
	{
		return new SettingsFlags(flagOne, flagTwo);
	}
}
