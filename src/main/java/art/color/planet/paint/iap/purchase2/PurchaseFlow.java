/*
 * Runs one-time consumable purchases and replays owned ones when billing reconnects. startPurchase
 * logs a click event, then builds a PurchaseHandler whose two listeners drive an optional loading
 * view and the caller's PurchaseCallback. When a purchase finishes with response code 0 or 2, the
 * product's contents are granted through recordPurchase. restorePurchases goes through the
 * consumable SKUs in a billing query result: it acknowledges them, consumes flagged tokens, and
 * verifies and grants the rest through the same recordPurchase path. The price getters return the
 * store's localized price strings and fall back to the product's built-in price when product
 * details are not loaded.
 */
package art.color.planet.paint.iap.purchase2;

import static art.color.planet.paint.iap.ProductSku.BEGINNER_PACK_099;
import static art.color.planet.paint.iap.ProductSku.BEGINNER_PACK_199;
import static art.color.planet.paint.iap.ProductSku.PACK_199;
import static art.color.planet.paint.iap.ProductSku.PACK_399;
import static art.color.planet.paint.iap.ProductSku.PACK_999;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.IAPLoadingView;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.PurchaseFlowListener;
import art.color.planet.paint.iap.PurchaseStateListener;
import art.color.planet.paint.iap.purchase.BasePurchaseHandler;
import art.color.planet.paint.iap.purchase.PurchaseHandler;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.hint.TipManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.calvara.app.analytics.Analytics;

import java.util.Locale;
import java.util.Map;

public class PurchaseFlow {
    public static void startPurchase(@NonNull final ProductSku product, @NonNull final Activity activity, @Nullable final IAPLoadingView loadingView, @NonNull final String eventName, @NonNull final String productId, @Nullable final PurchaseCallback callback) {
        // Only these five products log a click, and the price strings are fixed text rather than
        // the store price; any other product starts its purchase with no click event.
        if (BEGINNER_PACK_099 == product) {
            Analytics.logFlurryEventPairs("purchase_click", "price", "0.99");
        } else if (BEGINNER_PACK_199 == product) {
            Analytics.logFlurryEventPairs("purchase_click", "price", "1.99");
        } else if (PACK_199 == product) {
            Analytics.logFlurryEventPairs("purchase_click", "price", "1.99");
        } else if (PACK_399 == product) {
            Analytics.logFlurryEventPairs("purchase_click", "price", "3.99");
        } else if (PACK_999 == product) {
            Analytics.logFlurryEventPairs("purchase_click", "price", "9.99");
        }

        // The handler gets the price formatted with Locale.ENGLISH and two decimals, so a price of
        // 3.99 becomes "3.99" even where the device locale would print "3,99".
        BasePurchaseHandler purchaseHandler = new PurchaseHandler(product, new PurchaseFlowListener() {
            @Override
            public void onResult(boolean success) {
                // onResult(true) shows the loading view, which stays up until onPurchaseFinished
                // hides it. onResult(false) reports failure straight away.
                if (success) {
                    if (loadingView != null) {
                        loadingView.show();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onPurchaseFinished(boolean success, boolean pending, boolean isAcknowledged, int responseCode) {
                if (loadingView != null) {
                    loadingView.hide();
                }
                // Response codes 0 and 2 both count as a completed purchase. Any other code, or
                // success false, calls onFailed and grants nothing, so this listener calls exactly
                // one of onPurchased or onFailed.
                if (success && (responseCode == 2 || responseCode == 0)) {
                    recordPurchase(product);
                    if (callback != null) {
                        callback.onPurchased(product);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        })
                .setPrice(String.format(Locale.ENGLISH, "%.2f", product.getPrice()))
                .setEventName(eventName)
                .setProductId(productId);
        // This second listener also drives the loading view, separately from the one above:
        // onResult hides it and onCancel shows it.
        purchaseHandler.setListener(new PurchaseStateListener() {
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
        // Every setter and both listeners are attached before the handler is started.
        purchaseHandler.startPurchase(activity);
    }

    @NonNull
    public static String getBeginner099Price() {
        // Returns the store's formatted price when details with a one-time offer are loaded,
        // otherwise "$" plus the built-in float, e.g. "$0.99" when getPrice() returns 0.99. The
        // four getters below follow the same pattern.
        BillingManager billing = BillingManager.getInstance();
        ProductDetails details = billing.findSkuDetails(BEGINNER_PACK_099);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + BEGINNER_PACK_099.getPrice();
    }

    @NonNull
    public static String getBeginner199Price() {
        BillingManager billing = BillingManager.getInstance();
        ProductDetails details = billing.findSkuDetails(BEGINNER_PACK_199);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + BEGINNER_PACK_199.getPrice();
    }

    @NonNull
    public static String getPack399Price() {
        BillingManager billing = BillingManager.getInstance();
        ProductDetails details = billing.findSkuDetails(PACK_399);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + PACK_399.getPrice();
    }

    @NonNull
    public static String getPack999Price() {
        BillingManager billing = BillingManager.getInstance();
        ProductDetails details = billing.findSkuDetails(PACK_999);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + PACK_999.getPrice();
    }

    @NonNull
    public static String getPack199Price() {
        BillingManager billing = BillingManager.getInstance();
        ProductDetails details = billing.findSkuDetails(PACK_199);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + PACK_199.getPrice();
    }

    /**
     * Returns a numeric price in currency units: the store amount in micros divided by one million
     * (3990000 becomes 3.99), or the built-in price when details are missing. Unlike the string
     * getters it carries no currency symbol.
     */
    private static float getPriceValue(@NonNull ProductSku product) {
        BillingManager billing = BillingManager.getInstance();
        ProductDetails details = billing.findSkuDetails(product);
        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
            // micros to currency units
            return details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0f;
        }
        return product.getPrice();
    }

    /**
     * Scales the price by a bonus factor: 1.5 for PACK_399 and 2.0 for PACK_999, so a price of
     * 3.99 gives about 5.985 and 9.99 gives 19.98. Every other product returns 0.
     */
    public static float getPriceWithBonus(@NonNull ProductSku product) {
        float price = getPriceValue(product);
        if (PACK_399 == product) {
            return price * 1.5f;
        } else if (PACK_999 == product) {
            return price * 2.0f;
        }
        return 0;
    }

    /**
     * Grants a product's contents in three places: coins into TimeBank tagged "PURCHASE", a gift
     * tip by level, and brushes by count. Both the live purchase path and restorePurchases call
     * it, so a change here affects both.
     */
    private static void recordPurchase(ProductSku product) {
        TimeBank.getInstance().add(product.getCoins(), "PURCHASE");
        TipManager.addGiftTip(product.getLevel());
        BrushCounter.grantPurchase(product.getCount());
    }

    /**
     * Receives the outcome of startPurchase. Passing null skips both calls.
     */
    public interface PurchaseCallback {
        void onPurchased(@NonNull ProductSku product);

        void onFailed();
    }

    public static void restorePurchases() {
        // The query runs asynchronously. A null result map does nothing.
        BillingManager.getInstance().queryPurchases(new BillingManager.QueryPurchasesListener() {
            @Override
            public void onPurchasesQueried(@Nullable Map<String, Purchase> purchases) {
                if (purchases != null) {
                    // Only SKUs listed as consumable are examined; entries in the map for other
                    // SKUs are ignored here.
                    for (String sku : ProductSku.getConsumableSkus()) {
                        Purchase p = purchases.get(sku);
                        if (p != null) {
                            // Acknowledgement is sent before the flag check, so a flagged token is
                            // acknowledged and then consumed.
                            if (!p.isAcknowledged()) {
                                BillingManager.getInstance().acknowledgePurchase(p.getPurchaseToken());
                            }
                            // The flag is looked up with p.getPurchaseToken(), the same key passed to acknowledge
                            // and consume. A flagged entry is consumed and grants nothing here.
                            if (PurchaseStore.getInstance().isFlagged(p.getPurchaseToken())) {
                                BillingManager.getInstance().consume(p.getPurchaseToken());
                            } else {
                                ProductSku product = ProductSku.findBySku(sku);
                                if (product != null) {
                                    // A fresh handler verifies the owned purchase, and only its
                                    // onPurchaseFinished acts. With code 0 or 2 it grants through
                                    // recordPurchase, the same rule startPurchase uses.
                                    BasePurchaseHandler handler = new PurchaseHandler(product, new PurchaseFlowListener() {
                                        @Override
                                        public void onResult(boolean success) {
                                        }

                                        @Override
                                        public void onPurchaseFinished(boolean success, boolean pending, boolean isAcknowledged, int responseCode) {
                                            if (success && (responseCode == 2 || responseCode == 0)) {
                                                recordPurchase(product);
                                            }
                                        }
                                    });
                                    handler.verifyPurchase(p);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
