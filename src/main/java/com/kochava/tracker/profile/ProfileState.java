/*
 * Declares the tracker's persisted runtime state: device, app and install identifiers as data
 * maps, pause and enabled flags, the current session queue item, attribution, last event and link,
 * session info and an overall tracker state.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.data.model.DataMap;
import com.kochava.tracker.attribution.model.AttributionData;
import com.kochava.tracker.event.model.EventInfo;
import com.kochava.tracker.link.model.LinkInfo;
import com.kochava.tracker.queue.internal.QueueItem;
import com.kochava.tracker.session.model.SessionInfo;
import com.kochava.tracker.state.model.TrackerState;

@AnyThread
public interface ProfileState
    extends ProfileEntity
{
    boolean isPaused();

    @NonNull DataMap getDeviceId();
    @NonNull DataMap getAppId();
    @NonNull DataMap getInstallId();
    boolean isStarted();
    boolean isEnabled();
    boolean isFirstLaunch();

    /**
     * The session item, attribution, event and link accept null; the identifier maps, session info
     * and tracker state must be non-null.
     */
    void setSession(@Nullable QueueItem session);
    @Nullable QueueItem getSession();

    void setAttribution(@Nullable AttributionData attribution);
    @Nullable AttributionData getAttribution();

    /**
     * Last update time and session count can only be read here, since no setter is declared for
     * them.
     */
    long getLastUpdateTime();
    long getSessionCount();
    void setEvent(@Nullable EventInfo event);
    @Nullable EventInfo getEvent();
    void setLink(@Nullable LinkInfo link);
    @Nullable LinkInfo getLink();
    void setSessionInfo(@NonNull SessionInfo sessionInfo);
    @NonNull SessionInfo getSessionInfo();

    @NonNull TrackerState getState();

    void setPaused(boolean state);
    void setDeviceId(@NonNull DataMap deviceId);
    void setAppId(@NonNull DataMap appId);
    void setInstallId(@NonNull DataMap installId);
    void setStartTime(long startTimeMillis);
    void setSessionTime(long sessionTimeMillis);
    void setEnabled(boolean state);
    void setState(@NonNull TrackerState state);
}
