package com.kochava.tracker.controller;

import androidx.annotation.AnyThread;

/**
 * Marker interface for the tracker controller.
 */
@AnyThread
public interface TrackerEvents {}
