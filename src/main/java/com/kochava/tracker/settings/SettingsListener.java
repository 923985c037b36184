package com.kochava.tracker.settings;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * Receives the settings state.
 */
@AnyThread
public interface SettingsListener
{
	/**
	 * Called on the UI thread with the settings state.
	 *
	 * @param settings The settings state.
	 */
	@UiThread
	void onSettingsUpdated(@NonNull SettingsState settings);
}
