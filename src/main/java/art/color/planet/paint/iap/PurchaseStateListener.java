/*
 * Result or cancel callback; BillingManager launches billing only after onResult(true).
 */
package art.color.planet.paint.iap;

public interface PurchaseStateListener {

    void onResult(boolean success);

    void onCancel();
}
