/*
 * Full-screen mask dialog shown in one of two modes chosen by a bundled show type. Type 0 gives a
 * translucent backdrop with a looping Lottie loader; any other value gives an opaque backdrop with
 * a notice text. The dialog is created non-cancelable and swallows the back key. showFailedState
 * swaps in a failure message, lets back dismiss, and schedules its own dismissal one second later.
 */
package art.color.planet.paint.module.migrate.v;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.dialog.BaseDialogFragment;
import art.color.planet.paint.ui.view.MyLottieAnimationView;

public class MaskDialogFragment extends BaseDialogFragment {

    public static final String BUNDLEKEY_SHOWTYPE = "BUNDLEKEY_SHOWTYPE";

    private ViewGroup migrateMaskLayout;
    private MyLottieAnimationView loadingAnimV;
    private TextView notcTxv;

    /**
     * Read from the arguments in onViewCreated; 0 means loading, anything else means overwrite.
     */
    private int showType = 0;

    /**
     * Gates whether a back press dismisses; only showFailedState sets it.
     */
    private boolean cancelAble = false;


    private static MaskDialogFragment newInstance(int showType) {
        MaskDialogFragment maskDialogFragment = new MaskDialogFragment();
        // Blocks the framework's own back and outside-touch cancel, so the key listener in
        // onViewCreated is the only back handling.
        maskDialogFragment.setCancelable(false);

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLEKEY_SHOWTYPE, showType);
        maskDialogFragment.setArguments(bundle);

        return maskDialogFragment;
    }

    public static MaskDialogFragment newLoadingInstance() {
        return newInstance(0);
    }

    public static MaskDialogFragment newOverwriteInstance() {
        return newInstance(1);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.dialog_mask;
    }

    private void showLoadingMask() {
        migrateMaskLayout.setBackgroundColor(Color.parseColor("#b3000000"));
        notcTxv.setVisibility(View.INVISIBLE);
        loadingAnimV.setVisibility(View.VISIBLE);

        // REVERSE with INFINITE plays the animation forward, then backward, without end.
        loadingAnimV.setRepeatMode(LottieDrawable.REVERSE);
        loadingAnimV.setRepeatCount(LottieDrawable.INFINITE);
        loadingAnimV.playAnimation();
    }

    private void showOverwirtingMask() {
        migrateMaskLayout.setBackgroundColor(Color.parseColor("#000000"));
        notcTxv.setVisibility(View.VISIBLE);
        loadingAnimV.setVisibility(View.INVISIBLE);
        loadingAnimV.pauseAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the back key's down event is consumed. Other keys, and the back key's up event,
        // return false and pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 拦截
                    if (cancelAble) {
                        dismissSafely();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Without arguments, showType stays 0 and the loading mask is used.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(BUNDLEKEY_SHOWTYPE)) {
            showType = bundle.getInt(BUNDLEKEY_SHOWTYPE, 0);
        }

        // Both show methods touch all three views, so the lookups must come first.
        migrateMaskLayout = view.findViewById(R.id.migrate_maskv);
        loadingAnimV = view.findViewById(R.id.loading_animav);
        notcTxv = view.findViewById(R.id.notice_txv);

        if (showType == 0) {
            showLoadingMask();
        } else {
            showOverwirtingMask();
        }

    }

    /**
     * Must run after onViewCreated because it writes to notcTxv, and the text is visible only in
     * overwrite mode. The delayed dismissal posts to the main looper. Meanwhile cancelAble lets
     * the user dismiss earlier with back.
     */
    public void showFailedState() {
        notcTxv.setText(R.string.gvessel_migrate_overwrite_failed);
        cancelAble = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSafely();
            }
        }, 1000);
    }

}
