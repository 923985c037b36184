/*
 * Empty marker type; SettingsFlags implements it and SettingsListener receives it.
 */
package com.kochava.tracker.settings;

import androidx.annotation.AnyThread;

@AnyThread
public interface SettingsState
{

}
