/*
 * Handles a purchase that is checked on startup, where a verified purchase in state 0 is
 * acknowledged rather than consumed. checkPurchaseState finds the configured SKU among owned
 * purchases and reports it as purchased at once. It then either replays the verification state
 * cached in IAPManager for its token or verifies the purchase again through the base class.
 * onVerifyFinish stores the server's purchase state and a verified flag per token in IAPManager,
 * which the next check reads. Depending on the state, it then acknowledges or consumes the
 * purchase.
 */
package art.color.planet.paint.iap.holder;

import androidx.annotation.Nullable;

import art.color.planet.paint.iap.CheckPurchaseStateListener;
import art.color.planet.paint.iap.IAPConfig;
import art.color.planet.paint.iap.IAPManager;
import art.color.planet.paint.iap.OnLaunchBillingFlowListener;
import art.color.planet.paint.request.bean.Products;
import art.color.planet.paint.request.bean.VerifyData;

import com.android.billingclient.api.Purchase;
import com.calvara.app.analytics.GVAnalytics;

import java.util.Map;

public class RemoveAdsHolder extends LaunchBillingFlowHolder {

    public RemoveAdsHolder(IAPConfig iapConfig, OnLaunchBillingFlowListener onLaunchBillingFlowListener) {
        super(iapConfig, onLaunchBillingFlowListener);
    }

    /**
     * Picks the error event by the network flag alone. Every branch below that gets no usable
     * purchase state calls it.
     */
    private static void logPremiumErrorResultToFlurry(boolean isNetworkError) {
        if (isNetworkError) {
            GVAnalytics.logEventToFlurry("premuim_result", "result", "network_error");
        } else {
            GVAnalytics.logEventToFlurry("premuim_result", "result", "server_error");
        }
    }

    @Override
    public void checkPurchaseState(final CheckPurchaseStateListener listener) {
        if (listener == null) {
            return;
        }
        IAPManager.getInstance().queryPurchases(new IAPManager.QueryPurchasesListener() {

            @Override
            public void onQuery(@Nullable Map<String, Purchase> purchaseMap) {
                if (purchaseMap != null) {
                    Purchase purchase = purchaseMap.get(getSku());
                    if (purchase != null) {
                        // The purchase-finished callback fires before verification ends, whatever
                        // its later result.
                        onPurchaseSucceed();
                        // A token verified earlier reuses its stored state instead of making
                        // another server request.
                        if (IAPManager.getInstance().isVerified(purchase.getPurchaseToken())) {
                            onVerifySucceed(IAPManager.getInstance().getPurchaseState(purchase.getPurchaseToken()));
                        } else {
                            verify(purchase);
                        }
                        // false is sent in both branches, before any verify reply can arrive.
                        listener.onCheckFinish(false);
                        return;
                    }
                }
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
                    // The state is stored before the switch, so every value, including unexpected
                    // ones, is cached for the next checkPurchaseState.
                    IAPManager.getInstance().setPurchaseState(purchase.getPurchaseToken(), product.purchaseState);
                    switch (product.purchaseState) {
                        // Covers every state except 0 and 1; its position first in the switch does
                        // not change matching. For example, state 3 is cached, marked verified,
                        // logs nothing and is reported as -1.
                        default:
                            IAPManager.getInstance().setVerified(purchase.getPurchaseToken(), true);
                            if (product.purchaseState == 2) {
                                GVAnalytics.logEventToFlurry("premuim_result", "result", "verify_success");
                            }
                            if (product.purchaseState == -1) {
                                GVAnalytics.logEventToFlurry("premuim_result", "result", "else_fail");
                            }
                            onVerifySucceed(product.purchaseState == 2 ? 2 : -1);
                            break;
                        case 0:
                            GVAnalytics.logEventToFlurry("premuim_result", "result", "verify_success");
                            GVAnalytics.logEventToFlurry("supplement_verify_success", "type", IAPConfig.ONE_TIME_999.getSku() + ".android");
                            // State 0 is acknowledged rather than consumed, unlike state 1.
                            IAPManager.getInstance().acknowledgePurchase(purchase.getPurchaseToken());
                            IAPManager.getInstance().setVerified(purchase.getPurchaseToken(), true);
                            onVerifySucceed(0);
                            break;
                        case 1:
                            GVAnalytics.logEventToFlurry("premuim_result", "result", "cancel");
                            // A cancelled purchase is consumed and marked unverified, so if it
                            // still appears, the next check sends it to verify again.
                            IAPManager.getInstance().consumeAsync(purchase.getPurchaseToken());
                            IAPManager.getInstance().setVerified(purchase.getPurchaseToken(), false);
                            onVerifySucceed(1);
                            break;
                    }
                } else {
                    // The token is marked verified even though no state was stored for it here.
                    IAPManager.getInstance().setVerified(purchase.getPurchaseToken(), true);
                    onVerifySucceed(-1);
                    logPremiumErrorResultToFlurry(networkError);
                }
            } else {
                onVerifyFailed(verifyData != null && verifyData.validate == VERIFY_TYPE_INVALID);
                logPremiumErrorResultToFlurry(networkError);
            }
        } else {
            onVerifyFailed(false);
            logPremiumErrorResultToFlurry(networkError);
        }
    }

    @Override
    public void purchaseFailed(String reason) {
    }

    @Override
    public void purchaseSucceed() {
        // Calling equals on the literal treats a null position as not matching, so the events are
        // sent in that case.
        if (!"Poseidon".equals(position)) {
            GVAnalytics.logCustomEventToKochava("purchase_success");
            GVAnalytics.logEventToFacebook("purchase_success");
        }
        onPurchaseSucceed();
    }
}
