/*
 * Remove-ads screen with a back button and a continue button. Continue passes the root view to
 * RemoveAdsPurchase.showRemoveAdsButton only while resumed, and its label shows the price once
 * product details for ProductSku.ONE_TIME_999 arrive. When the running class is a subclass,
 * transitions are suppressed and closing restarts MainActivity in a cleared task. Otherwise the
 * enter and exit animations play, closing just finishes, and a local "ads_removed" broadcast
 * closes the screen once the purchase reads as done; that receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package art.color.planet.paint.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.iap.BillingManager;
import art.color.planet.paint.iap.ProductSku;
import art.color.planet.paint.iap.purchase2.RemoveAdsPurchase;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.utils.ActivityUtils;
import art.color.planet.paint.utils.UiUtils;

import com.android.billingclient.api.ProductDetails;

import java.util.Map;

public class IAPRemoveAdsActivity extends BaseActivity {
    private AppCompatImageView backView;
    private final boolean isStartFromPoseidon;

    public IAPRemoveAdsActivity() {
        super();
        // True whenever the runtime class is not exactly IAPRemoveAdsActivity, that is, for any
        // subclass. It is set in the constructor, so it is fixed before onCreate.
        isStartFromPoseidon = !TextUtils.equals(getClass().getName(), IAPRemoveAdsActivity.class.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iap_remove_ads);

        if (isStartFromPoseidon) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);
            // Registered only when isStartFromPoseidon is false, matching the condition onDestroy
            // uses to unregister.
            LocalBroadcastManager.getInstance(this).registerReceiver(adsRemovedReceiver,
                    new IntentFilter("ads_removed"));
        }

        backView = (AppCompatImageView) findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        AppCompatTextView continueView = (AppCompatTextView) findViewById(R.id.continue_action);
        if (UiUtils.isLollipopOrLater) {
            // setLetterSpacing exists from Lollipop on; the value is in ems.
            continueView.setLetterSpacing(0.075f);
        }
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lifecycle.State currentState = getLifecycle().getCurrentState();
                // Taps are ignored unless the activity is RESUMED, for example during its enter or
                // exit transition.
                if (currentState != Lifecycle.State.RESUMED) {
                    return;
                }

                ViewGroup parent = findViewById(R.id.root_view);
                // If root_view is missing from the layout, the tap does nothing.
                if (parent != null) {
                    RemoveAdsPurchase.showRemoveAdsButton(IAPRemoveAdsActivity.this, parent, "Poseidon");
                }
            }
        });

        LiveData<Map<String, ProductDetails>> livedata = BillingManager.getInstance().getSkuDetailsLiveData();
        // A null LiveData leaves the button with its layout text.
        if (livedata != null) {
            livedata.observe(this, new Observer<Map<String, ProductDetails>>() {
                @Override
                public void onChanged(Map<String, ProductDetails> skuMap) {
                    // The label updates only when the map holds the ONE_TIME_999 sku; the price
                    // itself is read from RemoveAdsPurchase, not from this map.
                    if (!skuMap.containsKey(ProductSku.ONE_TIME_999.getSku())) {
                        return;
                    }
                    continueView.setText(UiUtils.formatTemplate(
                            getResources().getString(R.string.gvessel_remove_ads_page_go_premium),
                            RemoveAdsPurchase.getRemoveAdsPrice())
                    );
                }
            });
        }
    }

    private void closeActivity() {
        if (isStartFromPoseidon) {
            Intent homeIntent = new Intent(this, MainActivity.class);
            // Clearing the task in a new task makes MainActivity the root, so the subclass path
            // does not call finish itself.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityUtils.startActivitySafely(this, homeIntent);
        } else {
            finish();
        }
    }

    private BroadcastReceiver adsRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast alone does not close the screen; the purchase must also read as done.
            if (RemoveAdsPurchase.isRemoveAdsPurchased()) {
                closeActivity();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back follows the same route as the back button, so the subclass path goes to
        // MainActivity rather than the previous screen.
        closeActivity();
    }

    @Override
    public void finish() {
        super.finish();
        if (isStartFromPoseidon) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isStartFromPoseidon && adsRemovedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(adsRemovedReceiver);
        }
    }
}
