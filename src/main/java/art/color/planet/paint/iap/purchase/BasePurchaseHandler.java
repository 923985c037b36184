/*
 * Wraps one ProductSku for the billing flow. Subclasses implement start, onSuccess,
 * onProductLoaded and onVerifyResult. This class launches billing through the BillingManager
 * singleton, sends purchases to server verification and turns outcomes into calls on two separate
 * receivers: the PurchaseFlowListener callback gets onResult and onPurchaseFinished, and the
 * PurchaseStateListener field gets onResult and onCancel. Every notify and finish helper does
 * nothing when its receiver is null, so the handler can run before either is set.
 */
package art.color.planet.paint.iap.purchase;

import android.app.Activity;

import androidx.annotation.NonNull;

import art.color.planet.paint.analytics.ServerBehaviorLogger;
import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.PurchaseFlowListener;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.PurchaseStateListener;
import art.color.planet.paint.network.PurchaseVerifyRequest;
import art.color.planet.paint.remote.model.VerifyData;
import art.color.planet.paint.utils.ResultCallback;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;

public abstract class BasePurchaseHandler {

    private final ProductSku product;

    /**
     * Set through setProductId and only passed along as extra data in trackPrice; getProductId
     * does not read this field, it returns the SKU string from product.
     */
    protected String productId;

    /**
     * Used only by notifyResult and notifyCancelled; the start implementations in this document
     * call their own listener parameter, not this field.
     */
    private PurchaseStateListener listener;
    private PurchaseFlowListener callback;

    public BasePurchaseHandler(ProductSku sku, PurchaseFlowListener callback) {
        this.product = sku;
        this.callback = callback;
    }

    private float getPrice() {
        return product.getPrice();
    }

    public PurchaseFlowListener getCallback() {
        return callback;
    }

    public abstract void start(PurchaseStateListener listener);

    public abstract void onSuccess();

    public abstract void onProductLoaded(String price);

    public String getProductId() {
        return product.getSku();
    }

    public abstract void onVerifyResult(boolean success, boolean isDuplicated, VerifyData result, Purchase purchase);

    public void startPurchase(Activity activity) {
        BillingManager.getInstance().launchBillingFlow(activity, this);
    }


    public void trackPrice(ProductDetails skuDetails) {
        if (skuDetails != null && skuDetails.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails details = skuDetails.getOneTimePurchaseOfferDetails();
            // Integer division by 1000 drops the sub-thousand micros before the float division, so
            // 1,990,000 micros becomes 1990 and then 1.99.
            float price = details.getPriceAmountMicros() / 1000 / 1000f;
            String currency = details.getPriceCurrencyCode();
            ServerBehaviorLogger.logPaySuccess(getProductId(), productId, price, currency);
        } else {
            // Without one-time offer details it falls back to the price held by the ProductSku and
            // an empty currency code.
            ServerBehaviorLogger.logPaySuccess(getProductId(), productId, getPrice(), "");
        }
    }

    public void notifyResult(boolean cancel) {
        if (listener != null) {
            listener.onResult(cancel);
        }
    }

    public void notifyCancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void finishWithFailure() {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    public void finishWithSuccess() {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    public void notifyError(boolean isRecoverable) {
        if (callback != null) {
            // Reports a failed finish with purchase state -1, passing isRecoverable through as the
            // third flag.
            callback.onPurchaseFinished(false, false, isRecoverable, -1);
        }
    }

    public void notifyStatus(int purchaseState) {
        if (callback != null) {
            // Reports a completed finish carrying the server-side purchase state, with the other
            // two flags false.
            callback.onPurchaseFinished(true, false, false, purchaseState);
        }
    }

    public void setListener(PurchaseStateListener listener) {
        this.listener = listener;
    }

    public void setCallback(PurchaseFlowListener callback) {
        this.callback = callback;
    }

    /**
     * Returns this so the setter can be chained after the constructor.
     */
    public BasePurchaseHandler setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public void verifyPurchase(@NonNull final Purchase purchase) {
        new PurchaseVerifyRequest(
                "products",
                purchase.getOriginalJson(),
                new ResultCallback<VerifyData>() {
                    @Override
                    public void onResult(boolean run, boolean isDuplicated, VerifyData verifyData) {
                        // The anonymous callback captures purchase, so the subclass gets the same
                        // Purchase back with the verdict; the request's first flag becomes
                        // success.
                        onVerifyResult(run, isDuplicated, verifyData, purchase);
                    }
                }).execute();
    }
}
