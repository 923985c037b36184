package com.calvara.app.tracking.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvara.app.tracking.AnalyticsTracker;

/**
 * Starts the tracker's session when the first activity of the app starts and ends it when the last
 * one stops. An activity restarted for a configuration change does not end the session.
 */
public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private int startedActivities;
    private boolean changingConfigurations;

    public LifecycleCallback(Context context) {
        this.application = (Application) context.getApplicationContext();
    }

    /**
     * Registers this callback on the application.
     */
    public void register() {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && !changingConfigurations) {
            AnalyticsTracker.getInstance().startSession();
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (startedActivities == 0) {
            return;
        }
        startedActivities--;
        changingConfigurations = activity.isChangingConfigurations();
        if (startedActivities == 0 && !changingConfigurations) {
            AnalyticsTracker.getInstance().endSession();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
