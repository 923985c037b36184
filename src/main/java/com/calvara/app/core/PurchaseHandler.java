package com.calvara.app.core;

import android.content.Context;

import java.util.List;

/**
 * The app side of the ad-click limiter (see AnalyticsTracker.setNavigator): it says whether the
 * user has bought ad removal and is told when the remove-ads page must be shown or left.
 */
public abstract class PurchaseHandler {

    /**
     * Ad vendors whose clicks the limiter does not count.
     */
    public abstract List<String> getSkuList();

    /**
     * Called when the limiter switches on (true) or off (false).
     */
    public abstract void onShowStateChanged(boolean isShow);

    /**
     * While true the limiter stays off.
     */
    public abstract boolean isPurchased();

    public Context getContext() {
        return AppContext.getContext();
    }
}
