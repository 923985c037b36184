/*
 * Shows the Me screen: a vertical list of cards whose spacing comes from each card's MeItemData,
 * plus log-in prompts chosen by which of Facebook and Google are signed in. updateUI rebuilds the
 * card list, prompt visibility and bottom padding. It runs on every resume, on an ads_removed
 * local broadcast without avatar or name flags, and when billing details for ONE_TIME_999 arrive.
 * The coin balance follows TimeBank through a listener kept from onCreate to onDestroy, and rises
 * seen while resumed are animated as a counting number and flying coins. A first-login result from
 * LogInActivity credits the reward here and marks the next TimeBank callback to be skipped.
 */
package art.color.planet.paint.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.coin.TimeBank;
import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.login.LoginType;
import art.color.planet.paint.login.SocialLoginManager;
import art.color.planet.paint.module.migrate.v.MigrateProgressActivity;
import art.color.planet.paint.ui.BaseFragment;
import art.color.planet.paint.ui.activity.LogInActivity;
import art.color.planet.paint.ui.fragment.mefragm.MeFragmAdapter;
import art.color.planet.paint.ui.fragment.mefragm.MeItemData;
import art.color.planet.paint.ui.view.CustomUserAvatarView;
import art.color.planet.paint.ui.view.CustomUserNameView;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.ViewUtils;

import com.android.billingclient.api.ProductDetails;
import com.calvara.app.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeFragment extends BaseFragment {

    /**
     * Overlay that holds the flying-coin views; package-private so AddCoinAnimator and
     * AddCoinEndListener can add and remove them, and null until onViewCreated.
     */
    FrameLayout addCoinAnimationLayout;
    private LocalBroadcastManager localBroadcastManager;
    private MeItemData headItemData;
    private MeItemData removeAdsItemData;
    private MeItemData enterStoreData;
    private List<MeItemData> meItemDataList;

    private View.OnClickListener viewClickLisnr;

    private TextView notcCanGetCoinsTxv,
            canGetCoinsNumV;
    private View loginAdditionalAccountBtn,
            botmMarkVL,
            botmMarkVR,
            canGetCoinsIconV;
    private ViewGroup notcCanGetCoinsView, logInAnotherBottomLayout;

    private RecyclerView recyclerView;
    private MeFragmAdapter meAdapter;
    /**
     * Registered for the ads_removed action only. Avatar or user-name flags refresh just the head
     * card at position 0, with payloads naming what changed so the adapter can rebind those parts;
     * any other intent rebuilds the whole screen.
     */
    private BroadcastReceiver updateUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAvatarChanged = intent.getBooleanExtra("BUNDLEKEY_AVATAR_HASCHANGED", false),
                    isUserNameChanged = intent.getBooleanExtra("BUNDLEKEY_USERNAME_HASCHANGED", false);

            if (isAvatarChanged || isUserNameChanged) {
                List<String> payloads = new ArrayList<>();
                if (isAvatarChanged) {
                    payloads.add("BUNDLEKEY_AVATAR_HASCHANGED");
                }
                if (isUserNameChanged) {
                    payloads.add("BUNDLEKEY_USERNAME_HASCHANGED");
                }
                meAdapter.notifyItemChanged(0, payloads);
            } else {
                updateUI();
            }
        }
    };
    /**
     * Raised just before onActivityResult credits a login reward, so the TimeBank callback that
     * the credit causes is ignored and the reward is not animated twice; that callback lowers it
     * again.
     */
    private boolean addCoinOnActivityResult = false;
    private CustomUserAvatarView avatarView;
    private CustomUserNameView nameView;
    private View coinIconView;
    private AppCompatTextView coinNumberTextView;
    /**
     * Last balance the screen knows; written into the balance text whenever the adapter binds
     * those views, and updated after each change or reward.
     */
    private int coinNumber = TimeBank.getInstance().getValue();
    private TimeBank.Listener onCoinNumberChangeListener = new TimeBank.Listener() {
        @Override
        public void onChanged(int currentCoinNumber) {
            if (addCoinOnActivityResult) {
                addCoinOnActivityResult = false;
                return;
            }
            // Animation plays only while the fragment is resumed; otherwise the text jumps
            // straight to the new balance, if the views are bound.
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                showAddCoinAnimation(currentCoinNumber);
            } else if (coinNumberTextView != null) {
                coinNumberTextView.setText(String.valueOf(currentCoinNumber));
            }
            coinNumber = currentCoinNumber;
        }
    };


    private void showAddCoinAnimation(int currentCoinNumber) {
        if (coinIconView == null || coinNumberTextView == null) {
            return;
        }
        // The old balance is read back from the text, which the setText calls here always write as
        // a plain integer.
        int raw = Integer.parseInt(coinNumberTextView.getText().toString()),
                add = currentCoinNumber - raw;
        // A fall or no change is shown at once, with no animation.
        if (add <= 0) {
            coinNumberTextView.setText(String.valueOf(currentCoinNumber));
            return;
        }

        // number animation
        double add_ = add;
        // The text counts up in steps of 10, one step every 10 ms after a 400 ms wait, with the
        // last step capped at the new balance. From 120 to 145: add is 25, step is 3, and the text
        // shows 130, 140 and 145 at 400, 410 and 420 ms.
        int step = (int) Math.ceil(add_ / 10d);
        for (int i = 0; i < step; i++) {
            int value = Math.min(currentCoinNumber, raw + (i + 1) * 10);
            coinNumberTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coinNumberTextView.setText(String.valueOf(value));
                }
            }, 400L + i * 10);
        }

        // Coins end on the icon's window position raised by 1dp, and each starts 43dp to the right
        // of it and 103dp below it.
        int iconLocation[] = ViewUtils.getLocationInWindow(coinIconView);
        int
                startX = iconLocation[0],
                startY = iconLocation[1] - UiUtils.dpToPx(1),
                distanceX = UiUtils.dpToPx(43),
                distanceY = UiUtils.dpToPx(103);

        // Both interpolators are shared by all coins from this call; the listeners only read them,
        // once per frame.
        OvershootInterpolator yInterpolator = new OvershootInterpolator(1f);
        DecelerateInterpolator xInterpolator = new DecelerateInterpolator(1f);
        // coin animation
        step = (int) Math.ceil(add_ / 100d);
        // One flying coin per started hundred, 100 ms apart: an add of 25 gives one coin, 250
        // gives three at 0, 100 and 200 ms.
        for (int i = 0; i < step; i++) {
            coinNumberTextView.postDelayed(new AddCoinAnimator(this,
                    startX, distanceX, xInterpolator,
                    startY, distanceY, yInterpolator
            ), i * 100L);
        }
    }

    /**
     * True when the cards' height plus the bottom notice, the list's bottom padding and the
     * navigation bar exceeds the screen height.
     */
    private boolean showLogInAnotherViewInRecyclerView(final int meCardScrollAreaHeight) {
        return meCardScrollAreaHeight
                + getResources().getDimensionPixelOffset(R.dimen.mefragm_bottomnotc_height)
                + getResources().getDimensionPixelOffset(R.dimen.recycler_view_padding_bottom)
                + getResources().getDimensionPixelOffset(R.dimen.navigation_bar_height) > UiUtils.getScreenHeight(getContext());
    }

    /**
     * The three card objects are made once; updateUI only changes their offsets and which of them
     * are in the list, and the list stays empty until the first updateUI.
     */
    public MeFragment() {
        headItemData = new MeItemData(R.layout.layout_me_head);
        removeAdsItemData = new MeItemData(R.layout.layout_me_remove_ads);
        enterStoreData = new MeItemData(R.layout.layout_me_enter_store);
        meItemDataList = new ArrayList<>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a LogInActivity result flagged as a first login credits coins; the amount comes
        // from COIN_NUMBER, or 0 if absent.
        if (requestCode == LogInActivity.LOG_IN_ACTIVITY_REQUEST_CODE && data != null && data.getBooleanExtra("IS_FIRST_LOGIN", false)) {
            // The flag goes up before add so the balance callback that add triggers is skipped;
            // the animation is then started here with the new total.
            addCoinOnActivityResult = true;
            int rewardCoinNumber = data.getIntExtra("COIN_NUMBER", 0);
            TimeBank.getInstance().add(rewardCoinNumber, "LOGIN");
            int currentCoinNumber = TimeBank.getInstance().getValue();
            showAddCoinAnimation(currentCoinNumber);
            coinNumber = currentCoinNumber;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Taken in onAttach because onCreate registers the receiver with it, and attach comes
        // before create.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver and TimeBank listener live from onCreate to onDestroy, so balance changes
        // are tracked even while the view is gone.
        localBroadcastManager.registerReceiver(updateUiReceiver, new IntentFilter("ads_removed"));
        TimeBank.getInstance().addListener(onCoinNumberChangeListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed and
        // is added again with each new view; the screen refreshes only when the map holds
        // ONE_TIME_999.
        LiveData<Map<String, ProductDetails>> skuDetailsMapLV = BillingManager.getInstance().getSkuDetailsLiveData();
        if (skuDetailsMapLV != null) {
            skuDetailsMapLV.observe(getViewLifecycleOwner(), new Observer<Map<String, ProductDetails>>() {
                @Override
                public void onChanged(Map<String, ProductDetails> detailsMap) {
                    if (detailsMap.containsKey(ProductSku.ONE_TIME_999.getSku())) {
                        updateUI();
                    }
                }
            });
        }
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(updateUiReceiver);
        }
        TimeBank.getInstance().removeListener(onCoinNumberChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bound views can still be null here if the adapter has not bound them yet.
        if (meAdapter != null) {
            meAdapter.onPause();
        }
        if (avatarView != null) {
            avatarView.stopAnimation();
        }
        if (nameView != null) {
            nameView.stopAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume rebuilds the screen, and the first resume is when the card list is first
        // filled.
        updateUI();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);

        // The decoration reads meItemDataList by layout position, so offsets come from the card at
        // that position.
        recyclerView.addItemDecoration(new ItemOffsetDecoration());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given meItemDataList, which updateUI clears and refills before calling
        // notifyDataSetChanged.
        meAdapter = new MeFragmAdapter(meItemDataList, new MeFragmAdapter.MeAdapterCallback() {
            @Override
            public void onMigrateClick() {
                Analytics.logFlurryEvent("progress_me_click");
                ActivityUtils.startForResult(getActivity(), new Intent(getActivity(), MigrateProgressActivity.class), 4129);
            }

            @Override
            public void onLoginClick() {
                startLoginActivity();
            }

            // The adapter hands over the balance views as it binds them; they are kept for the
            // coin listener and animation, and the text is set from coinNumber at once.
            @Override
            public void bindBalanceViews(AppCompatImageView coinIconView, AppCompatTextView coinNumberTextView) {
                MeFragment.this.coinIconView = coinIconView;
                MeFragment.this.coinNumberTextView = coinNumberTextView;
                if (MeFragment.this.coinNumberTextView != null) {
                    MeFragment.this.coinNumberTextView.setText(String.valueOf(coinNumber));
                }
            }

            @Override
            public void bindUserViews(CustomUserAvatarView avatarView, CustomUserNameView nameView) {
                MeFragment.this.avatarView = avatarView;
                MeFragment.this.nameView = nameView;
            }
        });
        recyclerView.setAdapter(meAdapter);

        viewClickLisnr = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both log-in entrances open LogInActivity for a result and log which entrance was
                // used: alert for the prompt button, me_button for the bottom layout.
                if (R.id.mefragm_login_btn == view.getId()) {
                    startLoginActivity();
                    Analytics.logFlurryEventPairs("login_enter", "entrance", "alert");
                } else if (R.id.mefragm_getcoins_txv == view.getId()) {
                } else if (R.id.log_in_another_bottom_layout == view.getId()) {
                    startLoginActivity();
                    Analytics.logFlurryEventPairs("login_enter", "entrance", "me_button");
                }

            }
        };

        addCoinAnimationLayout = view.findViewById(R.id.add_coin_animation_layout);

        loginAdditionalAccountBtn = view.findViewById(R.id.mefragm_login_btn);
        notcCanGetCoinsView = view.findViewById(R.id.mefragm_getcoins_layout);
        notcCanGetCoinsTxv = view.findViewById(R.id.mefragm_getcoins_txv);
        // The span starts at index 1, so only the digits are bold and the plus sign stays regular.
        SpannableString getCoinStr = new SpannableString("+500");
        getCoinStr.setSpan(new StyleSpan(Typeface.BOLD), 1, getCoinStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notcCanGetCoinsTxv.setText(getCoinStr);

        logInAnotherBottomLayout = view.findViewById(R.id.log_in_another_bottom_layout);
        canGetCoinsNumV = view.findViewById(R.id.mefragm_coins_num_v);
        canGetCoinsIconV = view.findViewById(R.id.mefragm_coins_icv);

        botmMarkVL = view.findViewById(R.id.mefragm_botmmarkv_l);
        botmMarkVR = view.findViewById(R.id.mefragm_botmmarkv_r);
        // Both bottom marks follow the same tablet check as updateUI.
        botmMarkVL.setVisibility(UiUtils.isTablet(getContext()) ? View.VISIBLE : View.GONE);
        botmMarkVR.setVisibility(UiUtils.isTablet(getContext()) ? View.VISIBLE : View.GONE);

        loginAdditionalAccountBtn.setOnClickListener(viewClickLisnr);
        notcCanGetCoinsView.setOnClickListener(viewClickLisnr);
        logInAnotherBottomLayout.setOnClickListener(viewClickLisnr);
    }

    private void startLoginActivity() {
        ActivityUtils.startForResultFromFragment(this, new Intent(getContext(), LogInActivity.class), LogInActivity.LOG_IN_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Rebuilds the card list and prompts from sign-in, purchase and layout state, then resets the
     * list's bottom padding and refreshes the adapter. It uses views found in onViewCreated, so it
     * must run after that.
     */
    private void updateUI() {
        // Every branch sets the remove-ads card's top offset to me_card_top.
        if (UiUtils.isTablet(getContext())) {
            if (LoginType.FACEBOOK.isSignedIn(getContext()) || LoginType.GOOGLE.isSignedIn(getContext())) {
                removeAdsItemData.index = getResources().getDimensionPixelOffset(R.dimen.me_card_top);
            } else {
                removeAdsItemData.index = getResources().getDimensionPixelOffset(R.dimen.me_card_top);
            }
        } else {
            removeAdsItemData.index = getResources().getDimensionPixelOffset(R.dimen.me_card_top);
        }

        // The order is fixed: head first, which the receiver's position-0 refresh relies on, then
        // remove-ads if shown, then the store card last.
        meItemDataList.clear();

        meItemDataList.add(headItemData);
        // Running height of the cards: the head's height plus its top and bottom offsets, with the
        // remove-ads card's added later; it decides where the log-in-another prompt goes.
        int meCardScrollAreaHeight =
                getResources().getDimensionPixelOffset(R.dimen.me_card_head_height)
                        + headItemData.index
                        + headItemData.flags
                        + 0;

        // The log-in prompt shows only when neither Facebook nor Google is signed in. Its coin
        // hint additionally needs some provider's first login still to come.
        boolean showLoginAdditional = !LoginType.FACEBOOK.isSignedIn(getContext()) && !LoginType.GOOGLE.isSignedIn(getContext());
        if (showLoginAdditional) {
            loginAdditionalAccountBtn.setVisibility(View.VISIBLE);
            notcCanGetCoinsView.setVisibility(SocialLoginManager.isAnyFirstLogin() ? View.VISIBLE : View.GONE);
        } else {
            loginAdditionalAccountBtn.setVisibility(View.GONE);
            notcCanGetCoinsView.setVisibility(View.GONE);
        }

        // The XOR is true when exactly one of Facebook and Google is signed in. At this point the
        // height does not yet include the remove-ads card. The fixed bottom layout shows only if
        // the helper says the cards fit, and its coin hint needs a first login still to come.
        if ((LoginType.FACEBOOK.isSignedIn(getContext()) ^ LoginType.GOOGLE.isSignedIn(getContext())) &&
                !showLogInAnotherViewInRecyclerView(meCardScrollAreaHeight)) {
            logInAnotherBottomLayout.setVisibility(View.VISIBLE);
            ((AppCompatTextView) logInAnotherBottomLayout.findViewById(R.id.mefragm_login_anotheraccount_v)).setText(R.string.gvessel_me_log_in_another);

            SpannableString getCoinStr = new SpannableString("+500");
            getCoinStr.setSpan(new StyleSpan(Typeface.BOLD), 1, getCoinStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            canGetCoinsNumV.setText(getCoinStr);
            canGetCoinsNumV.setVisibility(SocialLoginManager.isAnyFirstLogin() ? View.VISIBLE : View.GONE);
            canGetCoinsIconV.setVisibility(SocialLoginManager.isAnyFirstLogin() ? View.VISIBLE : View.GONE);
        } else {
            logInAnotherBottomLayout.setVisibility(View.GONE);
        }

        // The remove-ads card needs the purchase known as absent by both checks and a non-empty
        // price string.
        if (!RemoveAdsPurchase.isRemoveAdsPurchased() && RemoveAdsPurchase.isRemoveAdsNotPurchased() && !TextUtils.isEmpty(RemoveAdsPurchase.getRemoveAdsPrice())) {
            meItemDataList.add(removeAdsItemData);
            meCardScrollAreaHeight += getResources().getDimensionPixelOffset(R.dimen.me_card_height)
                    + removeAdsItemData.index
                    + removeAdsItemData.flags;
        }

        enterStoreData.index = getResources().getDimensionPixelOffset(R.dimen.me_card_top);

        meItemDataList.add(enterStoreData);

        int recyclerViewPaddingBottom = getResources().getDimensionPixelSize(R.dimen.recycler_view_padding_bottom);
        // With exactly one provider signed in and the cards, now counting remove-ads, taller than
        // the helper allows, bottom padding shrinks to 18dp; otherwise it stays
        // recycler_view_padding_bottom.
        if (((LoginType.FACEBOOK.isSignedIn(getContext()) ^ LoginType.GOOGLE.isSignedIn(getContext())) &&
                showLogInAnotherViewInRecyclerView(meCardScrollAreaHeight))) {
            recyclerViewPaddingBottom = UiUtils.dpToPx(18);
        }
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, recyclerViewPaddingBottom);
        }

        // A full refresh, since the list may have gained or lost the remove-ads card.
        meAdapter.notifyDataSetChanged();
    }

    /**
     * Card spacing comes straight from each card's data: count goes to left, index to top, state
     * to right and flags to bottom.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            final MeItemData meItemData = meItemDataList.get(position);
            outRect.left = meItemData.count;
            outRect.top = meItemData.index;
            outRect.right = meItemData.state;
            outRect.bottom = meItemData.flags;
        }
    }
}
