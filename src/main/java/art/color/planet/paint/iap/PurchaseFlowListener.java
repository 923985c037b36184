/*
 * Callbacks for a purchase's early result and its finish with details.
 */
package art.color.planet.paint.iap;

public interface PurchaseFlowListener {

    void onResult(boolean success);

    void onPurchaseFinished(boolean success, boolean isRestore, boolean isUpgradeAccount, int failedReason);
}
