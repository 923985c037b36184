/*
 * Combines the instance, attribution, deeplink scheduling, event and consent interfaces into the
 * one type that TrackerController.create returns, so callers reach every tracker operation through
 * a single object.
 */
package com.kochava.tracker.controller;

import androidx.annotation.AnyThread;

import com.kochava.tracker.attribution.internal.AttributionService;
import com.kochava.tracker.deeplink2.DeeplinkJobScheduler;
import com.kochava.tracker.instance.InstanceApi;
import com.kochava.tracker.modules.consent.internal.ConsentApi;
import com.kochava.tracker.modules.events.internal.EventApi;

@AnyThread
public interface TrackerApi
		extends InstanceApi,
		        AttributionService,
		        DeeplinkJobScheduler,
		        EventApi,
		        ConsentApi {}
