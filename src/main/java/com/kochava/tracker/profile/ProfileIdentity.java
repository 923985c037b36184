/*
 * Declares the stored identity profile: a raw data map, an advertising ID that may be null, a
 * limited-tracking flag, an opt-out flag and an install time that can only be written here, plus a
 * readiness check.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.data.model.DataMap;

@AnyThread
public interface ProfileIdentity
    extends ProfileEntity
{
    void setData(@NonNull DataMap data);
    @NonNull DataMap getData();

    void setAdvertisingId(@Nullable String advertisingId);
    @Nullable String getAdvertisingId();

    void setAdTrackingLimited(boolean adTrackingLimited);
    boolean isAdTrackingLimited();

    void setOptedOut(boolean optedOut);
    boolean isOptedOut();

    void setInstallTime(long installTime);
    boolean isReady();
}
