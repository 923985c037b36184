/*
 * Runs the in-app store screen: it shows the player's coins, hints and brushes, sells real-money
 * products (remove ads, two gift packs, three coin packs) and hint and brush bundles priced in
 * coins, and animates each balance change. onCreate sets the layout, then initViews binds the
 * views, writes the price labels and attaches one shared click listener, then subscribeData
 * creates the StoreViewModel and observes its LiveData, and last it registers a local broadcast
 * receiver. onPause and onResume forward to the view model, and the "ads_removed" broadcast pushes
 * the current remove-ads state into it. After a successful purchase, a success view inflated
 * lazily from a ViewStub plays first. After 2300 ms, per-counter animations flash a delta text,
 * pulse the counter and reload the counter from its source 400 ms after they start. The click
 * handlers and onPause dereference storeViewModel, so they depend on subscribeData having run in
 * onCreate.
 */
package art.color.planet.paint.store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.hint.TipManager;
import art.color.planet.paint.iap.IAPLoadingView;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.purchase2.PurchaseFlow;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.paint.brush.BrushCounter;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.view.KnifeLightAnimView;
import art.color.planet.paint.ui.view.StorePlayPurchaseSuccessView;
import art.color.planet.paint.ui.view.ThrottledClickListener;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view fields are bound once in initViews. The animator sets and the two stub-backed views
 * start as null and are created on first use, then reused for the life of the activity.
 */
public class StoreActivity extends BaseActivity {
    /**
     * The top-bar counters. Each one is rewritten by a LiveData observer and again by its add
     * animation, which reloads the value from its own source: TimeBank, TipManager or
     * BrushCounter.
     */
    private AppCompatTextView coinsNumTxv, hintsNumTxv, brushesNumTxv;
    /**
     * Floating delta labels such as "+ 10" or "-1000". They are visible only while their add
     * animation runs.
     */
    private AppCompatTextView coinsAnimaTxv, hintsAnimaTxv, brushesAnimaTxv;
    private AppCompatImageView backImgv, hintsIconImgv, brushesIconImgv;
    /**
     * Built on the first call of the matching play…Animation method. A running set is cancelled
     * before it is restarted, so each counter has at most one sequence in flight.
     */
    private AnimatorSet addingCoinsAnimators, addingHintsAnimators, addingBrushesAnimators;

    private NestedScrollView scrollView;

    private ViewGroup premiumLayout, premiumPriceLayout;
    private ViewGroup giftpackLayout, giftpack399PriceLayout, giftpack1199PriceLayout;
    private AppCompatTextView giftpack399PriceTxv, giftpack399LeftTimeTxv;
    private AppCompatTextView giftpack1199PriceTxv, giftpack1199LeftTimeTxv;
    private AppCompatTextView premiumPriceTxv;
    private ViewGroup buyCoins500PriceLayout, buyCoins1500PriceLayout, buyCoins5000PriceLayout;
    private ViewGroup buyBrushesLayout, buy3BrushesPriceLayout, buy10BrushesPriceLayout, buy30BrushesPriceLayout;
    private ViewGroup buyHintsLayout, buy3HintsPriceLayout, buy10HintsPriceLayout, buy30HintsPriceLayout;

    /**
     * Shine effects on the real-money price buttons. playKnifeLightAnimas plays all six together
     * when a coin-priced bundle cannot be bought.
     */
    private KnifeLightAnimView buyCoins500KnifeLightV, buyCoins1500KnifeLightV, buyCoins5000KnifeLightV;
    private KnifeLightAnimView giftpack399KnifeLightV, giftpack1199KnifeLightV;
    private KnifeLightAnimView premiumPriceKnifeLightV;

    /**
     * Posts the delayed animation steps on the UI thread: 2300 ms after a success view and 400 ms
     * into a counter animation.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ViewStub iapLoadingViewStub;
    /**
     * Caches the view inflated from iapLoadingViewStub. A ViewStub can be inflated only once, so
     * every purchase path checks this field first.
     */
    private IAPLoadingView iapLoadingView;

    /**
     * Inflated once from storePlayGiftpackViewStub by initPlayGiftpackView, for the same
     * single-inflate reason as iapLoadingView.
     */
    private StorePlayPurchaseSuccessView storePlayGiftpackView;
    private ViewStub storePlayGiftpackViewStub;

    private StoreViewModel storeViewModel;

    /**
     * Ignores the intent's contents and reads the current flag from RemoveAdsPurchase. The view
     * model then updates the premium LiveData, which hides or shows the banner and the coin-priced
     * sections.
     */
    private final BroadcastReceiver onPremiumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (storeViewModel != null){
                storeViewModel.onPremuimStateChange(RemoveAdsPurchase.isRemoveAdsPurchased());
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the exit animation replaces the default close
        // transition whenever the screen is closed, including from the back button branch in the
        // click listener.
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // Pairs with the exit animation in finish(): the store slides in while the screen below it
        // stays still.
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);
        // initViews must run before subscribeData, because LiveData observers can fire as soon as
        // they are attached and they write into the bound views.
        initViews();
        subscribeData();
        // Registered after subscribeData, so storeViewModel is already set when a broadcast can
        // arrive. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(onPremiumChangeReceiver, new IntentFilter("ads_removed"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onPremiumChangeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Relies on storeViewModel being set in onCreate.
        storeViewModel.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the view model the screen is visible again. Which work the false flag selects is
        // decided inside StoreViewModel.
        storeViewModel.onResume(false);
    }

    private void initViews() {
        backImgv = findViewById(R.id.store_back_imgv);

        scrollView = findViewById(R.id.store_scrollview);

        coinsNumTxv = findViewById(R.id.store_top_coins_txv);
        hintsNumTxv = findViewById(R.id.store_top_hints_txv);
        hintsIconImgv = findViewById(R.id.store_top_hints_imgv);
        brushesNumTxv = findViewById(R.id.store_top_brushes_txv);
        brushesIconImgv = findViewById(R.id.store_top_brushes_imgv);

        coinsAnimaTxv = findViewById(R.id.store_top_coins_anima_txv);
        hintsAnimaTxv = findViewById(R.id.store_top_hints_anima_txv);
        brushesAnimaTxv = findViewById(R.id.store_top_brushes_anima_txv);

        premiumLayout = findViewById(R.id.store_premuim_banner_layout);
        premiumPriceLayout = findViewById(R.id.store_premuim_banner_price_layout);
        premiumPriceTxv = findViewById(R.id.store_premuim_banner_price_txv);
        premiumPriceKnifeLightV = findViewById(R.id.store_premuim_price_knifelight_v);

        giftpackLayout = findViewById(R.id.store_giftpack_layout);

        AppCompatTextView pack399HintsTxv = findViewById(R.id.store_giftpack_399_addhints_txv);
        // On gift packs, getLevel() is shown as the hint amount and getCount() as the brush
        // amount. onPurchased in buyGiftpackViaIAP grants them with the same mapping.
        pack399HintsTxv.setText(String.format("x%s", ProductSku.BEGINNER_PACK_099.getLevel()));
        AppCompatTextView pack399BrushesTxv = findViewById(R.id.store_giftpack_399_addburshes_txv);
        pack399BrushesTxv.setText(String.format("x%s", ProductSku.BEGINNER_PACK_099.getCount()));
        giftpack399PriceLayout = findViewById(R.id.store_giftpack_399_price_layout);
        giftpack399PriceTxv = findViewById(R.id.store_giftpack_399_price_txv);
        String beginner099Price = PurchaseFlow.getBeginner099Price();
        // highlightSymbol colours the currency prefix. A price string with no leading symbol is
        // shown unchanged.
        giftpack399PriceTxv.setText(highlightSymbol(beginner099Price));
        giftpack399LeftTimeTxv = findViewById(R.id.store_giftpack_399_lefttime_txv);
        giftpack399KnifeLightV = findViewById(R.id.store_giftpack_399_knifelight_v);

        AppCompatTextView pack1199HintsTxv = findViewById(R.id.store_giftpack_1199_addhints_txv);
        pack1199HintsTxv.setText(String.format("x%s", ProductSku.BEGINNER_PACK_199.getLevel()));
        AppCompatTextView pack1199BrushesTxv = findViewById(R.id.store_giftpack_1199_addburshes_txv);
        pack1199BrushesTxv.setText(String.format("x%s", ProductSku.BEGINNER_PACK_199.getCount()));
        giftpack1199PriceLayout = findViewById(R.id.store_giftpack_1199_price_layout);
        giftpack1199PriceTxv = findViewById(R.id.store_giftpack_1199_price_txv);
        String beginner199Price = PurchaseFlow.getBeginner199Price();
        giftpack1199PriceTxv.setText(highlightSymbol(beginner199Price));
        giftpack1199LeftTimeTxv = findViewById(R.id.store_giftpack_1199_lefttime_txv);
        giftpack1199KnifeLightV = findViewById(R.id.store_giftpack_1199_knifelight_v);

        buyCoins500PriceLayout = findViewById(R.id.store_buycoins_500_price_layout);
        AppCompatTextView buy500PriceTxv = findViewById(R.id.store_buycoins_500_price_txv);
        String pack199Price = PurchaseFlow.getPack199Price();
        buy500PriceTxv.setText(highlightSymbol(pack199Price));
        buyCoins500KnifeLightV = findViewById(R.id.store_buycoins_500_knifelight_v);

        buyCoins1500PriceLayout = findViewById(R.id.store_buycoins_1500_price_layout);
        AppCompatTextView buy1500PriceTxv = findViewById(R.id.store_buycoins_1500_price_txv);
        String pack399Price = PurchaseFlow.getPack399Price();
        buy1500PriceTxv.setText(highlightSymbol(pack399Price));
        AppCompatTextView buy1500OriginalPriceTxv = findViewById(R.id.store_buycoins_1500_original_txv);
        // The "original" label is not the store price. It is the bonus-adjusted float from
        // PurchaseFlow with a fixed "$ " prefix, so a value of 5.99f is shown as "$ 5.99".
        float pack399PriceWithBonus = PurchaseFlow.getPriceWithBonus(ProductSku.PACK_399);
        String buy1500OriginalPrice = "$ " + pack399PriceWithBonus;
        buy1500OriginalPriceTxv.setText(buy1500OriginalPrice);
        buyCoins1500KnifeLightV = findViewById(R.id.store_buycoins_1500_knifelight_v);

        buyCoins5000PriceLayout = findViewById(R.id.store_buycoins_5000_price_layout);
        AppCompatTextView buy5000PriceTxv = findViewById(R.id.store_buycoins_5000_price_txv);
        String pack999Price = PurchaseFlow.getPack999Price();
        buy5000PriceTxv.setText(highlightSymbol(pack999Price));
        AppCompatTextView buy5000OriginalPriceTxv = findViewById(R.id.store_buycoins_5000_original_txv);
        float pack999PriceWithBonus = PurchaseFlow.getPriceWithBonus(ProductSku.PACK_999);
        String buy5000OriginalPrice = "$ " + pack999PriceWithBonus;
        buy5000OriginalPriceTxv.setText(buy5000OriginalPrice);
        buyCoins5000KnifeLightV = findViewById(R.id.store_buycoins_5000_knifelight_v);

        buyBrushesLayout = findViewById(R.id.store_buybrushes_layout);

        buy3BrushesPriceLayout = findViewById(R.id.store_buybrushes_3_price_layout);
        AppCompatTextView buy3BrushesCostTxv = findViewById(R.id.store_buybrushes_3_howmuch_txv);
        // Coin costs are literal label text here: 3 items for 500, 10 for 1000 (was 1500), 30 for
        // 2000 (was 4000). The actual coin deduction happens in the StoreViewModel buy methods,
        // not here.
        buy3BrushesCostTxv.setText(String.valueOf(500));

        buy10BrushesPriceLayout = findViewById(R.id.store_buybrushes_10_price_layout);
        AppCompatTextView buy10BrushesCostTxv = findViewById(R.id.store_buybrushes_10_howmuch_txv);
        buy10BrushesCostTxv.setText(String.valueOf(1000));
        AppCompatTextView buy10BrushesOriginCostTxv = findViewById(R.id.store_buybrushes_10_original_txv);
        buy10BrushesOriginCostTxv.setText(String.valueOf(1500));

        buy30BrushesPriceLayout = findViewById(R.id.store_buybrushes_30_price_layout);
        AppCompatTextView buy30BrushesCostTxv = findViewById(R.id.store_buybrushes_30_howmuch_txv);
        buy30BrushesCostTxv.setText(String.valueOf(2000));
        AppCompatTextView buy30BrushesOriginCostTxv = findViewById(R.id.store_buybrushes_30_original_txv);
        buy30BrushesOriginCostTxv.setText(String.valueOf(4000));

        buyHintsLayout = findViewById(R.id.store_buyhints_layout);

        buy3HintsPriceLayout = findViewById(R.id.store_buyhints_3_price_layout);
        AppCompatTextView buy3HintsCostTxv = findViewById(R.id.store_buyhints_3_howmuch_txv);
        // The hint bundles use the same literal cost labels as the brush bundles above.
        buy3HintsCostTxv.setText(String.valueOf(500));

        buy10HintsPriceLayout = findViewById(R.id.store_buyhints_10_price_layout);
        AppCompatTextView buy10HintsCostTxv = findViewById(R.id.store_buyhints_10_howmuch_txv);
        buy10HintsCostTxv.setText(String.valueOf(1000));
        AppCompatTextView buy10HintsOriginCostTxv = findViewById(R.id.store_buyhints_10_original_txv);
        buy10HintsOriginCostTxv.setText(String.valueOf(1500));

        buy30HintsPriceLayout = findViewById(R.id.store_buyhints_30_price_layout);
        AppCompatTextView buy30HintsCostTxv = findViewById(R.id.store_buyhints_30_howmuch_txv);
        buy30HintsCostTxv.setText(String.valueOf(2000));
        AppCompatTextView buy30HintsOriginCostTxv = findViewById(R.id.store_buyhints_30_original_txv);
        buy30HintsOriginCostTxv.setText(String.valueOf(4000));

        iapLoadingViewStub = findViewById(R.id.iap_loading_viewstub);

        storePlayGiftpackViewStub = findViewById(R.id.store_play_giftpack_viewstub);

        // One listener instance serves every button. onSafeClick tells them apart by reference
        // comparison with the clicked view. Coin-priced bundles go to the view model, and
        // real-money products go to the IAP helpers. A new button needs both a branch here and a
        // setOnClickListener call below.
        ThrottledClickListener win = new ThrottledClickListener(800) {
            @Override
            protected void onSafeClick(View target) {
                if (backImgv == target) {
                    finish();
                } else if (premiumPriceLayout == target) {
                    buyRemoveAdsViaIAP();
                } else if (giftpack399PriceLayout == target) {
                    buyGiftpackViaIAP(ProductSku.BEGINNER_PACK_099);
                } else if (giftpack1199PriceLayout == target) {
                    buyGiftpackViaIAP(ProductSku.BEGINNER_PACK_199);
                } else if (buyCoins500PriceLayout == target) {
                    buyCoinsViaIAP(ProductSku.PACK_199);
                } else if (buyCoins1500PriceLayout == target) {
                    buyCoinsViaIAP(ProductSku.PACK_399);
                } else if (buyCoins5000PriceLayout == target) {
                    buyCoinsViaIAP(ProductSku.PACK_999);
                } else if (buy3BrushesPriceLayout == target) {
                    storeViewModel.buy3Brushes();
                } else if (buy10BrushesPriceLayout == target) {
                    storeViewModel.buy10Brushes();
                } else if (buy30BrushesPriceLayout == target) {
                    storeViewModel.buy30Brushes();
                } else if (buy3HintsPriceLayout == target) {
                    storeViewModel.buy3Hints();
                } else if (buy10HintsPriceLayout == target) {
                    storeViewModel.buy10Hints();
                } else if (buy30HintsPriceLayout == target) {
                    storeViewModel.buy30Hints();
                }
            }
        };

        // Only views registered here reach onSafeClick. A layout that is bound above but not
        // registered does nothing when tapped.
        backImgv.setOnClickListener(win);
        premiumPriceLayout.setOnClickListener(win);
        giftpack399PriceLayout.setOnClickListener(win);
        giftpack1199PriceLayout.setOnClickListener(win);
        buyCoins500PriceLayout.setOnClickListener(win);
        buyCoins1500PriceLayout.setOnClickListener(win);
        buyCoins5000PriceLayout.setOnClickListener(win);
        buy3BrushesPriceLayout.setOnClickListener(win);
        buy10BrushesPriceLayout.setOnClickListener(win);
        buy30BrushesPriceLayout.setOnClickListener(win);
        buy3HintsPriceLayout.setOnClickListener(win);
        buy10HintsPriceLayout.setOnClickListener(win);
        buy30HintsPriceLayout.setOnClickListener(win);
    }

    private void subscribeData(){
        // ViewModelProvider scopes the model to this activity, so the same instance survives
        // configuration changes while the observers below are re-attached.
        storeViewModel = new ViewModelProvider(this).get(StoreViewModel.class);
        storeViewModel.getNumberOfCoinsLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A null coin count leaves the previous text in place. Hints and brushes are
                // instead hidden on null.
                if (integer == null){
                    return;
                }
                coinsNumTxv.setText(String.valueOf(integer));
            }
        });
        storeViewModel.getNumberOfHintsLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A null hint count hides both the number and its icon, so the top bar shows only
                // the counters that have a value.
                if (integer == null){
                    hintsNumTxv.setText("");
                    hintsNumTxv.setVisibility(View.GONE);
                    hintsIconImgv.setVisibility(View.GONE);
                } else {
                    hintsNumTxv.setText(String.valueOf(integer));
                    hintsNumTxv.setVisibility(View.VISIBLE);
                    hintsIconImgv.setVisibility(View.VISIBLE);
                }
            }
        });
        storeViewModel.getNumberOfBurshesLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == null){
                    brushesNumTxv.setText("");
                    brushesNumTxv.setVisibility(View.GONE);
                    brushesIconImgv.setVisibility(View.GONE);
                } else {
                    brushesNumTxv.setText(String.valueOf(integer));
                    brushesNumTxv.setVisibility(View.VISIBLE);
                    brushesIconImgv.setVisibility(View.VISIBLE);
                }
            }
        });
        storeViewModel.getPremuimStateLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPurchased) {
                // The banner is hidden when remove-ads is owned or when no price string is
                // available. When it is shown, the price is highlighted the same way as the other
                // price labels.
                String removeAdsPrice = RemoveAdsPurchase.getRemoveAdsPrice();
                if (isPurchased || TextUtils.isEmpty(removeAdsPrice)){
                    premiumLayout.setVisibility(View.GONE);
                } else {
                    premiumLayout.setVisibility(View.VISIBLE);
                    premiumPriceTxv.setText(highlightSymbol(removeAdsPrice));
                }
                // Owning premium also hides both coin-priced sections, whatever the price lookup
                // returned.
                buyBrushesLayout.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
                buyHintsLayout.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
            }
        });
        storeViewModel.getGiftpackCountdownLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String countdownString) {
                // An empty countdown hides the whole gift-pack section. Otherwise both packs show
                // the same countdown text.
                if (TextUtils.isEmpty(countdownString)){
                    giftpackLayout.setVisibility(View.GONE);
                } else {
                    giftpack399LeftTimeTxv.setText(countdownString);
                    giftpack1199LeftTimeTxv.setText(countdownString);
                    giftpackLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Pair.first is the number of hints added, or -1 when the bundle could not be bought.
        // Pair.second is the coins spent. For example, (10, 1000) shows a "+ 10" success view,
        // then after 2300 ms animates hints by "+ 10" and coins by "-1000".
        storeViewModel.getBuyHintsActionLiveData().observe(this, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(final Pair<Integer, Integer> removeAndAddPair) {
                if (removeAndAddPair == null){
                    return;
                }
                // The -1 branch scrolls to the top, where the real-money offers are, and makes
                // them shine.
                if (removeAndAddPair.first == -1){
                    scrollView.smoothScrollTo(0, 0);
                    playKnifeLightAnimas();
                } else {
                    String str = "+ " + String.valueOf(removeAndAddPair.first);
                    playPurchaseHints(str);
                    // The 2300 ms delay lets the success view play before the counters change. The
                    // IAP callbacks use the same delay.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playAddingHintsAnimation(removeAndAddPair.first);
                            // The coin delta is negated, so the spent amount appears with a minus
                            // sign, for example -1000.
                            playAddingCoinsAnimation(-removeAndAddPair.second);
                        }
                    }, 2300);
                }
            }
        });
        // Same contract as the hints observer: first is the number of brushes added or -1, and
        // second is the coins spent.
        storeViewModel.getBuyBrushesActionLiveData().observe(this, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(final Pair<Integer, Integer> removeAndAddPair) {
                if (removeAndAddPair == null){
                    return;
                }
                // An unaffordable brush bundle gets the same response as hints: scroll to the top
                // and shine the offers.
                if (removeAndAddPair.first == -1){
                    scrollView.smoothScrollTo(0, 0);
                    playKnifeLightAnimas();
                } else {
                    String str = "+ " + String.valueOf(removeAndAddPair.first);
                    playPurchaseBrushes(str);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playAddingBrushesAnimation(removeAndAddPair.first);
                            playAddingCoinsAnimation(-removeAndAddPair.second);
                        }
                    }, 2300);
                }

            }
        });
    }

    /**
     * Plays all six shine effects at once with identical arguments, so they stay in step.
     */
    private void playKnifeLightAnimas(){
        premiumPriceKnifeLightV.playKnifeLightAnimation(400, 200);
        giftpack399KnifeLightV.playKnifeLightAnimation(400, 200);
        giftpack1199KnifeLightV.playKnifeLightAnimation(400, 200);
        buyCoins500KnifeLightV.playKnifeLightAnimation(400, 200);
        buyCoins1500KnifeLightV.playKnifeLightAnimation(400, 200);
        buyCoins5000KnifeLightV.playKnifeLightAnimation(400, 200);
    }

    // --------------- start animator
    private ObjectAnimator buildAddItemsAnimator(@NonNull AppCompatTextView centerView){
        // Alpha and translationY run in one 400 ms animator, so the delta text fades and slides
        // over the same time span.
        ObjectAnimator addItemsAnimator = ObjectAnimator.ofPropertyValuesHolder(centerView, buildTxvAlphaPropertyValue(), buildTxvTranslationYPropertyValue());
        addItemsAnimator.setDuration(400);
        return addItemsAnimator;
    }

    private ObjectAnimator buildRemindItemsAnimator(@NonNull AppCompatTextView shrineView){
        // scaleX and scaleY come from the same keyframes, so the counter pulses evenly: 1 to 1.2
        // at the midpoint and back to 1, over 200 ms after a 100 ms delay.
        ObjectAnimator remindItemsAnimator = ObjectAnimator.ofPropertyValuesHolder(shrineView, buildScalePropertyValue(true), buildScalePropertyValue(false));
        remindItemsAnimator.setDuration(200).setStartDelay(100);
        return remindItemsAnimator;
    }

    private AnimatorSet buildAddingItemsAnimators(@NonNull AppCompatTextView animaCenterView, @NonNull AppCompatTextView shrineView){
        ObjectAnimator addItemsAnimator = buildAddItemsAnimator(animaCenterView);
        ObjectAnimator remindItemsAnimator = buildRemindItemsAnimator(shrineView);

        AnimatorSet attenAnima = new AnimatorSet();
        // The delta text animates first and the counter pulses after it. The full sequence takes
        // 400 + 100 + 200 = 700 ms.
        attenAnima.playSequentially(addItemsAnimator, remindItemsAnimator);
        return attenAnima;
    }

    private PropertyValuesHolder buildScalePropertyValue(boolean scaleX){
        // The keyframe fractions are 0, 0.5 and 1 of the animator's duration. The true argument
        // gives the X property and false gives Y.
        String propertyName = scaleX ? "scaleX" : "scaleY";
        Keyframe kf0 = Keyframe.ofFloat(0f, 1f);
        Keyframe kf1 = Keyframe.ofFloat(0.5f, 1.2f);
        Keyframe kf2 = Keyframe.ofFloat(1f, 1f);
        return PropertyValuesHolder.ofKeyframe(propertyName, kf0, kf1, kf2);
    }

    private PropertyValuesHolder buildTxvAlphaPropertyValue(){
        String propertyName = "alpha";
        // The text fades in to full opacity at the midpoint and fades out fully by the end, so it
        // is invisible both before and after the run.
        Keyframe kf0 = Keyframe.ofFloat(0f, 0.f);
        Keyframe kf1 = Keyframe.ofFloat(0.5f, 1f);
        Keyframe kf2 = Keyframe.ofFloat(1f, 0f);
        return PropertyValuesHolder.ofKeyframe(propertyName, kf0, kf1, kf2);
    }

    private PropertyValuesHolder buildTxvTranslationYPropertyValue(){
        String propertyName = "translationY";
        // The text starts 24 dp (converted to pixels by UiUtils.dpToPx) above its laid-out
        // position and slides down to it.
        Keyframe kf0 = Keyframe.ofFloat(0f, -UiUtils.dpToPx(24));
        Keyframe kf2 = Keyframe.ofFloat(1f, 0f);
        return PropertyValuesHolder.ofKeyframe(propertyName, kf0, kf2);
    }

    void playAddingCoinsAnimation(int coinsNum){
        // A non-negative count gets a "+ " prefix, and a negative one keeps its own minus sign:
        // 500 gives "+ 500", -1000 gives "-1000" and 0 gives "+ 0".
        String coinsTxt = (coinsNum >= 0 ? "+ " : "") + coinsNum;
        coinsAnimaTxv.setText(coinsTxt);
        // The set and its listener are created together only once, so the listener is never added
        // twice. On later calls the running set is cancelled before start() runs it again.
        if (addingCoinsAnimators == null){
            addingCoinsAnimators = buildAddingItemsAnimators(coinsAnimaTxv, coinsNumTxv);
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The delta view is shown only while the set runs. On end it is hidden again
                    // and its text is cleared.
                    coinsAnimaTxv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    coinsAnimaTxv.setVisibility(View.GONE);
                    coinsAnimaTxv.setText("");
                }


            };
            addingCoinsAnimators.addListener(listenerAdapter);
        } else {
            addingCoinsAnimators.cancel();
        }
        // At 400 ms, the length of the delta-text step, the counter is reloaded from TimeBank
        // rather than adjusted by coinsNum. This way it shows the real balance just before the
        // pulse.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                coinsNumTxv.setText(String.valueOf(TimeBank.getInstance().getValue()));
            }
        }, 400);
        addingCoinsAnimators.start();
    }

    void playAddingHintsAnimation(int hintsNum){
        // Formats the delta the same way as coins: "+ 3" for 3, and a plain minus for negative
        // values.
        String hintsTxt = (hintsNum >= 0 ? "+ " : "") + hintsNum;
        hintsAnimaTxv.setText(hintsTxt);
        // Same create-once, cancel-then-restart rule as the coin animation.
        if (addingHintsAnimators == null){
            addingHintsAnimators = buildAddingItemsAnimators(hintsAnimaTxv, hintsNumTxv);
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    hintsAnimaTxv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hintsAnimaTxv.setVisibility(View.GONE);
                    hintsAnimaTxv.setText("");
                }


            };
            addingHintsAnimators.addListener(listenerAdapter);
        } else {
            addingHintsAnimators.cancel();
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The hint counter is reloaded from TipManager, so it shows the stored tip count
                // rather than old text plus the delta.
                hintsNumTxv.setText(String.valueOf(TipManager.getAvailableTipTimes()));
            }
        }, 400);
        addingHintsAnimators.start();
    }

    void playAddingBrushesAnimation(int brushesNum){
        String brushesTxt = (brushesNum >= 0 ? "+ " : "") + brushesNum;
        brushesAnimaTxv.setText(brushesTxt);
        // Same create-once, cancel-then-restart rule as the other counters.
        if (addingBrushesAnimators == null){
            addingBrushesAnimators = buildAddingItemsAnimators(brushesAnimaTxv, brushesNumTxv);
            AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    brushesAnimaTxv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    brushesAnimaTxv.setVisibility(View.GONE);
                    brushesAnimaTxv.setText("");
                }


            };
            addingBrushesAnimators.addListener(listenerAdapter);
        } else {
            addingBrushesAnimators.cancel();
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The brush counter is reloaded from BrushCounter at the same 400 ms point.
                brushesNumTxv.setText(String.valueOf(BrushCounter.getBrushCount()));
            }
        }, 400);
        addingBrushesAnimators.start();
    }

    // ----------------- start iap
    private void buyRemoveAdsViaIAP(){
        // Clicks are dropped unless the activity is resumed, so no purchase flow starts while the
        // screen is paused or closing.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
            return;
        }
        // The loading view is inflated on the first purchase and reused after that, since the stub
        // cannot be inflated twice.
        if (iapLoadingView == null){
            iapLoadingView = (IAPLoadingView) iapLoadingViewStub.inflate();
        }

        // Unlike the other products, remove-ads has no success animation here. The result comes
        // back through the "ads_removed" broadcast, which updates the premium state.
        RemoveAdsPurchase.purchaseRemoveAds(this, iapLoadingView, "store");
    }

    private void buyGiftpackViaIAP(@NonNull final ProductSku giftpackSku){
        // Same resumed-state check as the other purchase paths.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
            return;
        }
        if (iapLoadingView == null){
            iapLoadingView = (IAPLoadingView) iapLoadingViewStub.inflate();
        }

        PurchaseFlow.startPurchase(giftpackSku, this, iapLoadingView,
                "store_purchase_success", "STORE",
                new PurchaseFlow.PurchaseCallback() {
                    @Override
                    public void onPurchased(@NonNull ProductSku productSku) {
                        // A gift pack grants coins, hints (getLevel) and brushes (getCount). The
                        // success view gets three labels in the order coins, hints, brushes.
                        final int addCoins = productSku.getCoins();
                        final int addHints = productSku.getLevel();
                        final int addBrushes = productSku.getCount();
                        String[] addStrs = {"+ " + addCoins, "+ " + addHints, "+ " + addBrushes};
                        playGiftpack(addStrs);
                        // After the success view has had 2300 ms, all three counters animate
                        // together, each reloading its own source.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playAddingCoinsAnimation(addCoins);
                                playAddingHintsAnimation(addHints);
                                playAddingBrushesAnimation(addBrushes);
                            }
                        }, 2300);
                    }

                    @Override
                    public void onFailed() {
                        // A failed purchase shows only a toast. No counter or view-model state is
                        // touched.
                        ToastHelper.showMessage(getString(R.string.gvessel_myphoto_toast_purchase_failed));
                    }
                });
    }

    private void buyCoinsViaIAP(@NonNull final ProductSku productSku){
        // Same resumed-state check as the other purchase paths.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
            return;
        }
        if (iapLoadingView == null){
            iapLoadingView = (IAPLoadingView) iapLoadingViewStub.inflate();
        }

        PurchaseFlow.startPurchase(productSku, this, iapLoadingView,
                "store_purchase_success", "STORE",
                new PurchaseFlow.PurchaseCallback() {
                    @Override
                    public void onPurchased(@NonNull ProductSku productSku) {
                        // A coin pack changes only the coin counter, so only the coin success view
                        // and coin animation run.
                        int addCoins = productSku.getCoins();
                        String addCoinsStr = "+ " + addCoins;
                        playPurchaseCoins(addCoinsStr);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playAddingCoinsAnimation(addCoins);
                            }
                        }, 2300);
                    }

                    @Override
                    public void onFailed() {
                        ToastHelper.showMessage(getString(R.string.gvessel_myphoto_toast_purchase_failed));
                    }
                });
    }

    // Colors the currency symbol that precedes the first digit of a price.
    @NonNull
    private CharSequence highlightSymbol(@NonNull String str){
        // The pattern finds the first digit, and everything before it is coloured #FFED2A. For
        // example, "$4.99" colours "$" (start 1), and "US$ 4.99" colours "US$ " (start 4).
        Pattern p = Pattern.compile("[0-9]{1}");
        Matcher m = p.matcher(str);
        String temp = str;
        if (m.find()){
            int start = m.start();
            // When the first digit is at index 0, as in "4,99 €", or there is no digit at all, the
            // plain string is returned and nothing is coloured.
            if (start > 0){
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FFED2A"));
                SpannableString sp = new SpannableString(str);
                sp.setSpan(fcs, 0 , start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }
        }

        return temp;
    }

    // --------------- start purchase success
    private void initPlayGiftpackView(){
        // Called only when storePlayGiftpackView is null, which keeps the stub from being inflated
        // a second time.
        storePlayGiftpackView = (StorePlayPurchaseSuccessView) storePlayGiftpackViewStub.inflate();
    }

    /**
     * Shows the coin success view. Each play… method inflates the shared success view on first use
     * and then delegates to it.
     */
    public void playPurchaseCoins(@NonNull String addCoinsTxt){
        if (storePlayGiftpackView == null){
            initPlayGiftpackView();
        }
        storePlayGiftpackView.playCoinsSuccess(addCoinsTxt);
    }

    public void playPurchaseHints(@NonNull String addHintsTxt){
        if (storePlayGiftpackView == null){
            initPlayGiftpackView();
        }
        storePlayGiftpackView.playHintsSuccess(addHintsTxt);
    }

    public void playPurchaseBrushes(@NonNull String addBrushesTxt){
        if (storePlayGiftpackView == null){
            initPlayGiftpackView();
        }
        storePlayGiftpackView.playBrushesSuccess(addBrushesTxt);
    }

    /**
     * Expects exactly three labels, in the order coins, hints, brushes, as built in the gift-pack
     * purchase callback.
     */
    public void playGiftpack(@Size(3) String[] addTxt){
        if (storePlayGiftpackView == null){
            initPlayGiftpackView();
        }
        storePlayGiftpackView.playAllSuccess(addTxt);
    }
    // ----------------- end purchase success
}
