/*
 * Declares a single no-argument start method that may be called on any thread.
 */
package com.kochava.tracker.environment;

import androidx.annotation.AnyThread;

@AnyThread
public interface Startable
{
	void start();
}
