/*
 * Keeps the persisted purchase records that the remove-ads and coin helpers share: an int state
 * per SKU and a used flag per purchase token, each in its own preference store. As a billing-setup
 * listener, it runs remove-ads verification and then coin verification once setup succeeds.
 */
package art.color.planet.paint.iap.helper;

import art.color.planet.paint.iap.IAPConfig;
import art.color.planet.paint.iap.OnBillingSetupFinishedListener;

import com.calvara.app.base.utils.GVPreferenceHelper;

public class IAPHelper implements OnBillingSetupFinishedListener {
    private static final String INAPP_PURCHASED_SKU_PREFERENCE_NAME = "art.color.planet.oil.paint.canvas.number.free.IPSPN_V2";
    private static final String TOKEN_IS_USED_PREFERENCE_NAME = "art.color.planet.oil.paint.canvas.number.free.TIUPN";

    private static volatile IAPHelper INSTANCE;
    private GVPreferenceHelper inappPurchasedPreferenceHelper;
    private GVPreferenceHelper tokenIsUsedPreferenceHelper;

    private IAPHelper() {
        inappPurchasedPreferenceHelper = GVPreferenceHelper.create(INAPP_PURCHASED_SKU_PREFERENCE_NAME);
        tokenIsUsedPreferenceHelper = GVPreferenceHelper.create(TOKEN_IS_USED_PREFERENCE_NAME);
    }

    /**
     * Double-checked locking on a volatile field creates the single instance lazily and at most
     * once across threads.
     */
    public static IAPHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (IAPHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IAPHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A failed setup does nothing, so stored states stay as they are until a later setup succeeds.
     */
    @Override
    public void onBillingSetupFinished(boolean result) {
        if (result) {
            verifyPurchase();
        }
    }

    public void verifyPurchase() {
        IAPRemoveAdsHelper.verifyPurchase();
        IAPBuyCoinHelper.verifyPurchase();
    }

    public boolean containsPurchaseState(IAPConfig config) {
        return containsPurchaseState(config.getSku());
    }

    public boolean containsPurchaseState(String sku) {
        return inappPurchasedPreferenceHelper.contains(sku);
    }

    public int getPurchasedState(IAPConfig config) {
        return getPurchasedState(config.getSku());
    }

    public int getPurchasedState(String sku) {
        // Returns -1 when no state is stored for the SKU.
        return inappPurchasedPreferenceHelper.getInt(sku, -1);
    }

    public void setPurchasedState(IAPConfig config, int purchaseStateCode) {
        setPurchasedState(config.getSku(), purchaseStateCode);
    }

    public void setPurchasedState(String sku, int purchaseStateCode) {
        // State 1 is never stored. It removes the key instead, so containsPurchaseState turns
        // false and getPurchasedState falls back to -1.
        if (purchaseStateCode == 1) {
            // clear from preference
            inappPurchasedPreferenceHelper.remove(sku);
        } else {
            inappPurchasedPreferenceHelper.putInt(sku, purchaseStateCode);
        }
    }

    public void setTokenIsUsed(String token, boolean isUsed) {
        tokenIsUsedPreferenceHelper.putBoolean(token, isUsed);
    }

    public boolean getTokenIsUsed(String token) {
        // A token that was never marked reads as unused (false).
        return tokenIsUsedPreferenceHelper.getBoolean(token, false);
    }
}
