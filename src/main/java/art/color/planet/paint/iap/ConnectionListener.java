/*
 * Reports whether billing setup succeeded; BillingManager calls it after setup.
 */
package art.color.planet.paint.iap;

public interface ConnectionListener {

    void onConnected(boolean success);
}
