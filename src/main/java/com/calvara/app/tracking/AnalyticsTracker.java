/*
 * Sends analytics events for sessions, ad clicks, impressions and display checks, and answers
 * whether ads should be off because the click limiter is on. init (run directly or through
 * setNavigator) sets up ClickStore, ClickLimitController and a lifecycle callback. The public
 * report and session methods check that the controller holds a config, so calls made before that
 * are dropped with a warning. Each event is built by newEventBuilder, which adds shared device and
 * app info, then serialized and passed to EventSender. The ad-off queries read the limiter state
 * that ClickLimitController keeps in KeyValueStore.
 */
package com.calvara.app.tracking;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calvara.app.core.event.EventSender;
import com.calvara.app.base.device.DeviceInfo;
import com.calvara.app.base.utils.NetworkUtils;
import com.calvara.app.core.PurchaseHandler;
import com.calvara.app.tracking.lifecycle.LifecycleCallback;

import java.util.UUID;

import logging.core.Logger2;

public class AnalyticsTracker {
    /**
     * Ad	Banner
     * Interstitial
     * Rewarded Video
     * Splash
     */
    public enum AdType {
        /**
         * Each constant's toString() name, such as "RewardedVideo", is the adType string sent in
         * click, impression and display-check events.
         */
        Banner,
        Interstitial,
        RewardedVideo,
        Splash
    }

    /**
     * volatile is needed by the double-checked locking in getInstance, so that other threads see a
     * fully constructed instance.
     */
    private static volatile AnalyticsTracker instance = null;

    //api client
    private ApiClient apiClient;

    private AnalyticsTracker() {
    }

    /**
     * Singleton Object
     *
     * @return Instance
     */
    public static AnalyticsTracker getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param adConfig   config
     */
    public void init(final AdConfig adConfig) {
        // click store init
        ClickStore.getInstance().init(adConfig.getContext());

        // click controller init
        ClickLimitController.getInstance().init(adConfig);

        // 请求初始化
        apiClient = new ApiClient(adConfig.getBaseUrl());

        // 注册 lifecycle 监听
        LifecycleCallback callback = new LifecycleCallback(adConfig.getContext());
        // ClickStore must be set up before the controller records or loads clicks, because its
        // worker handler is created in ClickStore.init. The controller config set here is what
        // isInited later tests.
        EventSender.getInstance().addLifecycleCallback(callback);
    }

    /**
     * 会话开始
     */
    public void startSession() {
        if (!isInited()) {
            return;
        }

        // Sends the session-start event, then start() applies the stored end time and restarts
        // status polling, whose first server check runs right away on this thread.
        final EventMessage eventMessage = buildSessionStartEvent();
        EventSender.getInstance().sendEvent(eventMessage.toByteArray(), "poseidon");

        ClickLimitController.getInstance().start();
    }

    /**
     * 触发广告点击事件
     *
     * @param adType        AdType Banner/Interstitial/RewardedVideo/Splash
     */
    public void reportAdClick(String placementName, String vendor, AdType adType, String placementId, int ecpm, String eventExt) {
        // The click is stored with the config's clock before the event is sent. A null vendor or
        // an excluded vendor is not stored, but the click event is still sent.
        if (!isInited()) {
            return;
        }

        // call limit controller with passed args
        ClickLimitController.getInstance().recordClick(placementName, vendor, ClickLimitController.getInstance().getConfig().getCurrentTime());

        final ClickEventData clickEventData = ClickEventData.newBuilder().
                setAdType(adType.toString()).setVendor(vendor).
                setPlacementName(placementName).setPlacementId(placementId).
                setEventExt(eventExt).build();
        final EventMessage eventMessage = buildClickEvent(clickEventData);
        EventSender.getInstance().sendEvent(eventMessage.toByteArray(), "poseidon");
    }

    /**
     * 触发广告展示事件
     *
     * @param adType          AdType Banner/Interstitial/RewardedVideo/Splash
     */
    public void reportAdRevenue(String placementName, String vendor, AdType adType, String ecpm, String revenuePrecise, String placementId, String revenuePreciseV, String eventId, String eventExt, String network, String networkOrder, String networkFb, int ecpm2, float expectCpm, String eventTitle, String eventContent, String currency, String pricingType, int sdkType, String platform) {
        if (!isInited()) {
            return;
        }

        // The int sdkType goes through toSdkType, and appId is the config's report id or "" when
        // it has none.
        final ImpressionEventData impressionEventData = ImpressionEventData.newBuilder().setPlacementName(placementName).setVendor(vendor).setAdType(adType.toString()).setEcpm(ecpm).setRevenuePrecise(revenuePrecise).setPlacementId(placementId).setRevenuePreciseV(revenuePreciseV).setEventId(eventId).setEventExt(eventExt).setNetwork(network).setNetworkOrder(networkOrder).setNetworkFb(networkFb).setAppId(this.getAppIdOrEmpty()).setEcpm2(ecpm2).setExpectCpm(expectCpm).setEventTitle(eventTitle).setEventContent(eventContent).setCurrency(currency).setPricingType(pricingType).setSdkType(toSdkType(sdkType)).setPlatform(platform).build();
        final EventMessage eventMessage = buildImpressionEvent(impressionEventData);
        EventSender.getInstance().sendEvent(eventMessage.toByteArray(), "poseidon");
    }

    /**
     * The controller reads its config here without a null check, so this must only be called after
     * init. isAdsDisabled wraps this call with that check.
     */
    public boolean canShowApple() {
        return ClickLimitController.getInstance().canShowApple();
    }

    /**
     * 触发广告展示检查事件
     *
     * @param adType          Ad Type
     */
    public void reportAdEvent(String placementName, AdType adType, int sdkType, String eventExt) {
        if (!isInited()) {
            return;
        }

        // Sent as an ADS_SHOULD_DISPLAY event. Like impressions, it carries the mapped sdkType and
        // the report app id.
        final DisplayCheckEventData displayCheckEventData = DisplayCheckEventData.newBuilder().setPlacementName(placementName).setAdType(adType.toString()).setSdkType(toSdkType(sdkType)).setAppId(this.getAppIdOrEmpty()).setEventExt(eventExt).build();
        final EventMessage eventMessage = buildDisplayCheckEvent(displayCheckEventData);
        EventSender.getInstance().sendEvent(eventMessage.toByteArray(), "poseidon");
    }

    /**
     * Called by ClickLimitController when the limiter turns on. Unlike the public methods it skips
     * isInited, because the caller already holds a config.
     */
    protected void sendAppleEvent(int code, int duration) {
        final AppleEventData appleEventData = AppleEventData.newBuilder().setCode(code).setDuration(duration).build();
        final EventMessage eventMessage = buildAppleEvent(appleEventData);
        EventSender.getInstance().sendEvent(eventMessage.toByteArray(), "poseidon");
    }

    /**
     * Called by ClickLimitController when the limiter turns off, with the code and size that were
     * active.
     */
    protected void sendLeppaEvent(int count, int interval) {
        final LeppaEventData leppaEventData = LeppaEventData.newBuilder().setCount(count).setInterval(interval).build();
        final EventMessage eventMessage = buildLeppaEvent(leppaEventData);
        EventSender.getInstance().sendEvent(eventMessage.toByteArray(), "poseidon");
    }

    public void endSession() {
        if (!isInited()) {
            return;
        }

        //结束会话
        EventSender.getInstance().endSession("poseidon");

        // EventSender's session is closed before the controller's stop is called.
        ClickLimitController.getInstance().stop();
    }

    public void flush() {
        if (!isInited()) {
            return;
        }

        // Re-runs the limiter check with no click list, so only the stored end time decides. A
        // future end time keeps the limiter on, and a past one turns it off, in both cases only
        // while the app is in the foreground.
        ClickLimitController.getInstance().checkWithoutClicks();
    }


    /**
     * 构造广告点击事件包
     *
     * @param clickEventData 广告点击事件字段
     * @return EventMessage
     */
    private EventMessage buildClickEvent(@NonNull final ClickEventData clickEventData) {
        return newEventBuilder(EventType.CLICK).setClick(clickEventData).
                build();
    }

    private EventMessage buildAppleEvent(@NonNull AppleEventData appleEventData) {
        return newEventBuilder(EventType.APPLE).setApple(appleEventData).build();
    }

    private EventMessage buildLeppaEvent(@NonNull LeppaEventData leppaEventData) {
        return newEventBuilder(EventType.LEPPA).setLeppa(leppaEventData).build();
    }

    /**
     * 构造广告展示检查事件包
     *
     * @param displayEventData 广告展示检查事件数据
     * @return EventMessage
     */
    private EventMessage buildDisplayCheckEvent(@NonNull final DisplayCheckEventData displayEventData) {
        return newEventBuilder(EventType.ADS_SHOULD_DISPLAY).setAdsShouldDisplay(displayEventData).build();
    }

    /**
     * 构造广告展示事件包
     *
     * @param impressionEventData 广告展示事件数据
     * @return EventMessage
     */
    private EventMessage buildImpressionEvent(@NonNull final ImpressionEventData impressionEventData) {
        return newEventBuilder(EventType.IMPRESSION).setImpression(impressionEventData).build();
    }

    /**
     * TextUtils.isEmpty covers null as well, so callers always get a non-null string.
     */
    private String getAppIdOrEmpty() {

        String appReportId = ClickLimitController.getInstance().getConfig().getAppReportId();
        if (!TextUtils.isEmpty(appReportId)) {
            return appReportId;
        }

        return "";
    }

    /**
     * Each event shares this common info. timestamp is seconds cast to int, for example 1,234,567
     * ms becomes 1,234, and messageId is a fresh random UUID for each event. The context comes
     * from the controller's config, so this needs init to have run.
     */
    private EventMessage.EventMessageBuilder newEventBuilder(final EventType eventType) {
        final Context context = ClickLimitController.getInstance().getContext();
        EventMessage.EventMessageBuilder ab = EventMessage.newBuilder()
                .setType(eventType)
                .setCommonInfo(CommonInfo.newBuilder()
                        .setDeviceId(DeviceInfo.getDeviceId(context))
                        .setAppId(getAppIdOrEmpty())
                        .setOsVersion(DeviceInfo.getOsVersion())
                        .setTimestamp((int) (System.currentTimeMillis() / 1000))
                        .setNetworkType(getNetworkType())
                        .setMessageId(UUID.randomUUID().toString())
                        .setFormatVersion("1")
                        .build());
        return ab;
    }

    /**
     * Translates NetworkUtils codes into the strings sent in common info. Only 1 and 2 are named;
     * every other code is sent as UNKNOWN.
     */
    private String getNetworkType() {
        int networkType = NetworkUtils.getNetworkType(ClickLimitController.getInstance().getContext());
        if (networkType == 2) {
            return "MOBILE";
        } else if (networkType == 1) {
            return "WIFI";
        }

        return "UNKNOWN";
    }

    /**
     * 构造会话开始事件包
     */
    private EventMessage buildSessionStartEvent() {
        // A session-start event carries only the common info and no payload.
        return newEventBuilder(EventType.SESSION_START).build();
    }

    /**
     * Values 1 to 3 select their named constant. Values such as 0, negatives or 4 give
     * UNKNOWN_TYPE.
     */
    private SdkType toSdkType(final int type) {
        switch (type) {
            case 1:
                return SdkType.MOPUB;
            case 2:
                return SdkType.MAX;
            case 3:
                return SdkType.ADMOB;
            default:
                return SdkType.UNKNOWN_TYPE;
        }
    }

    /**
     * Uses the controller's config as the init marker, because init and setNavigator are the only
     * paths shown that set it.
     */
    private boolean isInited() {
        final boolean isInited = ClickLimitController.getInstance().getConfig() != null;
        if (!isInited) {
            Logger2.warn("Posedion has not inited !");
        }
        return isInited;
    }

    // host of the limiter, set by the app
    private PurchaseHandler navigator;

    /**
     * Sets the app's host and starts the limiter with the remote-config settings. Without a
     * configured domain the limiter stays off.
     */
    public void setNavigator(PurchaseHandler navigator) {
        // The handler is stored before the URL check, so isAdsRemoved can use the purchase state
        // even when the limiter never starts. Each call with a non-empty base URL runs init again.
        this.navigator = navigator;
        AdConfig adConfig = new RemoteAdConfig(navigator);
        if (TextUtils.isEmpty(adConfig.getBaseUrl())) {
            return;
        }
        init(adConfig);
    }

    /**
     * True while the limiter is on: ads are then off until it ends.
     */
    public boolean isAdsDisabled() {
        // Checks the config first, so this returns false before init instead of reaching the
        // controller's config read. True needs click limiting enabled, an unchanged app version
        // and the stored "appled" flag.
        return ClickLimitController.getInstance().getConfig() != null && canShowApple();
    }

    /**
     * True while the limiter is on (see isAdsDisabled()).
     */
    public boolean isEnabled() {
        return isAdsDisabled();
    }

    /**
     * True when ad removal was bought or ads are off because of the limiter.
     */
    public boolean isAdsRemoved() {
        // A purchase alone is enough. Only without one does the limiter state decide.
        return (navigator != null && navigator.isPurchased()) || isAdsDisabled();
    }

    /**
     * With ads off, the way to more hints or brushes is the remove-ads page, not a rewarded ad.
     */
    public boolean shouldOpenRemoveAdsPage() {
        return isAdsDisabled();
    }

    /**
     * With ads off, an empty hint count shows "0" rather than the "+" that offers a rewarded ad.
     */
    public boolean shouldShowZeroTips() {
        return isAdsDisabled();
    }
}
