/*
 * An overlay that inflates a store layout, fills two gift-pack offers with counts and prices once
 * at construction, and shows an item panel for hints or brushes. show() records the item type,
 * sets the icons and a fixed price, then slides the dialog in from above while fading in a
 * backdrop. hide() notifies the callback first, then animates out, and sets both views GONE only
 * when that animation ends. Every clickable child shares one listener that forwards taps to the
 * Callback2 given to setCallback, and the ad and buy taps carry the last shown item type. The
 * setters update the coin label, ad count and gift-pack countdown at any time.
 */
package art.color.planet.paint.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.purchase2.PurchaseFlow;
import art.color.planet.paint.store.StoreViewModel;
import art.color.planet.paint.ui.view.interpolator.BackEaseInInterpolator;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.tracking.AnalyticsTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreDialog extends FrameLayout {

    View bgView;
    ViewGroup dialogLayout;
    View closeView;
    AppCompatTextView coinsText;

    private ViewGroup giftpackLayout;
    private ViewGroup price399Layout;
    private AppCompatTextView lefttime399Text;
    private ViewGroup price1199Layout;
    private AppCompatTextView lefttime1199Text;

    private AppCompatImageView itemImage;
    private AppCompatImageView itemsImage;
    private ViewGroup viaAdLayout;
    private ViewGroup playAdLayout;
    private AppCompatTextView playAdRedCountText;
    private AppCompatTextView buyItemDisableButton;//buy按钮
    private ViewGroup buyButtonLayout;
    private AppCompatTextView howMuchText;

    private Callback2 callback;

    private StoreViewModel.DialogShowType itemType;

    public StoreDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreDialog(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Slides dialogLayout by half the screen height and fades it, together with bgView, over 400
     * ms. Showing starts at -height and moves by +height to rest at 0; on a 2000 px screen it goes
     * from -1000 to 0. Hiding starts at 0 and ends at +height, so the dialog leaves downward.
     * translationYBy is relative, so the reset on the next line keeps repeated calls from adding
     * up offsets. The runnables run from the animator listener, so visibility changes line up with
     * the animation's start or end.
     */
    private void animateVisibility(final boolean visible, @Nullable final Runnable startAction, @Nullable final Runnable endAction) {
        int height = UiUtils.getScreenHeight(getContext()) / 2;
        dialogLayout.setTranslationY(visible ? -height : 0);
        dialogLayout.setAlpha(visible ? 0 : 1f);
        dialogLayout.animate()
                .alpha(visible ? 1f : 0)
                .translationYBy(height)
                .setInterpolator(visible ? new OvershootInterpolator() : new BackEaseInInterpolator())
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (startAction != null) {
                            startAction.run();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (endAction != null) {
                            endAction.run();
                        }
                    }
                }).start();

        // The backdrop fades in parallel but has no listener, so its visibility changes only
        // through the dialog animation's runnables.
        bgView.setAlpha(visible ? 0 : 1f);
        bgView.animate()
                .alpha(visible ? 1f : 0)
                .setDuration(400)
                .start();
    }

    /**
     * Colors everything before the first digit, such as a currency symbol, in yellow. For "$3.99"
     * the first digit is at index 1, so the span covers [0,1) and only "$" is colored. If there is
     * no digit, or the text starts with a digit (as in "3,99 €", where end is 0), it returns the
     * plain string.
     */
    private @NonNull
    CharSequence highlightPrefix(@NonNull String price) {
        Pattern pattern = Pattern.compile("[0-9]{1}");
        Matcher matcher = pattern.matcher(price);
        if (!matcher.find()) {
            return price;
        }

        int end = matcher.start();
        if (end <= 0) {
            return price;
        }

        ForegroundColorSpan what = new ForegroundColorSpan(Color.parseColor("#FFED2A"));
        SpannableString priceS = new SpannableString(price);
        priceS.setSpan(what, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return priceS;
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view itself, so root.findViewById and the
        // plain findViewById calls below search the same tree.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_paint_store, this, true);


        bgView = root.findViewById(R.id.storedialog_bg_v);
        dialogLayout = root.findViewById(R.id.storedialog_layout);
        closeView = root.findViewById(R.id.storedialog_close_imgv);
        coinsText = root.findViewById(R.id.storedialog_coins_txv);

        TextView hints399;
        TextView brushes399;
        TextView hints1199;
        TextView brushes1199;

        giftpackLayout = root.findViewById(R.id.store_giftpack_layout);
        hints399 = root.findViewById(R.id.store_giftpack_399_addhints_txv);
        // The rows named 399 and 1199 are filled from BEGINNER_PACK_099 and BEGINNER_PACK_199:
        // getLevel goes into the hints label and getCount into the brushes label, each written as
        // "x" plus the value.
        hints399.setText(String.format("x%s", ProductSku.BEGINNER_PACK_099.getLevel()));
        brushes399 = root.findViewById(R.id.store_giftpack_399_addburshes_txv);
        brushes399.setText(String.format("x%s", ProductSku.BEGINNER_PACK_099.getCount()));
        price399Layout = root.findViewById(R.id.store_giftpack_399_price_layout);
        // Prices are read only here; no method in this class rewrites the price texts afterwards.
        String price399 = PurchaseFlow.getBeginner099Price();
        TextView price399Text = root.findViewById(R.id.store_giftpack_399_price_txv);
        price399Text.setText(highlightPrefix(price399));
        lefttime399Text = root.findViewById(R.id.store_giftpack_399_lefttime_txv);

        hints1199 = root.findViewById(R.id.store_giftpack_1199_addhints_txv);
        hints1199.setText(String.format("x%s", ProductSku.BEGINNER_PACK_199.getLevel()));
        brushes1199 = root.findViewById(R.id.store_giftpack_1199_addburshes_txv);
        brushes1199.setText(String.format("x%s", ProductSku.BEGINNER_PACK_199.getCount()));
        price1199Layout = root.findViewById(R.id.store_giftpack_1199_price_layout);
        String price1199 = PurchaseFlow.getBeginner199Price();
        TextView price1199Text = root.findViewById(R.id.store_giftpack_1199_price_txv);
        price1199Text.setText(highlightPrefix(price1199));
        lefttime1199Text = root.findViewById(R.id.store_giftpack_1199_lefttime_txv);

        itemImage = findViewById(R.id.storedialog_item_imgv);
        itemsImage = findViewById(R.id.storedialog_items_imgv);
        viaAdLayout = findViewById(R.id.storedialog_via_ad_layout);
        playAdLayout = findViewById(R.id.storedialog_playad_layout);
        playAdRedCountText = findViewById(R.id.storedialog_playad_redcount_txv);
        buyItemDisableButton = findViewById(R.id.storedialog_buy_item_disable_btn);
        buyButtonLayout = findViewById(R.id.storedialog_buybtn_layout);
        howMuchText = findViewById(R.id.storedialog_howmuch_txv);

        // onSafeClick finds the tapped view by comparing it against the stored views. Each
        // callback call is null-checked, so before setCallback only the close button has any
        // effect.
        ThrottledClickListener listener = new ThrottledClickListener(800) {
            @Override
            public void onSafeClick(View v) {
                if (closeView == v) {
                    hide();
                } else if (bgView == v) {
                    // taps on the background are ignored
                } else if (coinsText == v) {
                    if (callback != null) {
                        callback.onCoinsClick();
                    }
                } else if (price399Layout == v) {
                    if (callback != null) {
                        callback.onPrice399Click();
                    }
                } else if (price1199Layout == v) {
                    if (callback != null) {
                        callback.onPrice1199Click();
                    }
                } else if (playAdLayout == v) {
                    if (callback != null) {
                        // itemType is whatever show last stored; before the first show call it is
                        // still null.
                        callback.onPlayAdClick(itemType);
                    }
                } else if (buyButtonLayout == v) {
                    if (callback != null) {
                        callback.onBuyClick(itemType);
                    }
                } else if (R.id.storedialog_tostore_txv == v.getId()) {
                    if (callback != null) {
                        callback.onCoinsClick();
                    }
                }
            }
        };
        // Registering the backdrop makes it clickable. Taps on it are consumed and do not reach
        // views beneath the dialog.
        bgView.setOnClickListener(listener);
        closeView.setOnClickListener(listener);
        coinsText.setOnClickListener(listener);
        price399Layout.setOnClickListener(listener);
        price1199Layout.setOnClickListener(listener);
        playAdLayout.setOnClickListener(listener);
        buyButtonLayout.setOnClickListener(listener);
        this.findViewById(R.id.storedialog_tostore_txv).setOnClickListener(listener);
    }

    /**
     * onClose runs before the exit animation starts, while isShowing still returns true. It stays
     * true until the end runnable sets dialogLayout to GONE.
     */
    public void hide() {
        if (callback != null) {
            callback.onClose();
        }
        animateVisibility(false, null, new Runnable() {
            @Override
            public void run() {
                dialogLayout.setVisibility(GONE);
                bgView.setVisibility(GONE);
            }
        });
    }

    public boolean isShowing() {
        return dialogLayout.getVisibility() == VISIBLE;
    }

    /**
     * With ads removed, this returns without touching any view, leaving viaAdLayout as show set it
     * (GONE). A negative count hides the whole ad section. A positive count shows the tappable ad
     * button with its badge; for example, 3 shows "3". Zero swaps in the disabled button.
     */
    public void updatePlayAdCount(int count) {
        if (AnalyticsTracker.getInstance().isAdsRemoved()) {
            return;
        }

        if (count < 0) {//激励视频按钮不显示
            viaAdLayout.setVisibility(GONE);
        } else {
            viaAdLayout.setVisibility(VISIBLE);
            if (count > 0) {//显示可点击的view
                playAdLayout.setVisibility(VISIBLE);
                playAdRedCountText.setText(String.valueOf(count));
                playAdRedCountText.setVisibility(VISIBLE);
        
                // A positive count clears the disabled button's text, so setDisableButtonText has
                // to be called again once the count drops back to zero.
                buyItemDisableButton.setVisibility(GONE);
                buyItemDisableButton.setText("");
            } else {//显示不能点击的view
                playAdRedCountText.setText("");
                playAdRedCountText.setVisibility(GONE);
                playAdLayout.setVisibility(GONE);
                buyItemDisableButton.setVisibility(VISIBLE);
            }
        }
    }

    public void setDisableButtonText(String text) {
        buyItemDisableButton.setText(text);
    }

    public void setCoinsText(String text) {
        coinsText.setText(text);
    }

    /**
     * A null or empty string hides the whole gift-pack section. Any other value is shown as the
     * same countdown on both offers.
     */
    public void setGiftpackLeftTime(String str) {
        if (TextUtils.isEmpty(str)) {
            giftpackLayout.setVisibility(GONE);
        } else {
            lefttime399Text.setText(str);
            lefttime1199Text.setText(str);
            giftpackLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The price label is 500 for both item types. Any other type keeps the previous images and
     * price while still updating itemType.
     */
    public void show(@NonNull StoreViewModel.DialogShowType type) {
        itemType = type;

        if (StoreViewModel.DialogShowType.HINTS == type) {
            itemImage.setImageResource(R.drawable.paint_storedialog_hint_icon);
            itemsImage.setImageResource(R.drawable.paint_storedialog_hints_icon);
            howMuchText.setText(String.valueOf(500));
        } else if (StoreViewModel.DialogShowType.BRUSHES == type) {
            itemImage.setImageResource(R.drawable.paint_storedialog_brush_icon);
            itemsImage.setImageResource(R.drawable.paint_storedialog_brushes_icon);
            howMuchText.setText(String.valueOf(500));
        }


        // show resets the ad section from the ads-removed flag alone, which undoes an earlier hide
        // from updatePlayAdCount with a negative count. A later call to updatePlayAdCount can hide
        // it again.
        viaAdLayout.setVisibility(AnalyticsTracker.getInstance().isAdsRemoved() ? GONE : VISIBLE);

        animateVisibility(true, new Runnable() {
            @Override
            public void run() {
                dialogLayout.setVisibility(VISIBLE);
                bgView.setVisibility(VISIBLE);
            }
        }, null);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Receives the dialog's taps. onBuyClick and onPlayAdClick get the type passed to the most
     * recent show call.
     */
    public interface Callback2 {
        void onCoinsClick();

        void onBuyClick(@NonNull StoreViewModel.DialogShowType dialogShowType);

        void onPlayAdClick(@NonNull StoreViewModel.DialogShowType dialogShowType);

        void onClose();

        void onPrice399Click();

        void onPrice1199Click();
    }
}
