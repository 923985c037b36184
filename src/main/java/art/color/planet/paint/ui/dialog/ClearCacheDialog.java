/*
 * Takes a cache size in bytes and shows it in a two-button confirm dialog. The static helper
 * stores the size in the fragment's arguments, sets the listener on the new instance and shows it
 * with showAllowingLoss. onViewCreated then reads the size back, prints it and wires the clear and
 * cancel buttons.
 */
package art.color.planet.paint.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import art.color.planet.oil.paint.canvas.number.free.R;

/**
 * Asks before the picture cache is cleared, showing its current size. The listener is only held
 * on this instance, so after the system recreates the fragment "clear" just closes it.
 */
public class ClearCacheDialog extends BaseDialogFragment {

    /**
     * Arguments key for the size in bytes; arguments survive fragment recreation, unlike the
     * listener field.
     */
    private static final String BUNDLEKEY_SIZE = "BUNDLEKEY_SIZE";

    private OnClearListener onClearListener;

    public interface OnClearListener {
        void clear();
    }

    /**
     * Does nothing for a null or finishing activity; otherwise each call adds a new fragment under
     * the class's simple name, even if one is already showing.
     */
    public static void showClearCacheDialog(FragmentActivity activity, long size, OnClearListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ClearCacheDialog dialog = new ClearCacheDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLEKEY_SIZE, size);
        dialog.setArguments(bundle);
        dialog.onClearListener = listener;
        dialog.showAllowingLoss(activity.getSupportFragmentManager(), ClearCacheDialog.class.getSimpleName());
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.dialog_clear_cache;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long size = getArguments() != null ? getArguments().getLong(BUNDLEKEY_SIZE) : 0;
        // Integer division: 2,499,999 bytes shows as "2MB" and 999,999 bytes as "0MB".
        AppCompatTextView sizeText = view.findViewById(R.id.cache_size_text);
        // Same decimal, truncated megabytes as the settings row.
        sizeText.setText(size / 1000000 + "MB");
        view.findViewById(R.id.clear_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then runs the listener; a null listener makes "clear" behave
                // like cancel.
                dismissSafely();
                if (onClearListener != null) {
                    onClearListener.clear();
                }
            }
        });
        view.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
    }
}
