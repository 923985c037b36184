/*
 * Handles a premium product whose entitlement is tracked per purchase token. start looks up an
 * existing purchase for the SKU. If BillingManager reports the token as owned, the result comes
 * from the purchase state stored under that token; any other token is sent for server
 * verification. onVerifyResult stores the verified purchase state under the token, then
 * acknowledges, consumes or grants premium according to that state, and later start calls read the
 * stored value back.
 */
package art.color.planet.paint.iap.purchase;

import androidx.annotation.Nullable;

import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.PurchaseFlowListener;
import art.color.planet.paint.iap.PurchaseStateListener;
import art.color.planet.paint.remote.model.Product;
import art.color.planet.paint.remote.model.VerifyData;

import com.calvara.app.analytics.Analytics;
import com.android.billingclient.api.Purchase;

import java.util.Map;

public class PremiumPurchaseHandler extends BasePurchaseHandler {

    public PremiumPurchaseHandler(ProductSku sku, PurchaseFlowListener callback) {
        super(sku, callback);
    }

    @Override
    public void start(final PurchaseStateListener listener) {
        // Without a listener, no purchase query runs at all.
        if (listener == null) return;
        BillingManager.getInstance().queryPurchases(new BillingManager.QueryPurchasesListener() {
            @Override
            public void onPurchasesQueried(@Nullable Map<String, Purchase> purchases) {
                if (purchases != null) {
                    Purchase purchase = purchases.get(getProductId());
                    if (purchase != null) {
                        // Success is signalled as soon as a purchase for the SKU exists, before
                        // its state is known; the status follows through notifyStatus, either
                        // right away or after verification.
                        finishWithSuccess();
                        if (BillingManager.getInstance().isOwned(purchase.getPurchaseToken())) {
                            int storedStatus =
                                    BillingManager.getInstance().getStoredInt(purchase.getPurchaseToken());
                            notifyStatus(storedStatus);
                        } else {
                            verifyPurchase(purchase);
                        }
                        // false tells the listener that a purchase was found; the true below means
                        // the map was null or held nothing for this SKU.
                        listener.onResult(false);
                        return;
                    }
                }
                listener.onResult(true);
            }
        });
    }

    @Override
    public void onSuccess() {
        // Analytics events are skipped when productId equals this literal, but finishWithSuccess
        // runs either way.
        if (!"Poseidon".equals(productId)) {
            Analytics.logSimpleEvent("purchase_success");
            Analytics.reportEvent("purchase_success");
        }
        finishWithSuccess();
    }

    @Override
    public void onProductLoaded(String price) {
    }

    @Override
    public void onVerifyResult(boolean success, boolean isDuplicated, VerifyData result, Purchase purchase) {
        if (success) {
            if (result != null && result.validate == 1) {
                Product product = result.product;
                if (product != null) {
                    // Stored before the switch so that a later start can reuse this state for an
                    // owned token without verifying again.
                    BillingManager.getInstance().setStoredInt(purchase.getPurchaseToken(), product.purchaseState);
                    switch (product.purchaseState) {
                        // State 0 acknowledges the purchase and grants premium; state 1 consumes
                        // it and revokes premium.
                        case 0:
                            Analytics.logEvent("premuim_result", "result", "verify_success");
                            Analytics.logEvent("supplement_verify_success", "type", ProductSku.ONE_TIME_999.getSku()+".android");
                            BillingManager.getInstance().acknowledgePurchase(purchase.getPurchaseToken());
                            BillingManager.getInstance().setPremium(purchase.getPurchaseToken(), true);
                            notifyStatus(0);
                            break;
                        case 1:
                            Analytics.logEvent("premuim_result", "result", "cancel");
                            BillingManager.getInstance().consume(purchase.getPurchaseToken());

                            BillingManager.getInstance().setPremium(purchase.getPurchaseToken(), false);
                            notifyStatus(1);
                            break;
                        // State 2 grants premium and reports 2. Every other value reports -1; for
                        // example, 3 gives -1 with no event logged.
                        default:
                            if (product.purchaseState == 2) {
                                BillingManager.getInstance().setPremium(purchase.getPurchaseToken(), true);
                                Analytics.logEvent("premuim_result", "result", "verify_success");
                            }
                            if (product.purchaseState == -1) {
                                Analytics.logEvent("premuim_result", "result", "else_fail");
                            }
                            notifyStatus(product.purchaseState == 2 ? 2 : -1);
                    }

                } else {
                    notifyStatus(-1);
                    logFailure(isDuplicated);
                }
            } else {
                // Only a result with validate 0 counts as recoverable; a null result, or any
                // validate other than 0 or 1, does not.
                boolean isRecoverable = result != null && result.validate == 0;
                notifyError(isRecoverable);

                logFailure(isDuplicated);
            }
        } else {
            notifyError(false);
            logFailure(isDuplicated);
        }
    }

    private static void logFailure(boolean isDuplicated) {
        // A true isDuplicated flag logs the network_error event; false logs server_error.
        if (isDuplicated) {
            Analytics.logEvent("premuim_result", "result", "network_error");
        } else {
            Analytics.logEvent("premuim_result", "result", "server_error");
        }
    }

}
