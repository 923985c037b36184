/*
 * Handles the ONE_TIME_999 remove-ads purchase: starting it from an overlay or behind a loading
 * view, storing its state in PurchaseStore, and restoring or revoking it from a billing query.
 * Each successful path goes through markPurchased, which stores the response code as the state,
 * requeries SKU details, flushes analytics and reinitializes ads. revokeRemoveAds does the same
 * follow-up with state 1. States 0 and 2 count as purchased, and markPurchased never overwrites a
 * stored 0.
 */
package art.color.planet.paint.iap.purchase2;

import static art.color.planet.paint.iap.ProductSku.ONE_TIME_999;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.IAPLoadingView;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.PurchaseOverlay;
import art.color.planet.paint.iap.PurchaseFlowListener;
import art.color.planet.paint.iap.PurchaseStateListener;
import art.color.planet.paint.iap.purchase.BasePurchaseHandler;
import art.color.planet.paint.iap.purchase.PremiumPurchaseHandler;
import art.color.planet.paint.utils.ToastHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.calvara.app.tracking.AnalyticsTracker;

import java.util.Map;

public class RemoveAdsPurchase {
    /**
     * Does not start a purchase itself. It adds a full-size overlay to root and hands it the
     * handler; the overlay starts the purchase.
     */
    public static void showRemoveAdsButton(@NonNull final Activity activity, @NonNull ViewGroup root, String productId) {
        final PurchaseOverlay overlay = new PurchaseOverlay(activity);
        root.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // A finished purchase with success and any code other than 1 is stored through
        // markPurchased and announced with a local "ads_removed" broadcast. Everything else shows
        // the failure toast.
        BasePurchaseHandler handler = new PremiumPurchaseHandler(ONE_TIME_999, new PurchaseFlowListener() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    ToastHelper.showMessage(activity.getString(R.string.gvessel_myphoto_toast_purchase_failed));
                }
            }

            @Override
            public void onPurchaseFinished(boolean success, boolean pending, boolean isAcknowledged, int responseCode) {
                if (success && responseCode != 1) {
                    markPurchased(responseCode);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ads_removed"));
                } else {
                    ToastHelper.showMessage(activity.getString(R.string.gvessel_myphoto_toast_purchase_failed));
                }
            }
        }).setProductId(productId);
        overlay.startPurchase(handler);
    }

    public static void purchaseRemoveAds(@NonNull final Activity activity, @Nullable final IAPLoadingView loadingView, @NonNull String productId) {
        // Same outcome handling as showRemoveAdsButton, but launched directly. The optional
        // loading view is shown on onResult(true) and hidden when the purchase finishes.
        BasePurchaseHandler handler = new PremiumPurchaseHandler(ONE_TIME_999, new PurchaseFlowListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    if (loadingView != null) {
                        loadingView.show();
                    }
                } else {
                    ToastHelper.showMessage(activity.getString(R.string.gvessel_myphoto_toast_purchase_failed));
                }
            }

            @Override
            public void onPurchaseFinished(boolean success, boolean pending, boolean isAcknowledged, int responseCode) {
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (success && responseCode != 1) {
                    markPurchased(responseCode);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ads_removed"));
                } else {
                    ToastHelper.showMessage(activity.getString(R.string.gvessel_myphoto_toast_purchase_failed));
                }
            }
        })
                .setProductId(productId);
        // Second listener: onResult hides the view and onCancel shows it again.
        handler.setListener(new PurchaseStateListener() {
            @Override
            public void onResult(boolean success) {
                if (loadingView != null) {
                    loadingView.hide();
                }
            }

            @Override
            public void onCancel() {
                if (loadingView != null) {
                    loadingView.show();
                }
            }
        });
        handler.startPurchase(activity);
    }

    @NonNull
    public static String getRemoveAdsPrice() {
        BillingManager billing = BillingManager.getInstance();
        ProductDetails details = billing.findSkuDetails(ONE_TIME_999);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        // Unlike the pack price getters, this has no fallback: it returns an empty string until
        // details are loaded.
        return "";
    }

    public static boolean isRemoveAdsPurchased() {
        // Only stored states 0 and 2 count as purchased. No entry (-1) or any other stored value
        // does not.
        return PurchaseStore.getInstance().getPurchaseState(ONE_TIME_999) == 0
                || PurchaseStore.getInstance().getPurchaseState(ONE_TIME_999) == 2;
    }

    public static void markPurchased(int state) {
        // A stored 0 is final here. For example, stored 2 followed by markPurchased(0) stores 0,
        // but stored 0 followed by markPurchased(2) returns with no change and no side effects.
        if (PurchaseStore.getInstance().getPurchaseState(ONE_TIME_999) == 0) {
            return;
        }
        PurchaseStore.getInstance().setPurchaseState(ONE_TIME_999, state);
        // These follow-up steps run only when a state was actually written.
        BillingManager.getInstance().querySkuDetails();

        AnalyticsTracker.getInstance().flush();
        AdsManager.init();
    }

    public static void revokeRemoveAds() {
        // Acts only when an entry exists. Writing 1 deletes the entry, so a second call returns at
        // once.
        if (!PurchaseStore.getInstance().isPurchased(ONE_TIME_999)) {
            return;
        }
        PurchaseStore.getInstance().setPurchaseState(ONE_TIME_999, 1);
        BillingManager.getInstance().querySkuDetails();

        AnalyticsTracker.getInstance().flush();
        AdsManager.init();
    }

    /**
     * The daily coin offer comes with the remove-ads purchase.
     */
    public static boolean isDailyRewardCoinEnabled() {
        return isRemoveAdsPurchased();
    }

    public static boolean isRemoveAdsNotPurchased() {
        // True only when no state entry is stored, meaning the purchase was never recorded or was
        // revoked with state 1.
        return !PurchaseStore.getInstance().isPurchased(ONE_TIME_999);
    }

    public static void restoreRemoveAds() {
        // nothing to restore when already stored as purchased
        if (PurchaseStore.getInstance().getPurchaseState(ONE_TIME_999) == 0) {
            return;
        }

        // The query runs asynchronously, and a null map leaves the stored state unchanged.
        BillingManager.getInstance().queryPurchases(new BillingManager.QueryPurchasesListener() {
            @Override
            public void onPurchasesQueried(@Nullable Map<String, Purchase> purchases) {
                if (purchases != null) {
                    Purchase p = purchases.get(ProductSku.ONE_TIME_999.getSku());
                    if (p != null) {
                        // A token that BillingManager reports as owned with stored int 0 is marked
                        // purchased without a fresh verification. Any other found purchase is
                        // verified.
                        if (BillingManager.getInstance().isOwned(p.getPurchaseToken())
                                && BillingManager.getInstance().getStoredInt(p.getPurchaseToken()) == 0) {
                            markPurchased(0);
                        } else {
                            BasePurchaseHandler handler = new PremiumPurchaseHandler(ONE_TIME_999, new PurchaseFlowListener() {
                                @Override
                                public void onResult(boolean success) {
                                }

                                @Override
                                public void onPurchaseFinished(boolean success, boolean pending, boolean isAcknowledged, int responseCode) {
                                    // Success with code 1 revokes, and success with any other code
                                    // stores that code. A failure revokes only if the purchase is
                                    // acknowledged; an unacknowledged failure leaves the state as
                                    // it is.
                                    if (success) {
                                        if (responseCode != 1) {
                                            markPurchased(responseCode);
                                        } else {
                                            revokeRemoveAds();
                                        }
                                    } else if (isAcknowledged) {
                                        revokeRemoveAds();
                                    }
                                }
                            });
                            handler.verifyPurchase(p);
                        }

                    } else {
                        // The map has no remove-ads entry, so any stored remove-ads state is
                        // revoked.
                        revokeRemoveAds();
                    }
                }
            }
        });
    }
}
