/*
 * Lets a test drive Play purchases by hand. install swaps an instance into BillingManager's
 * private billingClient field and reports setup as finished; from then on, product queries answer
 * at once with every ProductSku and its price, and purchase queries answer with the static owned
 * list. launchBillingFlow only counts an open flow, so a test waits on isFlowOpen and then calls
 * completePurchase, which lowers the count and hands a built Purchase to onPurchasesUpdated.
 * acceptVerification separately rebuilds ApiClient's main service around an interceptor that
 * answers the receipt check. own must run before the app queries purchases for the product to be
 * listed.
 */
package art.color.planet.paint.store;

import android.app.Activity;

import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.network.ApiClient;
import art.color.planet.paint.network.UserApi;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calvara.app.api.HttpManager;
import com.calvara.app.config.ConfigApi;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Test-only billing that answers "paid": a connected Play billing client that lists every product
 * with its price and completes each purchase flow, and a verification answer that accepts the
 * purchase (state 0) in place of the store check the replacement server cannot make. Nothing of
 * this exists outside the tests; the app's own code runs unchanged on top of it.
 */
final class PaidBilling extends BillingClient {

    /**
     * A single OK result, shared by every answer below.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();

    /**
     * Purchases the Play service lists as owned by this user.
     */
    private static final List<Purchase> owned = new ArrayList<>();

    /**
     * Purchase flows launched and not yet completed.
     */
    private static volatile int openFlows;

    /**
     * Instances are created only by install.
     */
    private PaidBilling() {
    }

    /**
     * From now on the Play service lists the product as bought by this user.
     */
    static void own(ProductSku product) throws Exception {
        // The list is copied at each purchase query, so only queries made after this call include
        // the product.
        owned.add(purchase(product));
    }

    /**
     * Puts the paid billing client in place and reports the connection to BillingManager, as the
     * Play service does once it is bound.
     */
    static void install() {
        // Reflection replaces the private client of the BillingManager singleton, so the app's
        // billing code calls this class from then on.
        ReflectionHelpers.setField(BillingManager.getInstance(), "billingClient", new PaidBilling());
        // Called directly so that BillingManager gets its connected result without going through
        // startConnection.
        BillingManager.getInstance().onBillingSetupFinished(OK);
    }

    /**
     * From now on the purchase verification answers "valid, purchased" instead of the replacement
     * server, which cannot check a purchase with the store.
     */
    static void acceptVerification() {
        // Every request whose path does not end with the verify path goes through unchanged.
        OkHttpClient client = HttpManager.getInstance().getClient().newBuilder().addInterceptor(chain -> {
            if (!chain.request().url().encodedPath().endsWith("/receipt/verify/google")) {
                return chain.proceed(chain.request());
            }
            // verify_info is itself a JSON string, hence the doubled escaping; it decodes to an
            // object with purchaseState 0, next to validate 1.
            String body = "{\"meta\":{\"code\":200},\"header\":{\"code\":200},\"error\":{\"code\":200},"
                    + "\"data\":{\"validate\":1,\"verify_info\":\"{\\\"purchaseState\\\":0}\"}}";
            // The response is built here, so the verify request never reaches the network.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
        }).build();
        // The getter runs before the field is overwritten, so that whatever ApiClient sets up on
        // first use happens first and cannot replace the new service afterwards.
        ApiClient.getInstance().getMainService();
        // The new Retrofit service keeps the config's base URL and Gson conversion but sends its
        // requests through the intercepting client.
        ReflectionHelpers.setField(ApiClient.getInstance(), "mainService", new Retrofit.Builder()
                .baseUrl(ConfigApi.getString("", "YiBanDomain"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UserApi.class));
    }

    /**
     * True while launchBillingFlow has been called more often than completePurchase; tests wait on
     * it so the app has started a flow before they finish it.
     */
    static boolean isFlowOpen() {
        return openFlows > 0;
    }

    /**
     * What the Play service reports to the app when the purchase flow for a product completes.
     */
    static void completePurchase(ProductSku product) throws Exception {
        // Runs on the test's thread, and the purchase is delivered to BillingManager synchronously
        // on that same thread.
        openFlows--;
        BillingManager.getInstance().onPurchasesUpdated(OK, Collections.singletonList(purchase(product)));
    }

    /**
     * Builds the purchase from JSON with an empty signature. For PACK_199 the order id is
     * GPA.test-PACK_199 and the token is token-PACK_199; the state is 0 and the purchase is not
     * yet acknowledged.
     */
    private static Purchase purchase(ProductSku product) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.test-" + product.name() + "\",\"productId\":\"" + product.getSku()
                + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + product.name() + "\",\"acknowledged\":false}", "");
    }

    /**
     * ProductDetails has no public constructor, so its String constructor is reached by
     * reflection. For a price of 9.99, the formatted price is US$9.99, with Locale.ENGLISH keeping
     * the dot. Math.round turns 9.99 × 1,000,000 into 9990000 micros despite floating-point error.
     */
    private static ProductDetails details(ProductSku product) {
        try {
            Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            return constructor.newInstance("{\"productId\":\"" + product.getSku() + "\",\"type\":\"inapp\",\"title\":\"t\","
                    + "\"name\":\"n\",\"description\":\"d\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"US$"
                    + String.format(Locale.ENGLISH, "%.2f", product.getPrice()) + "\",\"priceAmountMicros\":"
                    + Math.round(product.getPrice() * 1_000_000) + ",\"priceCurrencyCode\":\"USD\"}}");
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked, so the query override needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isReady() {
        // Reports ready and connected whatever has happened to the connection.
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        // The requested product list is ignored, and every ProductSku is answered.
        List<ProductDetails> list = new ArrayList<>();
        for (ProductSku product : ProductSku.values()) {
            list.add(details(product));
        }
        // The answer arrives on the caller's thread before this method returns.
        listener.onProductDetailsResponse(OK, list);
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // A copy is handed out, so the listener cannot change owned.
        listener.onQueryPurchasesResponse(OK, new ArrayList<>(owned));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown; the flow stays open until completePurchase is called.
        openFlows++;
        return OK;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Acknowledgement and consumption succeed at once without touching owned, so an owned
        // product stays listed.
        listener.onAcknowledgePurchaseResponse(OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(OK, "");
    }

    @Override
    public void startConnection(com.android.billingclient.api.BillingClientStateListener listener) {
        // Connection setup reports success immediately.
        listener.onBillingSetupFinished(OK);
    }

    @Override
    public void endConnection() {
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return OK;
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        return OK;
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
    }

    /**
     * The history queries and the SkuDetails query never call their listener.
     */
    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        // The string-typed overload answers with the same copy of owned.
        listener.onQueryPurchasesResponse(OK, new ArrayList<>(owned));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
    }
}
