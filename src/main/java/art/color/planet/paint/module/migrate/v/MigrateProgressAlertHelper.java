/*
 * Connects the floating migration progress view to a progress dialog and an overwrite mask for one
 * FragmentActivity. init stores the activity and registers a click listener with FloatingViewUtil.
 * A click on a MigrateProgressFloatingView in an active state opens the dialog, anchored at the
 * view's window rectangle. The dialog callback drives MigrateProgressManager: overwrite shows a
 * mask and reports failure into it, cancel removes the floating view and cancels migration, and
 * retries check connectivity before restarting download or upload. release clears the activity,
 * after which the show paths do nothing.
 */
package art.color.planet.paint.module.migrate.v;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import art.color.planet.paint.R;
import art.color.planet.paint.module.migrate.MigrateProgressManager;
import art.color.planet.paint.module.migrate.m.MigrateConfig;
import art.color.planet.paint.module.migrate.v.vo.MigrateProgressVo;
import art.color.planet.paint.ui.view.floatingview.FloatingMagnetView;
import art.color.planet.paint.ui.view.floatingview.FloatingViewUtil;
import art.color.planet.paint.ui.view.floatingview.MagnetViewListener;
import art.color.planet.paint.utils.ToastUtils;
import art.color.planet.paint.utils.ViewUtils;

import com.calvara.app.base.utils.NetUtils;
import com.calvara.app.framework.GVApplication;

public class MigrateProgressAlertHelper {
    private FragmentActivity context;
    private MigrateProgressDialogFragment migrateProgressDialog;
    private MaskDialogFragment maskDialogFragment;


    /**
     * Builds a fresh overwrite mask on each call and keeps it in maskDialogFragment, so the
     * overwrite callback can switch that mask to its failed state.
     */
    private void showOverwirteMask(){
        if (context == null)
            return;
        maskDialogFragment = MaskDialogFragment.newOverwriteInstance();
        maskDialogFragment.showAllowingLoss(context.getSupportFragmentManager(), MaskDialogFragment.class.getSimpleName());
    }

    /**
     * Only a visible dialog is dismissed; the fragment and its callback are kept, and
     * showMigrateProgressDialog reuses them.
     */
    public void dismissDialog(){
        if (migrateProgressDialog != null && migrateProgressDialog.isVisible())
            migrateProgressDialog.dismiss();
    }

    /**
     * Must run before any dialog can show, because every show path returns while context is null.
     */
    public void init(FragmentActivity context) {
        this.context = context;
        initFloatVLisner();
    }

    public void initFloatVLisner() {
        FloatingViewUtil.get().listener(new MagnetViewListener() {
            @Override
            public void onClick(FloatingMagnetView magnetView) {
                // Clicks on any other FloatingMagnetView type are ignored.
                if (magnetView instanceof MigrateProgressFloatingView) {
                    MigrateProgressFloatingView magnetView1 = (MigrateProgressFloatingView) magnetView;
                    if (magnetView1 == null) {
                        return;
                    }
                    // The leave state and the upload-completed state never open the dialog.
                    if (MigrateConfig.FloatvState.SHOWLEAVE.equals(magnetView1.getCurState()) || MigrateConfig.FloatvState.SHOWCOMPLETED_WHENUPLOAD.equals(magnetView1.getCurState()))
                        return;

                    int[] windowsLoc = ViewUtils.getWindowLocation(magnetView1);
                    magnetView1.getWidth();
                    // Window rectangle as left, top, right, bottom; for example, a 120x80 view at
                    // (40, 600) gives {40, 600, 160, 680}. It reaches the dialog under
                    // BUNDLEKEY_FLOATVLOCATION.
                    int[] loc = new int[]{windowsLoc[0], windowsLoc[1], windowsLoc[0] +  magnetView1.getWidth(), windowsLoc[1] +  magnetView1.getHeight()};

                    MigrateConfig.FloatvState state = magnetView1.getCurState();
                    MigrateProgressVo progressVo = magnetView1.getCurProgressVo();
                    // An unset or idle state opens nothing.
                    if (state == null || MigrateConfig.FloatvState.IDEL.equals(state))
                        return;
                    showMigrateProgressDialog(progressVo, loc);
                }
            }

            @Override
            public void onRemove(FloatingMagnetView magnetView) {

            }
        });
    }

    /**
     * The dialog reference and its callback are dropped only when the dialog is visible; otherwise
     * both are kept.
     */
    public void release() {
        if (migrateProgressDialog != null && migrateProgressDialog.isVisible()) {
            migrateProgressDialog.dismiss();
            migrateProgressDialog.setCallback(null);
            migrateProgressDialog = null;
        }

        context = null;
    }

    /**
     * The fragment and callback are built once and reused, and a call while the dialog is added
     * is ignored. Arguments are replaced each time, so a null progressVo or location leaves that
     * key out instead of keeping the previous value.
     */
    public void showMigrateProgressDialog(MigrateProgressVo progressVo, int[] windowsLoc) {
        if (context == null) {
            return;
        }
        if (migrateProgressDialog == null) {
            migrateProgressDialog = new MigrateProgressDialogFragment();
            migrateProgressDialog.setCallback(new MigrateProgressDialogFragment.Callback() {
                @Override
                public void whenOverwrite() {
                    // The mask is shown before the overwrite starts, so it already exists when
                    // whenOverWriteFinish reports a failure.
                    showOverwirteMask();
                    MigrateProgressManager.getInstance().startOverwrite(new MigrateProgressManager.OverWriteCallback() {
                        @Override
                        public void whenOverWriteFinish(boolean success) {
                            // Success leaves the mask unchanged here; only a failure updates it.
                            if(!success && maskDialogFragment != null)
                                maskDialogFragment.showFailedState();
                        }
                    });

                }

                @Override
                public void whenCancel() {
                    // The floating view is removed first, then the manager cancels the migration.
                    MigrateProgressFloatingView.removeFloatV();
                    MigrateProgressManager.getInstance().cancelMigrateProgress();
                }

                @Override
                public boolean whenRetryDownload() {
                    // With no network, a toast is shown and false is returned without calling the
                    // manager.
                    boolean netAvailable =  NetUtils.isNetConnected(GVApplication.getContext());
                    if (!netAvailable){
                        ToastUtils.showToast(R.string.gvessel_migrate_network_error);
                        return false;
                    }
                    boolean ok =  MigrateProgressManager.getInstance().startDownloadSycData(null);
                    // Only a download that actually started re-registers the refresh key, allows
                    // automatic alerts and shows the floating view in download mode.
                    if(ok) {
                        MigrateProgressFloatingView.addTimerRefreshTaskKey();
                        MigrateConfig.canAutoShowProgressAlert = true;
                        MigrateProgressFloatingView.showFloatVWhenDownload(null, null);
                    }
                    return ok;
                }

                @Override
                public boolean whenRetryUpload() {
                    boolean netAvailable =  NetUtils.isNetConnected(GVApplication.getContext());
                    if (!netAvailable){
                        ToastUtils.showToast(R.string.gvessel_migrate_network_error);
                        return false;
                    }

                    boolean ok = MigrateProgressManager.getInstance().startCZULocalData(null);
                    // Same as the download retry: only an upload that started restores the refresh
                    // key, the auto-alert flag and the upload-mode floating view.
                    if(ok) {
                        MigrateProgressFloatingView.addTimerRefreshTaskKey();
                        MigrateConfig.canAutoShowProgressAlert = true;
                        MigrateProgressFloatingView.showFloatVWhenUpload(null, null);
                    }
                    return ok;
                }
            });
        } else if (migrateProgressDialog.isAdded()) {
            return;
        }

        Bundle bundle = new Bundle();
        if (progressVo != null) {
            bundle.putParcelable("BUNDLEKEY_PROGRESSVO", progressVo);
        }
        if (windowsLoc != null) {
            bundle.putIntArray("BUNDLEKEY_FLOATVLOCATION", windowsLoc);
        }
        migrateProgressDialog.setArguments(bundle);
        // showNow commits at once, so isAdded already holds for the next call.
        migrateProgressDialog.showNow(context.getSupportFragmentManager(), MigrateProgressDialogFragment.class.getSimpleName());
    }
}
