/*
 * Callbacks for purchase verification details and for the purchase's final outcome.
 */
package art.color.planet.paint.iap;

public interface OnLaunchBillingFlowListener {
  void onVerifyFinish(boolean success, boolean verified, boolean isConsumed, int purchaseState);

  void onPurchaseFinish(boolean success);
}
