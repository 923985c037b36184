/*
 * Reports whether a billing connection setup succeeded.
 */
package art.color.planet.paint.iap;

public interface OnBillingSetupFinishedListener {

  void onBillingSetupFinished(boolean billingSetupStatus);
}
