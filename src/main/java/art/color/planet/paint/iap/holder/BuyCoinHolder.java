/*
 * Handles the purchase of a product that is verified with the server and then consumed through
 * IAPManager. checkPurchaseState looks up the configured SKU among owned purchases. It either
 * consumes a token already marked used or sends the purchase to verify, whose result arrives in
 * onVerifyFinish. A valid result marks the token used before asking for a consume, so the next
 * check consumes that purchase instead of verifying it again. Results reach the base class
 * listener and several analytics events.
 */
package art.color.planet.paint.iap.holder;

import androidx.annotation.Nullable;

import art.color.planet.paint.iap.CheckPurchaseStateListener;
import art.color.planet.paint.iap.IAPConfig;
import art.color.planet.paint.iap.IAPManager;
import art.color.planet.paint.iap.OnLaunchBillingFlowListener;
import art.color.planet.paint.iap.helper.IAPHelper;
import art.color.planet.paint.request.bean.Products;
import art.color.planet.paint.request.bean.VerifyData;

import com.android.billingclient.api.Purchase;
import com.calvara.app.analytics.GVAnalytics;

import java.util.Map;

public class BuyCoinHolder extends LaunchBillingFlowHolder {
    /**
     * Event name logged in purchaseSucceed; stays null until setPurchaseSuccessEventID is called.
     */
    private String purchaseSuccessEventID;
    // 商品の単価
    private String price;

    public BuyCoinHolder(IAPConfig iapConfig, OnLaunchBillingFlowListener onLaunchBillingFlowListener) {
        super(iapConfig, onLaunchBillingFlowListener);
    }

    private static void logPurchaseErrorResultToFlurry(boolean isNetworkError) {
        if (isNetworkError) {
            GVAnalytics.logEventToFlurry("purchase_result", "result", "network_error");
        } else {
            GVAnalytics.logEventToFlurry("purchase_result", "result", "server_error");
        }
    }

    @Override
    public void checkPurchaseState(final CheckPurchaseStateListener listener) {
        // A null listener skips the purchase query entirely, so no check callback is sent at all.
        if (listener == null) {
            return;
        }
        IAPManager.getInstance().queryPurchases(new IAPManager.QueryPurchasesListener() {

            @Override
            public void onQuery(@Nullable Map<String, Purchase> purchaseMap) {
                if (purchaseMap != null) {
                    Purchase purchase = purchaseMap.get(getSku());
                    if (purchase != null) {
                        // A token marked used has already passed verification, so it is only
                        // consumed. The finish callback waits until the consume's Runnable runs.
                        if (IAPHelper.getInstance().getTokenIsUsed(purchase.getPurchaseToken())) {
                            listener.onCheckStart();
                            IAPManager.getInstance().consumeAsync(purchase.getPurchaseToken(), new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCheckFinish(true);
                                }
                            });
                        } else {
                            // Verification is asynchronous, so onCheckFinish(false) fires before
                            // its result reaches onVerifyFinish.
                            verify(purchase);
                            listener.onCheckFinish(false);
                        }
                        return;
                    }
                }
                // Reached when the query gives a null map or no purchase for this SKU, meaning
                // nothing is pending.
                listener.onCheckFinish(true);
            }
        });
    }

    @Override
    public void onVerifyFinish(boolean verifySuccess, boolean networkError, VerifyData verifyData, Purchase purchase) {
        if (verifySuccess) {
            if (verifyData != null && verifyData.validate == VERIFY_TYPE_VALID) {
                Products product = verifyData.products;
                if (product != null) {
                    onVerifySucceed(product.purchaseState);
                    // Setting the used flag before the consume request lets checkPurchaseState
                    // consume, rather than re-verify, a purchase whose consume did not complete.
                    IAPHelper.getInstance().setTokenIsUsed(purchase.getPurchaseToken(), true);
                    IAPManager.getInstance().consumeAsync(purchase.getPurchaseToken());
                    // States other than 0, 1 and 2 are still reported, marked used and consumed,
                    // but log no result event.
                    if (product.purchaseState == 2 || product.purchaseState == 0) {
                        GVAnalytics.logEventToFlurry("purchase_result", "result", "verify_success");

                        for (String sku : purchase.getProducts()) {
                            GVAnalytics.logEventToFlurry("supplement_verify_success", "type", sku);
                        }
                    }
                    if (product.purchaseState == 1) {
                        GVAnalytics.logEventToFlurry("purchase_result", "result", "cancel");
                    }
                } else {
                    // A valid reply without product data is reported as state -1, and the token is
                    // neither marked used nor consumed.
                    onVerifySucceed(-1);
                    GVAnalytics.logEventToFlurry("premuim_result", "result", "else_fail");
                }
            } else {
                // isInvalid is true only when validate is 0. Null data or any other value counts
                // as not invalid.
                onVerifyFailed(verifyData != null && verifyData.validate == VERIFY_TYPE_INVALID);
                logPurchaseErrorResultToFlurry(networkError);
            }
        } else {
            onVerifyFailed(false);
            logPurchaseErrorResultToFlurry(networkError);
        }
    }

    @Override
    public void purchaseFailed(String reason) {

    }

    @Override
    public void purchaseSucceed() {
        // Both values come from the fluent setters and stay null unless those were called first.
        GVAnalytics.logEventToFlurry(purchaseSuccessEventID, "price", price);
        GVAnalytics.logCustomEventToKochava("purchase_success_2");
        onPurchaseSucceed();
    }

    public BuyCoinHolder setPrice(String price) {
        this.price = price;
        return this;
    }

    public BuyCoinHolder setPurchaseSuccessEventID(String purchaseSuccessEventID) {
        this.purchaseSuccessEventID = purchaseSuccessEventID;
        return this;
    }
}
