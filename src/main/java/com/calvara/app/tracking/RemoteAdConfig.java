package com.calvara.app.tracking;

import android.content.Context;

import com.calvara.app.base.util.TimeUtils;
import com.calvara.app.config.ConfigApi;
import com.calvara.app.core.AppContext;
import com.calvara.app.core.PurchaseHandler;
import com.calvara.app.status.AppStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Limiter settings read from the remote config under YingYong / Poseidon (isON, interval, duration,
 * count, ab_count), with the app's PurchaseHandler as host: a purchase of ad removal turns the
 * limiter off, and state changes are passed to it.
 */
class RemoteAdConfig implements AdConfig {

    private final PurchaseHandler navigator;

    RemoteAdConfig(PurchaseHandler navigator) {
        this.navigator = navigator;
    }

    @Override
    public Context getContext() {
        return AppContext.getContext();
    }

    @Override
    public String getBaseUrl() {
        return ConfigApi.getString("", "YiBanDomain");
    }

    @Override
    public int getPollInterval() {
        return ConfigApi.getInt(1800, "YingYong", "Poseidon", "interval");
    }

    @Override
    public Collection<String> getExcludedVendors() {
        List<String> vendors = navigator.getSkuList();
        return vendors == null ? new ArrayList<String>() : vendors;
    }

    @Override
    public boolean isClickLimitEnabled() {
        return ConfigApi.getBoolean(true, "YingYong", "Poseidon", "isON") && !navigator.isPurchased();
    }

    /**
     * The first launch after an update runs without the limiter.
     */
    @Override
    public boolean isVersionChanged() {
        return AppStatus.isUpgrade();
    }

    @Override
    public long getCurrentTime() {
        return TimeUtils.currentTimeMillis();
    }

    @Override
    public void onAppleStateChanged(boolean isApple) {
        navigator.onShowStateChanged(isApple);
    }

    @Override
    public int getDuration() {
        return ConfigApi.getInt(86400, "YingYong", "Poseidon", "duration");
    }

    @Override
    public int getAbClickCountLimit() {
        return ConfigApi.getInt(0, "YingYong", "Poseidon", "ab_count");
    }

    @Override
    public int getCount() {
        return ConfigApi.getInt(0, "YingYong", "Poseidon", "count");
    }

    @Override
    public String getAppReportId() {
        return AppContext.getContext().getPackageName();
    }
}
