/*
 * Declares the stored state of the init exchange: sent and initialized flags, a start time, a
 * retry delay, an attempt count, a status code and the last response, plus a readiness check.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.config.response.InitResponse;

@AnyThread
public interface InitProfile
    extends ProfileEntity
{
    void setSent(boolean state);
    boolean isSent();
    void setInitialized(boolean state);
    boolean isInitialized();
    void setStartTime(long startTimeMillis);
    long getStartTime();
    void setRetryDelay(long delayMillis);
    void setAttempts(int attempts);
    int getAttempts();
    void setStatus(int status);
    int getStatus();
    boolean isReady();
    void setResponse(@NonNull InitResponse response);
    @NonNull InitResponse getResponse();
}
