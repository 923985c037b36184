/*
 * Manages the remove-ads one-time product, ONE_TIME_999, on top of the state IAPHelper stores for
 * it. removeAds and resetAds write or clear that state, then refresh product details,
 * PoseidonHelper and AdsManager. verifyPurchase reconciles the stored state with the purchases the
 * billing manager reports. The two buyRemoveAds overloads run a new purchase, either with an
 * optional loading view or inside a newly added IAPView. removeAds never overwrites a stored 0,
 * and verifyPurchase returns at once when it finds one.
 */
package art.color.planet.paint.iap.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.paint.R;
import art.color.planet.paint.ad.AdsManager;
import art.color.planet.paint.iap.CheckPurchaseStateListener;
import art.color.planet.paint.iap.IAPConfig;
import art.color.planet.paint.iap.IAPLoadingView;
import art.color.planet.paint.iap.IAPManager;
import art.color.planet.paint.iap.IAPView;
import art.color.planet.paint.iap.OnLaunchBillingFlowListener;
import art.color.planet.paint.iap.holder.LaunchBillingFlowHolder;
import art.color.planet.paint.iap.holder.RemoveAdsHolder;
import art.color.planet.paint.utils.ToastUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.calvara.app.poseidon.PoseidonHelper;

import java.util.Map;

public class IAPRemoveAdsHelper {
    /**
     * Action of the local broadcast sent after a remove-ads purchase passes verification.
     */
    public static final String ACTION_ADS_REMOVED = "ads_removed";
    public static final String ACTION_BUY_REMOVE_ADS = "buy_remove_ads";
    public static final String BUY_REMOVE_ADS_POSITION = "buy_remove_ads_position";
    public static final String BUY_REMOVE_ADS_POSITION_BANNER = "banner";
    public static final String BUY_REMOVE_ADS_POSITION_TOPCARD = "topcard";
    public static final String BUY_REMOVE_ADS_POSITION_ME = "me";
    public static final String BUY_REMOVE_ADS_POSITION_ALERT_ME = "alert_me";
    public static final String BUY_REMOVE_ADS_POSITION_STORE = "store";
    public static final String BUY_REMOVE_ADS_POSITION_POSEIDON = "Poseidon";
    public static final String BUY_REMOVE_ADS_POSITION_ALERT_SELECTION = "alert_selection";
    public static final String BUY_REMOVE_ADS_POSITION_ALERT_PHOTO = "alert_photo";

    /**
     * True while no state is stored for the product, that is, before any state is written or after
     * resetAds clears it. Any stored state, including 2, hides the view.
     */
    public static boolean shouldShowRemoveAdsView() {
        return !IAPHelper.getInstance().containsPurchaseState(IAPConfig.ONE_TIME_999);
    }

    /**
     * Only stored states 0 and 2 count; a missing state reads as -1 and gives false.
     */
    public static boolean isRemoveAdsUser() {
        return IAPHelper.getInstance().getPurchasedState(IAPConfig.ONE_TIME_999) == 0
                || IAPHelper.getInstance().getPurchasedState(IAPConfig.ONE_TIME_999) == 2;
    }

    /**
     * Once 0 is stored, later calls return early, so a state of 2 can never replace it. Otherwise
     * the new state is stored, and then product details, PoseidonHelper and ads enablement are
     * refreshed in that order.
     */
    public static void removeAds(int purchaseStateCode) {
        int curPurchaseState = IAPHelper.getInstance().getPurchasedState(IAPConfig.ONE_TIME_999);
        if (curPurchaseState == 0) {
            return;
        }
        IAPHelper.getInstance().setPurchasedState(IAPConfig.ONE_TIME_999, purchaseStateCode);
        IAPManager.getInstance().querySkuDetails();
        PoseidonHelper.getInstance().updateAppleState();

        AdsManager.checkEnable();
    }

    /**
     * Does nothing when no state is stored. Otherwise it writes 1, which removes the stored state,
     * and then runs the same refresh steps as removeAds.
     */
    public static void resetAds() {
        if (!IAPHelper.getInstance().containsPurchaseState(IAPConfig.ONE_TIME_999)) {
            return;
        }

        IAPHelper.getInstance().setPurchasedState(IAPConfig.ONE_TIME_999, 1);
        IAPManager.getInstance().querySkuDetails();
        PoseidonHelper.getInstance().updateAppleState();

        AdsManager.checkEnable();
    }

    public static void verifyPurchase() {
        int curPurchaseState = IAPHelper.getInstance().getPurchasedState(IAPConfig.ONE_TIME_999);
        if (curPurchaseState == 0) {
            // verified with success
            return;
        }

        IAPManager.getInstance().queryPurchases(new IAPManager.QueryPurchasesListener() {
            @Override
            public void onQuery(@Nullable Map<String, Purchase> skuToPurchase) {
                // A null map leaves the stored state untouched.
                if (skuToPurchase == null) {
                    return;
                }
                Purchase pur = skuToPurchase.get(IAPConfig.ONE_TIME_999.getSku());
                if (pur == null) {
                    // no purchase found for this sku
                    resetAds();
                    return;
                }

                // When the billing manager already reports the token as verified with state 0, ads
                // are removed directly, without a holder verification.
                if (IAPManager.getInstance().isVerified(pur.getPurchaseToken()) && IAPManager.getInstance().getPurchaseState(pur.getPurchaseToken()) == 0) {
                    removeAds(0);
                } else {
                    // Otherwise a RemoveAdsHolder verifies the purchase. A true result stores its
                    // state unless the state is 1, and state 1 clears it. A false result clears
                    // the state only when isVerifyFailed is set; other failures leave it as is.
                    new RemoveAdsHolder(IAPConfig.ONE_TIME_999
                            , new OnLaunchBillingFlowListener() {
                        @Override
                        public void onPurchaseFinish(boolean result) {

                        }

                        @Override
                        public void onVerifyFinish(boolean result, boolean isEnable, boolean isVerifyFailed, int verifyState) {
                            if (result) {
                                if (verifyState != 1) {
                                    removeAds(verifyState);
                                } else {
                                    resetAds();
                                }
                            } else {
                                if (isVerifyFailed) {
                                    resetAds();
                                }
                            }
                        }
                    }).verify(pur);
                }
            }
        });
    }

    /**
     * Runs a purchase with an optional loading view. The view is shown after the purchase is
     * submitted and during purchase-state checks, and hidden when verification or a check
     * finishes. Failures at either stage show the same toast.
     */
    public static void buyRemoveAds(@NonNull Activity activity, @Nullable IAPLoadingView iapLoadingView, @NonNull String pos) {
        LaunchBillingFlowHolder removeAdsHolder = new RemoveAdsHolder(IAPConfig.ONE_TIME_999
                , new OnLaunchBillingFlowListener() {
            @Override
            public void onPurchaseFinish(boolean result) {
                if (result) {
                    //购买成功，显示loading
                    if (iapLoadingView != null) {
                        iapLoadingView.showLoadingView();
                    }
                } else {
                    ToastUtils.showToast(activity.getString(R.string.gvessel_myphoto_toast_purchase_failed));
                }
            }

            @Override
            public void onVerifyFinish(boolean result, boolean isEnable, boolean isVerifyFailed, int purchState) {
                if (iapLoadingView != null) {
                    iapLoadingView.hideLoadingView();
                }

                // A state of 1 counts as failure. The broadcast is still sent when removeAds
                // returns early because 0 was already stored.
                if (result && purchState != 1) {
                    removeAds(purchState);

                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_ADS_REMOVED));
                } else {
                    ToastUtils.showToast(activity.getString(R.string.gvessel_myphoto_toast_purchase_failed));
                }
            }
        }).setPosition(pos);

        removeAdsHolder.setCheckPurchaseStateListener(new CheckPurchaseStateListener() {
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
        removeAdsHolder.launchBillingFlow(activity);
    }

    /**
     * Adds a new IAPView that fills the parent (-1 is MATCH_PARENT for both sizes) and hands the
     * holder to it. No loading view or check listener is set here, and a verified purchase is
     * handled as in the other overload.
     */
    public static void buyRemoveAds(@NonNull Activity activity, @NonNull ViewGroup iapViewParent, String pos) {
        IAPView iapView = new IAPView(activity);
        iapViewParent.addView(iapView, new ViewGroup.LayoutParams(-1, -1));
        iapView.startBuy(
                new RemoveAdsHolder(IAPConfig.ONE_TIME_999
                        , new OnLaunchBillingFlowListener() {
                    @Override
                    public void onPurchaseFinish(boolean result) {
                        if (!result) {
                            ToastUtils.showToast(activity.getString(R.string.gvessel_myphoto_toast_purchase_failed));
                        }
                    }

                    @Override
                    public void onVerifyFinish(boolean result, boolean isEnable, boolean isVerifyFailed, int purchState) {
                        if (result && purchState != 1) {
                            removeAds(purchState);

                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_ADS_REMOVED));
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.gvessel_myphoto_toast_purchase_failed));
                        }
                    }
                }).setPosition(pos)
        );
    }

    /**
     * Unlike the coin price getters, there is no configured fallback, so callers get an empty
     * string until product details with a one-time offer are cached.
     */
    @NonNull
    public static String getRemoveAdsPrice() {
        ProductDetails skuDetails = IAPManager.getInstance().getSkuDetails(IAPConfig.ONE_TIME_999);
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "";
    }
}
