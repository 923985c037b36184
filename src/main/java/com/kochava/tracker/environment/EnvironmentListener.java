/*
 * Callback that receives an Environment and may be called on any thread.
 */
package com.kochava.tracker.environment;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface EnvironmentListener
{
	void onEnvironment( @NonNull Environment environment );
}
