/*
 * Wraps a single BillingClient for one-time in-app products. It connects, loads product details
 * for every ProductSku id, launches purchase flows and sends each result to the
 * BasePurchaseHandler that started it. Control runs connect() → onBillingSetupFinished →
 * querySkuDetails fills skuDetailsMap → launchBillingFlow reads those details, launches and parks
 * the handler in pendingPurchases → onPurchasesUpdated takes the handler back by product id.
 * Purchases with no waiting handler are acknowledged. Two key-value stores keep per-product
 * premium flags and integer values, and purchase-query results are always delivered on the main
 * thread.
 */
package art.color.planet.paint.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calvara.app.base.util.KeyValueStore;

import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.iap.purchase.BasePurchaseHandler;
import logging.core.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile BillingManager instance;
    /**
     * Product details keyed by product id, filled only by a successful querySkuDetails response;
     * until then every launchBillingFlow ends in finishWithFailure.
     */
    private final Map<String, ProductDetails> skuDetailsMap = new HashMap<>();
    /**
     * Receives skuDetailsMap itself, not a copy, after each refill, so observers see later refills
     * through the same object.
     */
    private final MutableLiveData<Map<String, ProductDetails>> skuDetailsLiveData = new MutableLiveData<>();
    /**
     * Handlers waiting for a purchase result, one per product id; a second launch for the same
     * product replaces the earlier handler, and onPurchasesUpdated removes an entry once its
     * product is reported.
     */
    private final Map<String, BasePurchaseHandler> pendingPurchases = new HashMap<>();
    /**
     * Main-thread handler used for the reconnect delay and for delivering purchase-query results.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Reconnects after the billing service has disconnected
    private final Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            billingClient.startConnection(BillingManager.this);
        }
    };
    /**
     * Set by connect and cleared by endConnection; while null, setup results are not reported.
     */
    private ConnectionListener connectionListener;
    /**
     * Null until the first connect; after that the same client is reused for every call.
     */
    private BillingClient billingClient;
    /**
     * Boolean flag per product id, written by setPremium and read by isOwned.
     */
    private final KeyValueStore premiumStore = KeyValueStore.create("art.color.planet.oil.paint.canvas.number.free.IVTPN");
    /**
     * Integer values by key; a missing key reads as -1 in getStoredInt.
     */
    private final KeyValueStore consumableStore = KeyValueStore.create("art.color.planet.oil.paint.canvas.number.free.IPSPN");

    private BillingManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first product id, or "" when the list is empty or any exception occurs, so a
     * purchase without products is keyed by an empty string.
     */
    private String getFirstSku(Purchase purchase) {
        try {
            return purchase.getProducts().get(0);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Product details are requested as soon as setup succeeds. The listener hears true before
        // they arrive, because the query is asynchronous.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            querySkuDetails();
            if (connectionListener != null) {
                connectionListener.onConnected(true);
            }
        } else {
            if (connectionListener != null) {
                connectionListener.onConnected(false);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        // Only OK routes purchases to their handlers and returns. Every other code is logged, and
        // ITEM_ALREADY_OWNED also restores remove-ads, before falling through to the cleanup loop
        // below the switch.
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.USER_CANCELED:
                Logger2.log("onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Logger2.log("onPurchasesUpdated: The user already owns this item");
                // handle item already owned case here
                RemoveAdsPurchase.restoreRemoveAds();
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Logger2.log("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            case BillingResponseCode.OK:
                if (purchaseList == null) {
                    Logger2.error("purchaseList is null when billingResponseCode = OK ");
                    return;
                }

                // Example: launching PACK_199 parked its handler under
                // "oil.painting.coin.colorplanet.pack199". When that purchase arrives, the handler
                // is removed, given the cached details to track price (null if the cache misses),
                // told of success and handed the purchase to verify.
                for (Purchase purchase : purchaseList) {
                    final String productId = getFirstSku(purchase);
                    BasePurchaseHandler handler = pendingPurchases.remove(productId);
                    if (handler != null) {
                        ProductDetails skuDetails = getSkuDetails(handler.getProductId());
                        handler.trackPrice(skuDetails);
                        handler.onSuccess();
                        handler.verifyPurchase(purchase);
                    } else {
                        // A purchase with no waiting handler, such as one not started through
                        // launchBillingFlow, is only acknowledged here.
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                }
                return;
            default:
                Logger2.log("onPurchasesUpdated: Other " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                break;
        }

        // Reached only for non-OK codes. Each waiting handler whose product is listed is removed
        // and told "user_cancel" or "other"; handlers for unlisted products stay pending.
        if (purchaseList == null) {
            return;
        }
        for (Purchase purchase : purchaseList) {
            final String productId = getFirstSku(purchase);
            BasePurchaseHandler handler = pendingPurchases.remove(productId);
            if (handler != null) {
                handler.onProductLoaded(billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED ? "user_cancel" : "other");
            }
        }
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchaseToken The token to acknowledge. The token that identifies the purchase to be acknowledged.
     */
    public void acknowledgePurchase(String purchaseToken) {
        // With no client yet, the request is dropped without a log.
        if (billingClient == null) {
            return;
        }
        // A client that is not ready is only logged; the acknowledge request is still sent.
        if (!billingClient.isReady()) {
            Logger2.log("acknowledgePurchase: BillingClient is not ready");
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult p0) {
                Logger2.log("acknowledgePurchase: onAcknowledgePurchaseResponse " + p0.getResponseCode() + " " + p0.getDebugMessage());
            }
        });
    }

    /**
     * Same as consumeAsync, with no follow-up action.
     */
    public void consume(String purchaseToken) {
        consumeAsync(purchaseToken, null);
    }

    /**
     * onConsumed runs on every consume response, whatever its result code, but never when no
     * client exists.
     */
    public void consumeAsync(String purchaseToken, Runnable onConsumed) {
        if (billingClient == null) {
            return;
        }
        if (!billingClient.isReady()) {
            Logger2.log("consumeAsync: BillingClient is not ready");
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                if (onConsumed != null) {
                    onConsumed.run();
                }
            }
        });
    }

    /**
     * The listener is cleared first, so setup results that arrive later go unreported. The client
     * object is kept, and a later connect reuses it.
     */
    public void endConnection() {
        connectionListener = null;
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
        }
    }

    /**
     * -1 is both the missing-key default and the value setStoredInt turns into a removal.
     */
    public int getStoredInt(String key) {
        return consumableStore.getInt(key, -1);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Retries one second later on the main thread. Each disconnect schedules another attempt
        // through disconnectRunnable.
        mainHandler.postDelayed(disconnectRunnable, 1000);
    }

    @Nullable
    public ProductDetails findSkuDetails(ProductSku productSku) {
        // Null when the product's details have not been loaded.
        return getSkuDetails(productSku.getSku());
    }

    @Nullable
    public ProductDetails getSkuDetails(String sku) {
        if (skuDetailsMap.containsKey(sku)) {
            return skuDetailsMap.get(sku);
        }
        return null;
    }

    @NonNull
    public MutableLiveData<Map<String, ProductDetails>> getSkuDetailsLiveData() {
        return skuDetailsLiveData;
    }

    /**
     * The listener is replaced on every call. The client is built once with this object as
     * purchase listener, so all purchase updates reach onPurchasesUpdated. If the client is
     * already ready, startConnection is skipped and the new listener is not called for this
     * connect.
     */
    public void connect(Context context, ConnectionListener listener) {
        connectionListener = listener;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    /**
     * False both when never set and after setPremium(sku, false) removes the key.
     */
    public boolean isOwned(String sku) {
        return premiumStore.getBoolean(sku, false);
    }

    /**
     * 发起购买事件 - 调用到Google服务端
     */
    public void launchBillingFlow(Activity activity, BasePurchaseHandler handler) {
        // A null handler is ignored, with no callback.
        if (handler == null) {
            return;
        }
        // Billing starts only after the handler's own start step reports success; a cancel is only
        // passed back to the handler.
        handler.start(new PurchaseStateListener() {
            @Override
            public void onResult(boolean success) {
                handler.notifyResult(success);
                if (success) {
                    if (billingClient == null) {
                        handler.finishWithFailure();
                        return;
                    }

                    if (!billingClient.isReady()) {
                        Logger2.log("launchBillingFlow: BillingClient is not ready");
                    }
                    // Depends on querySkuDetails having filled the cache; a missing entry ends the
                    // attempt as a failure.
                    ProductDetails skuDetails = skuDetailsMap.get(handler.getProductId());
                    if (skuDetails == null) {
                        Logger2.log("launchBillingFlow: null skuDetails");
                        handler.finishWithFailure();
                        return;
                    }
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Arrays.asList(new BillingFlowParams.ProductDetailsParams[]{
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(skuDetails)
                                    .build()
                    });

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                    BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                    Logger2.log("launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    // The handler is registered only when the launch returns OK, so
                    // onPurchasesUpdated can find it by product id.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        pendingPurchases.put(handler.getProductId(), handler);
                    } else {
                        handler.finishWithFailure();
                    }
                }
            }

            @Override
            public void onCancel() {
                handler.notifyCancelled();
            }
        });
    }

    /**
     * 查询已经绑定的数据
     */
    public void queryPurchases(@NonNull QueryPurchasesListener listener) {
        // The listener is always called through the main-thread handler, even with an empty map
        // when no client exists.
        if (billingClient == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesQueried(new HashMap<String, Purchase>());
                }
            });
            return;
        }

        QueryPurchasesParams queryPurchaseParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        billingClient.queryPurchasesAsync(queryPurchaseParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // Keyed by first product id, so of two purchases with the same id the later one
                // wins; a non-OK result yields an empty map.
                final Map<String, Purchase> responseMap = new HashMap<>();
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        responseMap.put(getFirstSku(purchase), purchase);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchasesQueried(responseMap);
                    }
                });
            }
        });
    }

    public void querySkuDetails() {
        // Skipped unless connected; onBillingSetupFinished calls it again after every successful
        // setup.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        // One premium id plus five consumable ids gives six "inapp" products in a single request.
        List<String> skuList = new ArrayList<>();
        skuList.addAll(ProductSku.getPremiumSkus());
        skuList.addAll(ProductSku.getConsumableSkus());

        List<QueryProductDetailsParams.Product> productDetailsList = new ArrayList<>();
        for (int i = 0; i < skuList.size(); i++) {
            String product = skuList.get(i);
            productDetailsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product).setProductType("inapp").build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productDetailsList).build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // The map is cleared only on OK, so a failed response keeps the previous
                    // details.
                    skuDetailsMap.clear();
                    for (ProductDetails skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getProductId(), skuDetails);
                    }
                    skuDetailsLiveData.postValue(skuDetailsMap);
                }
            }
        });
    }

    /**
     * -1 is never stored; it removes the key, so getStoredInt returns -1 again. Example: storing 3
     * reads back 3, and then storing -1 reads back -1.
     */
    public void setStoredInt(String key, int v) {
        if (v != -1) {
            consumableStore.putInt(key, v);
        } else {
            consumableStore.remove(key);
        }
    }

    /**
     * false removes the key instead of storing false; isOwned reads the same default either way.
     */
    public void setPremium(String sku, boolean pure) {
        if (pure) {
            premiumStore.putBoolean(sku, true);
        } else {
            premiumStore.remove(sku);
        }
    }

    /**
     * Receives the product-id-keyed purchases on the main thread.
     */
    public interface QueryPurchasesListener {
        void onPurchasesQueried(@Nullable Map<String, Purchase> responseMap);
    }
}
