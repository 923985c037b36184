/*
 * Sells and restores coin packs through the shared billing manager. The price getters read the
 * store's formatted price from cached product details and fall back to the configured price.
 * buyCoins logs a click event, then builds a BuyCoinHolder whose listeners drive an optional
 * loading view and the caller's callback, and launches the billing flow. verifyPurchase, which
 * IAPHelper calls once billing setup succeeds, re-checks owned consumable purchases: it consumes
 * those whose token is already marked used and verifies the rest. Both paths grant rewards through
 * rewardProduct only when verification succeeds with state 0 or 2.
 */
package art.color.planet.paint.iap.helper;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import art.color.planet.paint.iap.CheckPurchaseStateListener;
import art.color.planet.paint.iap.IAPConfig;
import art.color.planet.paint.iap.IAPLoadingView;
import art.color.planet.paint.iap.IAPManager;
import art.color.planet.paint.iap.OnLaunchBillingFlowListener;
import art.color.planet.paint.iap.holder.BuyCoinHolder;
import art.color.planet.paint.manager.CoinManager;
import art.color.planet.paint.paint.brush.BrushUtil;
import art.color.planet.paint.paint.manager.TipManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.calvara.app.analytics.GVAnalytics;

import java.util.Locale;
import java.util.Map;

public class IAPBuyCoinHelper {
    public static final String PURCHASE_SUCCESS_AT_STORE = "store_purchase_success";
    public static final String BUY_COINS_FROM_STORE = "STORE";
    public static final String BUY_COINS_FROM_STOREDIALOG = "STOREALERT";

    @NonNull
    public static String getBuy500CoinsPrice() {
        // Uses the store's formatted price, which already carries its currency symbol, when
        // product details are cached and have a one-time offer. Otherwise it builds a dollar
        // string from the configured price, so a configured 1.99 gives "$1.99". The four getters
        // below follow the same pattern for their own packs.
        ProductDetails skuDetails = IAPManager.getInstance().getSkuDetails(IAPConfig.PACK_199);
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + IAPConfig.PACK_199.getProductPrice();
    }

    @NonNull
    public static String getBuy1500CoinsPrice() {
        ProductDetails skuDetails = IAPManager.getInstance().getSkuDetails(IAPConfig.PACK_399);
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + IAPConfig.PACK_399.getProductPrice();
    }

    @NonNull
    public static String getBuy5000CoinsPrice() {
        ProductDetails skuDetails = IAPManager.getInstance().getSkuDetails(IAPConfig.PACK_999);
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + IAPConfig.PACK_999.getProductPrice();
    }

    @NonNull
    public static String getBeginnerPack199Price() {
        ProductDetails skuDetails = IAPManager.getInstance().getSkuDetails(IAPConfig.BEGINNER_PACK_199);
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + IAPConfig.BEGINNER_PACK_199.getProductPrice();
    }

    @NonNull
    public static String getBeginnerPack099Price() {
        ProductDetails skuDetails = IAPManager.getInstance().getSkuDetails(IAPConfig.BEGINNER_PACK_099);
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "$" + IAPConfig.BEGINNER_PACK_099.getProductPrice();
    }

    /**
     * Converts the store price from micros to units, so 3,990,000 micros becomes 3.99. Without
     * cached details or a one-time offer it returns the configured price unchanged.
     */
    private static float getBuyCoinsPriceWithDefault(@NonNull IAPConfig coins) {
        float buyCoins_399_price = coins.getProductPrice();
        ProductDetails skuDetails = IAPManager.getInstance().getSkuDetails(coins);
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            buyCoins_399_price = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0f / 1000000;
        }
        return buyCoins_399_price;
    }

    /**
     * Derives a reference price by scaling the current price: 1.5 times for PACK_399 (3.99 gives
     * about 5.985) and 2 times for PACK_999 (9.99 gives 19.98). Every other pack returns 0,
     * meaning no reference price is defined.
     */
    public static float getBuyCoinstOriginPriceWithDefault(@NonNull IAPConfig coinsProductId) {
        float productPrice = getBuyCoinsPriceWithDefault(coinsProductId);
        if (IAPConfig.PACK_399 == coinsProductId) {
            return 1.5f * productPrice;
        }
        else if (IAPConfig.PACK_999 == coinsProductId) {
            return 2 * productPrice;
        }
        return 0.0f;
    }

    /**
     * Grants all three rewards the config defines in one go: coins recorded with the "PURCHASE"
     * source, then hints, then brushes.
     */
    private static void rewardProduct(IAPConfig iapConfig) {
        CoinManager.getInstance().addCoinNumber(iapConfig.getCoinChangedNumber(), "PURCHASE");
        TipManager.addTipFromPurchase(iapConfig.getHintChangedNumber());
        BrushUtil.addBrushFromPurchase(iapConfig.getBrushChangedNumber());
    }

    public static void verifyPurchase() {
        IAPManager.getInstance().queryPurchases(new IAPManager.QueryPurchasesListener() {
            @Override
            public void onQuery(@Nullable Map<String, Purchase> skuToPurchase) {
                // A null map ends the check without touching any purchase.
                if (skuToPurchase == null) {
                    return;
                }

                for (String sku : IAPConfig.getConsumableSkuList()) {
                    Purchase pur = skuToPurchase.get(sku);
                    if (pur == null) {
                        continue;
                    }

                    // Acknowledgement is requested before the used-token check, so even purchases
                    // that are about to be consumed get acknowledged.
                    if (pur.isAcknowledged() == false) {
                        IAPManager.getInstance().acknowledgePurchase(pur.getPurchaseToken());
                    }

                    // A token that IAPHelper already records as used is only consumed here and is
                    // never rewarded again; consuming it frees the SKU to be bought again.
                    if (IAPHelper.getInstance().getTokenIsUsed(pur.getPurchaseToken())) {
                        IAPManager.getInstance().consumeAsync(pur.getPurchaseToken());
                        continue;
                    }

                    IAPConfig config = IAPConfig.queryIAPConfigBySku(sku);
                    if (config == null) {
                        continue;
                    }

                    // No billing flow is launched here, so only the verification outcome has any
                    // effect and onPurchaseFinish stays empty.
                    new BuyCoinHolder(config, new OnLaunchBillingFlowListener() {
                                @Override
                                public void onPurchaseFinish(boolean result) {

                                }

                                @Override
                                public void onVerifyFinish(boolean result, boolean isEnable, boolean isVerifyFailed, int verifyState) {
                                    if (result) {
                                        if (verifyState == 2 || verifyState == 0) {
                                            rewardProduct(config);
                                        }
                                    }
                                }
                            })
                            .verify(pur);
                }
            }
        });
    }

    /**
     * Starts a purchase of one coin pack. The analytics ids are attached to the holder. The
     * loading view, if given, is shown while a submitted purchase or a state check is pending.
     * buyCoinsCallback hears success with the pack, or failure from either the purchase stage or
     * the verification stage.
     */
    public static void buyCoins(@NonNull IAPConfig productId, @NonNull Activity activity, @Nullable IAPLoadingView iapLoadingView
            , @NonNull String productIDForAnalysis, @NonNull String positionForAnalysis, @Nullable BuyCoinsCallback buyCoinsCallback) {
        // The logged price strings are fixed per pack and do not follow the store price; packs
        // outside these five log no click event.
        if (IAPConfig.BEGINNER_PACK_099 == productId) {
            GVAnalytics.logEventToFlurry("purchase_click", "price", "0.99");
        }
        else if (IAPConfig.BEGINNER_PACK_199 == productId) {
            GVAnalytics.logEventToFlurry("purchase_click", "price", "1.99");
        }
        else if (IAPConfig.PACK_199 == productId) {
            GVAnalytics.logEventToFlurry("purchase_click", "price", "1.99");
        }
        else if (IAPConfig.PACK_399 == productId) {
            GVAnalytics.logEventToFlurry("purchase_click", "price", "3.99");
        }
        else if (IAPConfig.PACK_999 == productId) {
            GVAnalytics.logEventToFlurry("purchase_click", "price", "9.99");
        }

        BuyCoinHolder buyCoinHolder = new BuyCoinHolder(productId, new OnLaunchBillingFlowListener() {
            @Override
            public void onPurchaseFinish(boolean result) {
                if (result) {
                    // 提交购买成功，显示loading
                    if (iapLoadingView != null) {
                        iapLoadingView.showLoadingView();
                    }
                }
                else {
                    // A purchase that does not go through reports failure to the caller at this
                    // stage.
                    if (buyCoinsCallback != null) {
                        buyCoinsCallback.onPruchaseFailed();
                    }
                }
            }

            @Override
            public void onVerifyFinish(boolean result, boolean isEnable, boolean isVerifyFailed, int verifyState) {
                // The loading view is hidden first, so it is gone whether or not the pack is
                // granted.
                if (iapLoadingView != null) {
                    iapLoadingView.hideLoadingView();
                }

                // Only states 0 and 2 grant the pack; any other state, or a false result, is
                // reported as a failure.
                if (result && (verifyState == 2 || verifyState == 0)) {
                    // Reward product
                    rewardProduct(productId);

                    if (buyCoinsCallback != null) {
                        buyCoinsCallback.onPurchaseSuccess(productId);
                    }

                }
                else {
                    if (buyCoinsCallback != null) {
                        buyCoinsCallback.onPruchaseFailed();
                    }
                }
            }
        });
        // Locale.ENGLISH keeps a dot as the decimal separator, so 1.99 formats to "1.99" even
        // under a locale that uses commas. This is the configured price, not the store price.
        buyCoinHolder.setPrice(String.format(Locale.ENGLISH, "%.2f", productId.getProductPrice()))
                .setPurchaseSuccessEventID(productIDForAnalysis)
                .setPosition(positionForAnalysis);
        // The loading view is shown when a purchase-state check starts and hidden when it
        // finishes, whatever the result.
        buyCoinHolder.setCheckPurchaseStateListener(new CheckPurchaseStateListener() {
            @Override
            public void onCheckStart() {
                if (iapLoadingView != null) {
                    iapLoadingView.showLoadingView();
                }
            }

            @Override
            public void onCheckFinish(boolean result) {
                if (iapLoadingView != null) {
                    iapLoadingView.hideLoadingView();
                }
            }
        });
        // Launching comes last, after the price, the analytics ids and both listeners have been
        // set on the holder.
        buyCoinHolder.launchBillingFlow(activity);
    }

    public interface BuyCoinsCallback {
        void onPurchaseSuccess(@NonNull IAPConfig productId);
        void onPruchaseFailed();
    }
}
