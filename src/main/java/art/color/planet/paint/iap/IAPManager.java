/*
 * Wraps the Play Billing client in one process-wide instance. init builds the client and connects.
 * A successful setup triggers a product-details query, whose results are cached by product id and
 * also posted through LiveData. launchBillingFlow lets a holder check purchase state, then
 * launches the flow from cached details and remembers the holder by SKU. onPurchasesUpdated later
 * finds that holder through the purchase's first product id and reports success or failure;
 * successful purchases with no waiting holder are acknowledged. Per-SKU verification flags and
 * purchase states live in two preference stores, and a disconnect schedules a reconnect one second
 * later on the main looper.
 */
package art.color.planet.paint.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import art.color.planet.paint.iap.helper.IAPRemoveAdsHelper;
import art.color.planet.paint.iap.holder.LaunchBillingFlowHolder;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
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
import com.calvara.app.base.utils.GVPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class IAPManager implements BillingClientStateListener, PurchasesUpdatedListener {
  /**
   * Volatile, so the double-checked locking in getInstance never hands another thread a partly
   * constructed instance.
   */
  private static volatile IAPManager INSTANCE;

  /**
   * Built once in init and kept after destroy. While it is null, acknowledge, consume and detail
   * queries return early, launches report onPurchaseFailed, and purchase queries answer with an
   * empty map.
   */
  private BillingClient billingClient;

  private OnBillingSetupFinishedListener onBillingSetupFinishedListener;

  /**
   * Filled only from a successful querySkuDetails response. launchBillingFlow fails for any SKU
   * missing from it.
   */
  private final Map<String, ProductDetails> skuWithSkuDetailsMap = new HashMap<>();

  /**
   * Receives this same cache map instance after each successful query, through postValue, so
   * observers are notified on the main thread.
   */
  private final MutableLiveData<Map<String, ProductDetails>> skuWithSkuDetailsMapLiveData = new MutableLiveData<>();

  /**
   * Holders whose flow launched with an OK result, keyed by SKU. A second launch for the same SKU
   * replaces the earlier holder, and an entry is removed once a result for its SKU arrives.
   */
  private final Map<String, LaunchBillingFlowHolder> skuWithLaunchBillingFlowHolderMap = new HashMap<>();

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private static final long BILLING_CLIENT_RETRY_DELAY = 1000;
  /**
   * Reconnects with this manager as the state listener, so the next setup result comes back to
   * onBillingSetupFinished.
   */
  private final Runnable billingClientRetryRunnable = new Runnable() {
    @Override
    public void run() {
      billingClient.startConnection(IAPManager.this);
    }
  };

  private static final String INAPP_VERIFIED_TOKEN_PREFERENCE_NAME = "art.color.planet.oil.paint.canvas.number.free.IVTPN";

  private static final String INAPP_PURCHASE_STATE_PREFERENCE_NAME = "art.color.planet.oil.paint.canvas.number.free.IPSPN";

  /**
   * Per-SKU boolean flags. A false flag is stored as an absent key.
   */
  private final GVPreferenceHelper inappVerifiedPreferenceHelper = GVPreferenceHelper.create(INAPP_VERIFIED_TOKEN_PREFERENCE_NAME);

  /**
   * Per-SKU int states, where -1 means nothing stored.
   */
  private final GVPreferenceHelper inappPurchaseStatePreferenceHelper = GVPreferenceHelper.create(INAPP_PURCHASE_STATE_PREFERENCE_NAME);

  /**
   * Private, so getInstance is the only way to obtain the manager.
   */
  private IAPManager() {
  }

  public static IAPManager getInstance() {
    if (INSTANCE == null) {
      synchronized (IAPManager.class) {
        if (INSTANCE == null) {
          INSTANCE = new IAPManager();
        }
      }
    }
    return INSTANCE;
  }

  /**
   * Uses only the first product id. Any exception, such as one from an empty product list, yields
   * the key "" instead.
   */
  private String getPurchaseSku(Purchase purchase) {
    try {
      return purchase.getProducts().get(0);
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * The acknowledgement result is only logged. When the client is not ready, that is logged too,
   * but the request is still sent.
   */
  public void acknowledgePurchase(String purchaseToken) {
    if (billingClient == null) {
      return;
    }

    if (!billingClient.isReady()) {
      Timber.d("acknowledgePurchase: BillingClient is not ready");
    }

    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchaseToken)
        .build();

    billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
      @Override
      public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        Timber.d("acknowledgePurchase: onAcknowledgePurchaseResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
      }
    });
  }

  /**
   * Same as consuming with no completion callback.
   */
  public void consumeAsync(String purchaseToken) {
    consumeAsync(purchaseToken, null);
  }

  /**
   * Drops the setup listener and ends the connection only when ready. The client object stays, so
   * a later init reuses it and reconnects.
   */
  public void destroy() {
    onBillingSetupFinishedListener = null;
    if (billingClient != null && billingClient.isReady()) {
      billingClient.endConnection();
    }
  }

  /**
   * Returns -1 when no state was stored or when setPurchaseState cleared it.
   */
  public int getPurchaseState(String sku) {
    return inappPurchaseStatePreferenceHelper.getInt(sku, -1);
  }

  @Nullable
  public ProductDetails getSkuDetails(IAPConfig iapConfig) {
    return getSkuDetails(iapConfig.getSku());
  }

  /**
   * Null until a successful detail query has included this SKU.
   */
  @Nullable
  public ProductDetails getSkuDetails(String sku) {
    if (skuWithSkuDetailsMap.containsKey(sku)) {
      return skuWithSkuDetailsMap.get(sku);
    } else {
      return null;
    }
  }

  @NonNull
  public MutableLiveData<Map<String, ProductDetails>> getSkuWithSkuDetailsMapLiveData() {
    return skuWithSkuDetailsMapLiveData;
  }

  /**
   * Replaces the setup listener on every call but builds the client only once. If the client is
   * already ready, no new connection starts, so the new listener is not called for this init.
   */
  public void init(Context context, OnBillingSetupFinishedListener onBillingSetupFinishedListener) {
    this.onBillingSetupFinishedListener = onBillingSetupFinishedListener;
    if (billingClient == null) {
      billingClient = BillingClient
          .newBuilder(context)
          .setListener(this)
          .enablePendingPurchases()
          .build();
    }
    if (!billingClient.isReady()) {
      billingClient.startConnection(this);
    }
  }

  /**
   * False when no flag was stored for the SKU.
   */
  public boolean isVerified(String sku) {
    return inappVerifiedPreferenceHelper.getBoolean(sku, false);
  }

  /**
   * Nothing happens for a null holder. Otherwise the holder runs its state check first, and only a
   * true result continues. After that, a missing client, missing cached details or a non-OK launch
   * each end in onPurchaseFailed.
   */
  public void launchBillingFlow(Activity activity, LaunchBillingFlowHolder holder) {
    if (holder == null) {
      return;
    }

    holder.checkPurchaseState(new CheckPurchaseStateListener() {
      @Override
      public void onCheckFinish(boolean success) {
        // The holder hears the check result before any billing work, whether the check passed or
        // not.
        holder.onCheckFinish(success);
        if (success) {
          if (billingClient == null) {
            holder.onPurchaseFailed();
            return;
          }

          if (!billingClient.isReady()) {
            Timber.d("launchBillingFlow: BillingClient is not ready");
          }

          // Details come only from the cache, so launching fails until querySkuDetails has
          // completed with this SKU.
          final ProductDetails skuDetails = skuWithSkuDetailsMap.get(holder.getSku());
          if (skuDetails == null) {
            Timber.d("launchBillingFlow: null skuDetails");
            holder.onPurchaseFailed();
            return;
          }

          ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
          productDetailsParams
              .add(BillingFlowParams.ProductDetailsParams
                  .newBuilder()
                  .setProductDetails(skuDetails)
                  .build()
              );

          BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParams).build();
          BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
          Timber.d("launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Registered only after a successful launch, so onPurchasesUpdated can route the
            // result back to this holder.
            skuWithLaunchBillingFlowHolderMap.put(holder.getSku(), holder);
          } else {
            holder.onPurchaseFailed();
          }
        }
      }

      @Override
      public void onCheckStart() {
        holder.onCheckStart();
      }
    });
  }

  @Override
  public void onBillingServiceDisconnected() {
    // Each disconnect schedules one reconnect attempt. A setup that then fails reaches the
    // listener as false and is not retried there.
    mainHandler.postDelayed(billingClientRetryRunnable, BILLING_CLIENT_RETRY_DELAY);
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    // Details are requested before the listener hears of success, but they arrive asynchronously,
    // so the cache may still be empty when the listener runs.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      querySkuDetails();
      if (onBillingSetupFinishedListener != null) {
        onBillingSetupFinishedListener.onBillingSetupFinished(true);
      }
    } else {
      if (onBillingSetupFinishedListener != null) {
        onBillingSetupFinishedListener.onBillingSetupFinished(false);
      }
    }
  }

  @Override
  public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
    // OK handles every purchase and returns early. Every other code falls through to the loop
    // after the switch, which fails any waiting holders.
    switch (billingResult.getResponseCode()) {
      case BillingClient.BillingResponseCode.OK:
        if (purchaseList == null) {
          Timber.e("purchaseList is null when billingResponseCode = OK ");
          return;
        }
        for (Purchase purchase : purchaseList) {
          String sku = getPurchaseSku(purchase);
          // Removing the entry gives each launched flow a single result. For example, a PACK_199
          // purchase with a waiting holder triggers logPaySuccess, purchaseSucceed and verify, in
          // that order.
          LaunchBillingFlowHolder launchBillingFlowHolder = skuWithLaunchBillingFlowHolderMap.remove(sku);
          if (launchBillingFlowHolder != null) {
            launchBillingFlowHolder.logPaySuccess(getSkuDetails(launchBillingFlowHolder.getSku()));
            launchBillingFlowHolder.purchaseSucceed();
            launchBillingFlowHolder.verify(purchase);
          } else {
            // Purchases that no holder is waiting for are acknowledged here instead.
            acknowledgePurchase(purchase.getPurchaseToken());
          }
        }
        return;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        Timber.d("onPurchasesUpdated: User canceled the purchase");
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        Timber.d("onPurchasesUpdated: The user already owns this item");
        // Besides calling the remove-ads helper, this case still falls through, so a holder
        // waiting for the same SKU is failed with reason "other".
        IAPRemoveAdsHelper.verifyPurchase();
        break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        Timber.d("onPurchasesUpdated: Developer error means that Google Play "
            + "does not recognize the configuration. If you are just getting started, "
            + "make sure you have configured the application correctly in the "
            + "Google Play Console. The SKU product ID must match and the APK you "
            + "are using must be signed with release keys."
        );
        break;
      default:
        Timber.d("onPurchasesUpdated: Other " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }
    // A null list leaves every waiting holder in the map, unfailed.
    if (purchaseList == null) {
      return;
    }

    for (Purchase purchase : purchaseList) {
      String sku = getPurchaseSku(purchase);
      LaunchBillingFlowHolder launchBillingFlowHolder = skuWithLaunchBillingFlowHolderMap.remove(sku);
      if (launchBillingFlowHolder != null) {
        // USER_CANCELED gives the reason "user_cancel"; every other non-OK code, such as
        // DEVELOPER_ERROR, gives "other".
        launchBillingFlowHolder.purchaseFailed(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ? "user_cancel" : "other");
      }
    }
  }

  /**
   * Requests every configured SKU, non-consumables first, all as in-app products. It does nothing
   * while the client is missing or not ready.
   */
  public void querySkuDetails() {
    if (billingClient == null || !billingClient.isReady()) {
      return;
    }

    List<String> skuList = new ArrayList<>();
    skuList.addAll(IAPConfig.getNonConsumableSkuList());
    skuList.addAll(IAPConfig.getConsumableSkuList());

    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

    for (int i = 0; i < skuList.size(); i++) {
      String product = skuList.get(i);
      productList.add(
          QueryProductDetailsParams.Product.newBuilder()
              .setProductId(product)
              .setProductType(BillingClient.ProductType.INAPP).build());
    }

    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
        productList).build();

    billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
      @Override
      public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                           @NonNull List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          // A successful response replaces the whole cache, so SKUs absent from it stop resolving.
          // A failed response leaves the previous cache untouched.
          skuWithSkuDetailsMap.clear();
          for (ProductDetails productDetails : productDetailsList) {
            skuWithSkuDetailsMap.put(productDetails.getProductId(), productDetails);
          }
          skuWithSkuDetailsMapLiveData.postValue(skuWithSkuDetailsMap);
        }
      }
    });
  }

  /**
   * Always answers on the main thread with a map from first product id to purchase. A missing
   * client or a non-OK response gives an empty map. If two purchases share a first product id, the
   * later one overwrites the earlier.
   */
  public void queryPurchases(@NonNull QueryPurchasesListener listener) {
    if (billingClient == null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          listener.onQuery(new HashMap<>());
        }
      });
      return;
    }
    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();

    billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
      @Override
      public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        Map<String, Purchase> purchaseMap = new HashMap<>();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          for (Purchase purchase : list) {
            purchaseMap.put(getPurchaseSku(purchase), purchase);
          }
        }
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            listener.onQuery(purchaseMap);
          }
        });
      }
    });
  }

  /**
   * -1 means reset: the key is deleted, and getPurchaseState then falls back to its default of -1,
   * so both methods agree.
   */
  public void setPurchaseState(String sku, int purchaseState) {
    if (purchaseState != -1) {
      inappPurchaseStatePreferenceHelper.putInt(sku, purchaseState);
    } else {
      inappPurchaseStatePreferenceHelper.remove(sku);
    }
  }

  /**
   * False deletes the key, and isVerified then returns its default of false.
   */
  public void setVerified(String sku, boolean verified) {
    if (verified) {
      inappVerifiedPreferenceHelper.putBoolean(sku, true);
    } else {
      inappVerifiedPreferenceHelper.remove(sku);
    }
  }

  /**
   * Runs the callback after the consume response whatever its result code. If the client was never
   * created, nothing is sent and the callback never fires.
   */
  public void consumeAsync(String purchaseToken, Runnable callback) {
    if (billingClient == null) {
      return;
    }

    if (!billingClient.isReady()) {
      Timber.d("consumeAsync: BillingClient is not ready");
    }

    ConsumeParams consumeParams = ConsumeParams.newBuilder()
        .setPurchaseToken(purchaseToken)
        .build();

    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
      @Override
      public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
        if (callback != null){
          callback.run();
        }
      }
    });
  }

  /**
   * Receives the query result on the main thread. queryPurchases always passes a map, empty on
   * failure.
   */
  public interface QueryPurchasesListener {
    void onQuery(@Nullable Map<String, Purchase> purchaseMap);
  }
}
