/*
 * Handles a product that is consumed after each server verification, with each verified token
 * marked in PurchaseStore. start checks for an existing purchase of the SKU. A flagged token was
 * already verified, so it is only consumed and the listener is told so; an unflagged token is
 * verified first. onVerifyResult passes the server purchase state on unchanged, flags the token,
 * consumes it and logs events by state.
 */
package art.color.planet.paint.iap.purchase;

import androidx.annotation.Nullable;

import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.PurchaseFlowListener;
import art.color.planet.paint.iap.PurchaseStateListener;
import art.color.planet.paint.iap.purchase2.PurchaseStore;
import art.color.planet.paint.remote.model.Product;
import art.color.planet.paint.remote.model.VerifyData;

import com.calvara.app.analytics.Analytics;
import com.android.billingclient.api.Purchase;

import java.util.Map;

public class PurchaseHandler extends BasePurchaseHandler {


    /**
     * Both are set through the chained setters and read only by onSuccess, so they are null there
     * unless set before the flow succeeds.
     */
    private String eventName;
    private String price;

    public PurchaseHandler(ProductSku sku, PurchaseFlowListener callback) {
        super(sku, callback);
    }

    @Override
    public void start(final PurchaseStateListener listener) {
        if (listener == null) return;
        BillingManager.getInstance().queryPurchases(new BillingManager.QueryPurchasesListener() {
            @Override
            public void onPurchasesQueried(@Nullable Map<String, Purchase> purchases) {
                if (purchases != null) {
                    Purchase purchase = purchases.get(getProductId());
                    if (purchase != null) {
                        if (PurchaseStore.getInstance().isFlagged(purchase.getPurchaseToken())) {
                            // onCancel fires before consumption starts; onResult(true) waits until
                            // consumeAsync runs its callback.
                            listener.onCancel();
                            BillingManager.getInstance().consumeAsync(purchase.getPurchaseToken(), new Runnable() {
                                @Override
                                public void run() {
                                    listener.onResult(true);
                                }
                            });
                        } else {
                            verifyPurchase(purchase);
                            // Unlike the flagged branch, onResult(false) is called at once,
                            // without waiting for verification.
                            listener.onResult(false);
                        }
                        return;
                    }
                }
                // Reached when the map is null or has no purchase for this SKU.
                listener.onResult(true);
            }
        });
    }

    @Override
    public void onProductLoaded(String price) {
    }

    @Override
    public void onSuccess() {
        Analytics.logEvent(eventName, "price", price);
        Analytics.logSimpleEvent("purchase_success_2");
        finishWithSuccess();
    }

    @Override
    public void onVerifyResult(boolean success, boolean isDuplicated, VerifyData result, Purchase purchase) {
        if (success) {
            if (result != null && result.validate == 1) {
                Product product = result.product;
                if (product != null) {
                    // The raw state is passed on, so values other than 0, 1 and 2 reach the
                    // callback unchanged.
                    notifyStatus(product.purchaseState);
                    // Flagging before consuming means a later start that still sees this token
                    // consumes it without verifying again.
                    PurchaseStore.getInstance().setFlag(purchase.getPurchaseToken(), true);
                    BillingManager.getInstance().consume(purchase.getPurchaseToken());

                    if (product.purchaseState == 2 || product.purchaseState == 0) {
                        Analytics.logEvent("purchase_result", "result", "verify_success");

                        for (String sku: purchase.getProducts()) {
                            Analytics.logEvent("supplement_verify_success", "type", sku);
                        }
                    }

                    if (product.purchaseState == 1) {
                        Analytics.logEvent("purchase_result", "result", "cancel");
                    }
                } else {
                    notifyStatus(-1);
                    // This branch logs under the premuim_result event rather than purchase_result.
                    Analytics.logEvent("premuim_result", "result", "else_fail");
                }
            } else {
                boolean isRecoverable = result != null && result.validate == 0;
                notifyError(isRecoverable);

                logFailure(isDuplicated);
            }
        } else {
            notifyError(false);
            logFailure(isDuplicated);
        }
    }

    /**
     * Receives isDuplicated from onVerifyResult: true logs network_error, false logs server_error.
     */
    private static void logFailure(boolean isRecoverable) {
        if (isRecoverable) {
            Analytics.logEvent("purchase_result", "result", "network_error");
        } else {
            Analytics.logEvent("purchase_result", "result", "server_error");
        }
    }


    public PurchaseHandler setPrice(String price) {
        this.price = price;
        return this;
    }

    public PurchaseHandler setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }
}
