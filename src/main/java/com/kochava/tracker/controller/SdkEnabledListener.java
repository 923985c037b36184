package com.kochava.tracker.controller;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

/**
 * Called back with each enabled change; TrackerController queues an update install job for each
 * one.
 */
@AnyThread
public interface SdkEnabledListener
{
	/**
	 * Raised when the SDK's enabled state changes.
	 *
	 * @param enabled True if the SDK is enabled.
	 */
	@WorkerThread
	void onSdkEnabled(boolean enabled);
}
