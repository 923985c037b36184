/*
 * Callback pair around a check of whether a purchase may go ahead.
 */
package art.color.planet.paint.iap;

public interface CheckPurchaseStateListener {
  void onCheckStart();

  void onCheckFinish(boolean allowPurchase);
}
