package art.color.planet.paint.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog fragment that inflates one layout into an untitled, transparent window. Subclasses may
 * resize the window in {@link #changeDialogFragmentLayoutParams}. Showing and dismissing tolerate
 * a state that was already saved.
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    @LayoutRes
    protected abstract int getContentViewLayoutID();

    /**
     * Returns the window attributes to apply when the dialog starts; null leaves the window as it
     * is. The default keeps them unchanged.
     */
    protected WindowManager.LayoutParams changeDialogFragmentLayoutParams(WindowManager.LayoutParams lm) {
        return lm;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return inflater.inflate(getContentViewLayoutID(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams lm = changeDialogFragmentLayoutParams(dialog.getWindow().getAttributes());
            if (lm != null) {
                dialog.getWindow().setAttributes(lm);
            }
        }
    }

    /**
     * Dismisses without failing after onSaveInstanceState; does nothing when not added.
     */
    public void dismissSafely() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Like {@link #show(FragmentManager, String)}, but the transaction may be lost if the state
     * was already saved instead of throwing.
     */
    public void showAllowingLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
