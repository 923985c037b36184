/*
 * Keeps purchase state in two key-value stores. packPrefs maps a SKU to an int state, and state 1
 * is recorded by deleting the key. flagPrefs holds boolean flags, which PurchaseFlow reads with
 * purchase tokens as keys. As a ConnectionListener, it resyncs the remove-ads purchase and the
 * consumables every time a billing connection succeeds.
 */
package art.color.planet.paint.iap.purchase2;

import art.color.planet.paint.iap.ConnectionListener;
import art.color.planet.paint.iap.ProductSku;

import com.calvara.app.base.util.KeyValueStore;

public class PurchaseStore implements ConnectionListener {    // 购买信息存储
    private static volatile PurchaseStore instance;    // 单例

    private KeyValueStore packPrefs = KeyValueStore.open("art.color.planet.oil.paint.canvas.number.free.IPSPN_V2");
    private KeyValueStore flagPrefs = KeyValueStore.open("art.color.planet.oil.paint.canvas.number.free.TIUPN");

    private PurchaseStore() {
    }

    /**
     * Uses double-checked locking; the volatile field lets the unsynchronized check see a fully
     * built instance.
     */
    public static PurchaseStore getInstance() {
        if (instance == null) {
            synchronized (PurchaseStore.class) {
                if (instance == null) {
                    instance = new PurchaseStore();
                }
            }
        }
        return instance;
    }

    @Override
    public void onConnected(boolean success) {
        if (success) {
            syncPurchases();
        }
    }

    public boolean isPurchased(ProductSku product) {
        return isPurchasedId(product.getSku());
    }

    /**
     * True whenever any state is stored, which means any state other than 1.
     */
    public boolean isPurchasedId(String sku) {
        return packPrefs.contains(sku);
    }

    public int getPurchaseState(ProductSku product) {
        return getPurchaseStateId(product.getSku());
    }

    public int getPurchaseStateId(String sku) {
        // Returns -1 when there is no entry, which is also what state 1 reads back as.
        return packPrefs.getInt(sku, -1);
    }

    public boolean isFlagged(String sku) {
        return flagPrefs.getBoolean(sku, false);
    }

    public void setPurchaseState(ProductSku product, int state) {
        setPurchaseStateId(product.getSku(), state);
    }

    public void setPurchaseStateId(String sku, int state) {
        // State 1 is never written; it removes the key. For example, setting 2 and then 1 leaves
        // no entry, so isPurchasedId becomes false.
        if (state == 1) {
            packPrefs.remove(sku);
        } else {
            packPrefs.putInt(sku, state);
        }
    }

    public void setFlag(String sku, boolean flag) {
        flagPrefs.putBoolean(sku, flag);
    }

    public void syncPurchases() {
        RemoveAdsPurchase.restoreRemoveAds();
        PurchaseFlow.restorePurchases();
    }
}
