package art.color.planet.paint.ad;

/**
 * One ad unit read from the remote "AdInfo" config by AdsManager: its id, its "order" (the loaders
 * prefer the ready unit with the higher value) and whether a failed load is retried.
 */
class AdUnit {

    final String adUnitId;
    final float priority;
    final boolean retryEnabled;

    AdUnit(String adUnitId, float priority, boolean retryEnabled) {
        this.adUnitId = adUnitId;
        this.priority = priority;
        this.retryEnabled = retryEnabled;
    }
}
