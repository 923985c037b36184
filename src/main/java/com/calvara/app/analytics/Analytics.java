/*
 * Static entry point that forwards app analytics calls to the package-private FacebookEvents,
 * FlurryEvents and KochavaEvents helpers, so callers never use them directly. Several methods are
 * aliases: logKochavaEvent, logSimpleEvent and trackEvent make the same call, and so do
 * logFlurryEventPairs and logEvent. The helpers keep no state between calls, and init only reaches
 * FlurryEvents.init, whose body is empty.
 */
package com.calvara.app.analytics;

import android.app.Application;

public class Analytics {
    // 初始化
    public static void init(Application application) {
        FlurryEvents.init(application);
    }

    public static void logKochavaEvent(String eventId) {
        KochavaEvents.logEvent(eventId);
    }

    public static void logFacebookEvent(String eventID, String... eventKV) {
        FacebookEvents.logEvent(eventID, eventKV);
    }

    public static void logFlurryEvent(String eventId) {
        FlurryEvents.logEvent(eventId);
    }

    public static void logFlurryEventPairs(String eventId, String... eventPairs) {
        FlurryEvents.logEventPairs(eventId, eventPairs);
    }

    // Events of the app go to Flurry with their key/value pairs.
    public static void logEvent(String eventId, String... eventPairs) {
        FlurryEvents.logEventPairs(eventId, eventPairs);
    }

    // Conversion events go to Kochava.
    public static void logSimpleEvent(String eventId) {
        KochavaEvents.logEvent(eventId);
    }

    public static void trackEvent(String eventId) {
        KochavaEvents.logEvent(eventId);
    }

    // Conversion events for Facebook.
    public static void reportEvent(String eventId) {
        FacebookEvents.logEvent(eventId);
    }
}
