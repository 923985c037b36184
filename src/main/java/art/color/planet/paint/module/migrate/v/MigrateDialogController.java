/*
 * Connects the floating migration view to the migration progress dialog. Once an activity is
 * attached, the controller registers its task listener with FloatViewManager. When a
 * MigrateFloatView is shown while a transfer is active, the controller opens a
 * MigrateProgressDialogFragment anchored to the view's bounds in the window. The dialog's callback
 * sends cancel, overwrite and retry choices to MigrateManager and to MigrateFloatView's static
 * helpers. Every show path returns early until attachActivity has run, and detach drops the
 * activity.
 */
package art.color.planet.paint.module.migrate.v;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.module.migrate.v.vo.MigrateProgressVo;
import art.color.planet.paint.ui.view.floating.FloatViewBase;
import art.color.planet.paint.ui.view.floating.FloatViewManager;
import art.color.planet.paint.ui.view.floating.TaskListener;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.ViewUtils;

import com.calvara.app.base.utils.NetworkUtils;
import com.calvara.app.core.AppContext;

public class MigrateDialogController {

    /**
     * Kept between shows so that a dialog already added is not shown a second time; only detach
     * sets it back to null, and only when the dialog is visible.
     */
    private MigrateProgressDialogFragment progressDialog;
    /**
     * Replaced on each showMaskDialog call; the overwrite result callback reads it to switch the
     * mask to its failed state.
     */
    private MaskDialogFragment maskDialog;
    /**
     * Host for fragment transactions; null before attachActivity and after detach.
     */
    private FragmentActivity activity;

    private void showMaskDialog() {
        if (activity == null) {
            return;
        }
        // A new mask instance replaces the field each time, so an overwrite result always updates
        // the most recently shown mask.
        maskDialog = MaskDialogFragment.newOverwriteInstance();
        maskDialog.showAllowingLoss(activity.getSupportFragmentManager(), MaskDialogFragment.class.getSimpleName());
    }

    public void dismissProgressDialog() {
        // isVisible limits this to a dialog on screen; a created but unshown dialog is left as it
        // is.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
    }

    public void attachActivity(FragmentActivity fa) {
        this.activity = fa;
        // The manager keeps the controller's one task listener once, however often it is added.
        observeTasks();
    }

    /**
     * Passes the same final listener instance on every call.
     */
    public void observeTasks() {
        FloatViewManager.getInstance().addTaskListener(taskListener);
    }

    /**
     * Reacts only to MigrateFloatView instances; any other float view is ignored on both show and
     * dismiss.
     */
    private final TaskListener taskListener = new TaskListener() {
        @Override
        public void onViewShown(FloatViewBase view) {
            if (view instanceof MigrateFloatView) {
                MigrateFloatView mf = (MigrateFloatView) view;
                if (mf != null) {

                    // During an upload completion the float view plays its leave animation through
                    // SHOWLEAVE, so no dialog is opened over it.
                    if (SyncStates.ViewState.SHOWLEAVE.equals(mf.getCurState())
                            || SyncStates.ViewState.SHOWCOMPLETED_WHENUPLOAD.equals(mf.getCurState())) {
                        return;
                    }

                    int[] location = ViewUtils.getLocationInWindow(mf);
                    mf.getWidth();
                    // Bounds are left, top, right and bottom in window coordinates. For example, a
                    // 120x80 view at (40, 600) gives {40, 600, 160, 680}.
                    int[] rect = {
                            location[0], location[1],
                            location[0] + mf.getWidth(), location[1] + mf.getHeight()};
                    SyncStates.ViewState curState = mf.getCurState();
                    MigrateProgressVo progressvo = mf.getCurProgressVo();
                    // A null or idle state means no transfer is shown, so no dialog opens.
                    if (null != curState && !SyncStates.ViewState.IDEL.equals(curState)) {
                        showProgressDialog(progressvo, rect);
                    }
                }
            }
        }

        @Override
        public void onViewDismissed(FloatViewBase view) {

        }
    };

    public void detach() {
        // The callback and the field are cleared only for a visible dialog; otherwise the old
        // instance and its callback are reused by the next show.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
            progressDialog.setCallback(null);
            progressDialog = null;
        }
        // Cleared in every case, so later show calls do nothing until attachActivity runs again.
        activity = null;
    }

    /**
     * Creates the dialog on first use, packs the progress snapshot and the float-view bounds into
     * its arguments, and shows it through the activity's fragment manager.
     */
    public void showProgressDialog(MigrateProgressVo progressVo, int[] rect) {
        if (activity == null) {
            return;
        }

        // The callback is attached only when the dialog is created. An added dialog is left as is
        // and does not get new arguments.
        if (progressDialog == null) {
            progressDialog = new MigrateProgressDialogFragment();
            progressDialog.setCallback(new MigrateProgressDialogFragment.MigrateProgressCallback() {
                @Override
                public void onCancelConfirmed() {
                    // The float view is reset first, which sets it idle, removes the task keys and
                    // dismisses it; only then is the migration cancelled in the manager.
                    MigrateFloatView.dismissFloatView();
                    MigrateManager.getInstance().cancelMigrate();
                }

                @Override
                public void onOverwriteConfirmed() {
                    // The mask goes up before the overwrite starts. A successful result leaves it
                    // unchanged, and a failed result switches it to its failed state.
                    showMaskDialog();
                    MigrateManager.getInstance().overwriteLocal(new MigrateManager.OverwriteCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (!isSuccess && maskDialog != null) {
                                maskDialog.showFailedState();
                            }
                        }
                    });
                }

                @Override
                public boolean canRetryDownload() {
                    // With no network, a toast is shown and false is returned. False is also
                    // returned when the manager does not start the task, and true only after it
                    // starts.
                    if (!NetworkUtils.isNetworkConnected(AppContext.getContext())) {
                        ToastHelper.showResId(R.string.gvessel_migrate_network_error);
                        return false;
                    }
                    boolean start = MigrateManager.getInstance().startDownloadTask(null);
                    if (start) {
                        // Registers the task keys again, because an error or completion removes
                        // them from the float manager. startDownload with null arguments keeps the
                        // view's current layout and position.
                        MigrateFloatView.addTaskKeys();
                        SyncStates.active = true;
                        MigrateFloatView.startDownload(null, null);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean canRetryUpload() {
                    if (!NetworkUtils.isNetworkConnected(AppContext.getContext())) {
                        ToastHelper.showResId(R.string.gvessel_migrate_network_error);
                        return false;
                    }

                    // Follows the download retry step for step, using the upload task and
                    // startUpload.
                    boolean start = MigrateManager.getInstance().startUploadTask(null);
                    if (start) {
                        MigrateFloatView.addTaskKeys();
                        SyncStates.active = true;
                        MigrateFloatView.startUpload(null, null);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            if (progressDialog.isAdded()) {
                return;
            }
        }
        // A fresh bundle replaces any earlier arguments. Keys are put only for non-null values, so
        // the dialog can receive neither, one or both.
        Bundle bundle = new Bundle();
        if (progressVo != null) {
            bundle.putParcelable("BUNDLEKEY_PROGRESSVO", progressVo);
        }
        if (rect != null) {
            bundle.putIntArray("BUNDLEKEY_FLOATVLOCATION", rect);
        }
        progressDialog.setArguments(bundle);

        // showNow commits synchronously, so isAdded is already true if showProgressDialog runs
        // again right away.
        progressDialog.showNow(activity.getSupportFragmentManager(), MigrateProgressDialogFragment.class.getSimpleName());
    }
}
