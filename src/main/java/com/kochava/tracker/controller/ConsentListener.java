package com.kochava.tracker.controller;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

import com.kochava.tracker.privacy.internal.ConsentStatus;

/**
 * TrackerController stores each new status with the current time, then rebuilds the gdpr
 * attribute.
 */
@AnyThread
public interface ConsentListener
{
	/**
	 * Raised when the consent status changes.
	 *
	 * @param status The new ConsentStatus value.
	 */
	@WorkerThread
	void onConsentUpdated(ConsentStatus status);
}
