package com.calvara.app.tracking;

import android.content.Context;

import java.util.Collection;

/**
 * Settings and host callbacks of the ad-click limiter, handed to AnalyticsTracker.init.
 */
interface AdConfig {

    Context getContext();

    /**
     * Base URL of the limiter's endpoint (ends in "/").
     */
    String getBaseUrl();

    /**
     * Seconds between two server checks.
     */
    int getPollInterval();

    /**
     * Vendors whose clicks are not counted.
     */
    Collection<String> getExcludedVendors();

    boolean isClickLimitEnabled();

    /**
     * While true the limiter stays off.
     */
    boolean isVersionChanged();

    long getCurrentTime();

    void onAppleStateChanged(boolean isApple);

    /**
     * Seconds the limiter stays on once a local count limit is hit.
     */
    int getDuration();

    /**
     * Per-placement / per-vendor click limit for one hour (ignored when 10 or less).
     */
    int getAbClickCountLimit();

    /**
     * Total click limit for one hour (ignored when 10 or less).
     */
    int getCount();

    /**
     * App id put into the events.
     */
    String getAppReportId();
}
