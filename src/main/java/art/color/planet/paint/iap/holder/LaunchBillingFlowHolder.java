/*
 * Shared base for one purchasable product, built from an IAPConfig that supplies its SKU and
 * fallback price. It keeps two listeners: CheckPurchaseStateListener for the purchase check and
 * OnLaunchBillingFlowListener for purchase and verification results. Its notify methods do nothing
 * when the matching listener is null. Subclasses define checkPurchaseState, onVerifyFinish and the
 * purchase callbacks. verify sends a purchase to the server and routes the reply into the
 * subclass's onVerifyFinish together with the same Purchase.
 */
package art.color.planet.paint.iap.holder;

import android.app.Activity;

import androidx.annotation.NonNull;

import art.color.planet.paint.actionlog.ServerBehaviorHelper;
import art.color.planet.paint.iap.CheckPurchaseStateListener;
import art.color.planet.paint.iap.IAPConfig;
import art.color.planet.paint.iap.IAPManager;
import art.color.planet.paint.iap.OnLaunchBillingFlowListener;
import art.color.planet.paint.request.VerifyConnection;
import art.color.planet.paint.request.bean.VerifyData;
import art.color.planet.paint.utils.FetchCallback;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

public abstract class LaunchBillingFlowHolder {
    /**
     * Subclasses compare these with VerifyData.validate, treating 1 as valid and 0 as invalid; any
     * other value is neither.
     */
    protected static final int VERIFY_TYPE_VALID = 1;
    protected static final int VERIFY_TYPE_INVALID = 0;
    private final IAPConfig iapConfig;
    private OnLaunchBillingFlowListener onLaunchBillingFlowListener;
    private CheckPurchaseStateListener checkPurchaseStateListener;
    /**
     * Sent as the position in the pay-success log; stays null until setPosition is called.
     */
    protected String position;

    public LaunchBillingFlowHolder(IAPConfig iapConfig, OnLaunchBillingFlowListener onLaunchBillingFlowListener) {
        this.iapConfig = iapConfig;
        this.onLaunchBillingFlowListener = onLaunchBillingFlowListener;
    }

    private float getProductPrice() {
        return iapConfig.getProductPrice();
    }

    public CheckPurchaseStateListener getCheckPurchaseStateListener() {
        return checkPurchaseStateListener;
    }

    public OnLaunchBillingFlowListener getOnLaunchBillingFlowListener() {
        return onLaunchBillingFlowListener;
    }

    public String getSku() {
        return iapConfig.getSku();
    }

    public abstract void checkPurchaseState(CheckPurchaseStateListener listener);

    public void launchBillingFlow(Activity activity) {
        // Delegates to IAPManager with this holder, which gives the manager both the activity and
        // this holder's SKU and callbacks.
        IAPManager.getInstance().launchBillingFlow(activity, this);
    }

    public void logPaySuccess(ProductDetails productDetails) {
        // Without one-time offer details, the price falls back to IAPConfig and the currency code
        // is sent empty.
        if (productDetails == null || productDetails.getOneTimePurchaseOfferDetails() == null) {
            ServerBehaviorHelper.logServerBehaviorPaySuccess(getSku(), position, getProductPrice(), "");
        } else {
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            // Micros are first integer-divided by 1000, then divided as a float. For example,
            // 1,990,000 becomes 1990 and then 1.99; any remainder below 1000 micros is dropped.
            float price = oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000L / 1000.0F;
            String priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            ServerBehaviorHelper.logServerBehaviorPaySuccess(getSku(), position, price, priceCurrencyCode);
        }
    }

    public void onCheckFinish(boolean normalProcess) {
        if (checkPurchaseStateListener != null) {
            checkPurchaseStateListener.onCheckFinish(normalProcess);
        }
    }

    public void onCheckStart() {
        if (checkPurchaseStateListener != null) {
            checkPurchaseStateListener.onCheckStart();
        }
    }

    public abstract void onVerifyFinish(boolean success, boolean isNetworkError, VerifyData verifyData, Purchase purchase);

    public void onPurchaseFailed() {
        if (onLaunchBillingFlowListener != null) {
            onLaunchBillingFlowListener.onPurchaseFinish(false);
        }
    }

    public void onPurchaseSucceed() {
        if (onLaunchBillingFlowListener != null) {
            onLaunchBillingFlowListener.onPurchaseFinish(true);
        }
    }

    public void onVerifyFailed(boolean isInvalid) {
        if (onLaunchBillingFlowListener != null) {
            // Failure always reports state -1. The second flag is false in both verify
            // notifications.
            onLaunchBillingFlowListener.onVerifyFinish(false, false, isInvalid, -1);
        }
    }

    public void onVerifySucceed(int purchaseState) {
        if (onLaunchBillingFlowListener != null) {
            onLaunchBillingFlowListener.onVerifyFinish(true, false, false, purchaseState);
        }
    }

    public abstract void purchaseFailed(String reason);

    public abstract void purchaseSucceed();

    public void setCheckPurchaseStateListener(CheckPurchaseStateListener checkPurchaseStateListener) {
        this.checkPurchaseStateListener = checkPurchaseStateListener;
    }

    public void setOnLaunchBillingFlowListener(OnLaunchBillingFlowListener onLaunchBillingFlowListener) {
        this.onLaunchBillingFlowListener = onLaunchBillingFlowListener;
    }

    public LaunchBillingFlowHolder setPosition(String position) {
        this.position = position;
        return this;
    }

    public void verify(@NonNull final Purchase purchase) {
        // The original JSON is read at once, so purchase must not be null. The request is made
        // with the literal "products".
        VerifyConnection verifyConnection = new VerifyConnection("products", purchase.getOriginalJson(), new FetchCallback<VerifyData>() {
            @Override
            public void finish(boolean success, boolean hasNetWorkError, VerifyData data) {
                // The callback keeps the same Purchase so the subclass can use its token once the
                // reply arrives.
                onVerifyFinish(success, hasNetWorkError, data, purchase);
            }
        });
        verifyConnection.start();
    }
}
