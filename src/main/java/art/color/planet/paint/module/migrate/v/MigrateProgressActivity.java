/*
 * Hosts the transfer screen where the user switches between a cloud tab and a local tab, loads
 * that side's paintings through MigrateViewModel and then starts a download or upload. onCreate
 * runs initViews before initViewModel, so the views that the observers write to are already looked
 * up, and then selects the cloud tab and starts loading it. LiveData from the view model decides
 * what is shown: the error or no-data pane of MigraTransitionView, or MigraInfoDetailView bound to
 * the loaded data. A transfer starts from the detail view's button once it passes a check of the
 * current transfer state, a connectivity check and, on mobile data, a confirmation dialog. It is
 * then tracked in a floating view placed beside that button, which is attached only between
 * onStart and onStop.
 */
package art.color.planet.paint.module.migrate.v;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.gallery.sync.SyncStates.EventType;
import art.color.planet.paint.gallery.sync.SyncStates.Source2;
import art.color.planet.paint.module.migrate.v.vo.MigratePaintVo;
import art.color.planet.paint.module.migrate.vm.MigrateViewModel;
import art.color.planet.paint.ui.BaseActivity;
import art.color.planet.paint.ui.dialog.BaseDialogFragment;
import art.color.planet.paint.ui.view.floating.FloatViewManager;
import art.color.planet.paint.ui.viewmodel.BaseViewModel;
import art.color.planet.paint.utils.DateFormatter;
import art.color.planet.paint.utils.DensityUtils;
import art.color.planet.paint.utils.LiveDataBus;
import art.color.planet.paint.utils.ToastHelper;
import art.color.planet.paint.utils.UiUtils;

import com.calvara.app.analytics.Analytics;
import com.calvara.app.core.AppContext;
import com.calvara.app.base.utils.NetworkUtils;

import logging.core.Logger2;

public class MigrateProgressActivity extends BaseActivity {

    public static final int REQUESTCODE = 0x1021;

    public static final int RESULTTYPE_GOTOPAINT = 0x1011;

    private View backBtn;
    private TextView toCloudBtn;
    private TextView toLocalBtn;
    private MigraTransitionView transitionView;
    /**
     * Alternates with transitionView: the detail view is shown only when loaded data is non-empty
     * and the transition panes are hidden.
     */
    private MigraInfoDetailView detailInfoView;

    /**
     * Null whenever no mask is showing; hideLoadingMask dismisses it and clears the field.
     */
    private MaskDialogFragment maskDialogFragment;

    /**
     * Holds the selected side (getCurModel) that every click handler reads at click time.
     */
    MigrateViewModel migrateViewModel;

    /**
     * Plays the exit animation that pairs with the enter animation set in onCreate, for every way
     * the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_no_change, R.anim.anim_exit);
    }

    /**
     * Hides the details and shows the loading animation before requesting cloud data; the paint
     * LiveData observer later replaces the animation with a result.
     */
    private void beginLoadCloudData(){
        detailInfoView.setVisibility(View.GONE);
        transitionView.showLoading();
        migrateViewModel.loadDataFromCloud();
    }

    /**
     * The view model call comes first. If it returns false, the screen is left exactly as it was.
     */
    private void beginLoadLocalData(){
        boolean resultOK = migrateViewModel.loadDataFromLocal();
        if(!resultOK){
            return ;
        }
        detailInfoView.setVisibility(View.GONE);
        transitionView.showLoading();
        // The pattern contains a newline, so the date and the time appear on two lines, for
        // example 2 lines reading "yyyy/MM/dd" and "HH:mm:ss" formatted in the UI locale.
        String formatdTime = DateFormatter.formatDate(System.currentTimeMillis() , "yyyy/MM/dd \nHH:mm:ss" , UiUtils.getLocale(AppContext.getContext()));
        detailInfoView.setTimeText(formatdTime);
    }

    /**
     * With END|BOTTOM gravity the margins count from the bottom-right corner. The right margin
     * comes from the third entry of margeinEdges. The bottom margin places the view's bottom edge
     * 24 dp below the y value in the second entry of bottomBtnlcation. For example, with a 2000 px
     * screen, a y value of 1700 and 24 dp equal to 72 px, the bottom margin is 2000 - 1700 - 72 =
     * 228.
     */
    private FrameLayout.LayoutParams buildFloatVParamsWhenUploadOrDownload(@NonNull int[] bottomBtnlcation , @NonNull int[] margeinEdges){
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT
        );
        frameLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        int paddingBottom = UiUtils.getScreenHeight(this) -
                bottomBtnlcation[1] - DensityUtils.dpToPx(24);
        frameLayoutParams.setMargins(
                frameLayoutParams.leftMargin , frameLayoutParams.topMargin , margeinEdges[2] , paddingBottom
        );
        return frameLayoutParams;
    }

    /**
     * The branch follows the current tab: cloud downloads and local uploads. If the view model
     * refuses to start, nothing else happens. Otherwise the code marks sync as active, warns the
     * user not to leave, and starts the floating progress view beside the tapped button.
     */
    private void downloadOrUpload(@NonNull int[] bottomBtnlcation){
        if(Source2.CLOUD.equals(migrateViewModel.getCurModel())){
            boolean flag = migrateViewModel.downloadFromCloud();
            if(!flag){
                return ;
            }
            SyncStates.active = true;
            ToastHelper.showResId(R.string.gvessel_migrate_download_alert_dont_exit);
            MigrateFloatView.addTaskKeys();
            int[] margeinEdges = buildFloatVMargeinEdge();
            FrameLayout.LayoutParams frameLayoutParams = buildFloatVParamsWhenUploadOrDownload(bottomBtnlcation , margeinEdges);
            MigrateFloatView.startDownload(frameLayoutParams , margeinEdges);
            initFloatVLisner();
        }
        else if(Source2.LOCAL.equals(migrateViewModel.getCurModel())){
            boolean flag = migrateViewModel.uploadToCloud();
            if(!flag){
                return ;
            }
            SyncStates.active = true;
            ToastHelper.showResId(R.string.gvessel_migrate_upload_alert_dont_exit);
            MigrateFloatView.addTaskKeys();
            int[] margeinEdges = buildFloatVMargeinEdge();
            FrameLayout.LayoutParams frameLayoutParams = buildFloatVParamsWhenUploadOrDownload(bottomBtnlcation , margeinEdges);
            MigrateFloatView.startUpload(frameLayoutParams , margeinEdges);
            initFloatVLisner();
        }
    }

    /**
     * Safe to call repeatedly: after the first call the field is null, so later calls do nothing.
     * onDestroy relies on this.
     */
    private void hideLoadingMask(){
        if(null != maskDialogFragment){
            maskDialogFragment.dismiss();
            maskDialogFragment = null;
        }
    }

    private void initViewModel(){
        migrateViewModel = new ViewModelProvider(this , new BaseViewModel.Factory(getApplication())).get(MigrateViewModel.class);

        // Every update first removes any mask, then takes one of three paths. When selected is
        // false, the error pane is shown. When the data is empty, the no-data pane for its source
        // is shown. Otherwise the details are bound for that source, together with the manager's
        // current transfer state.
        migrateViewModel.getPaintLiveData().observe(this, new Observer<MigratePaintVo>() {
            @Override
            public void onChanged(MigratePaintVo migratePaintVo) {
                hideLoadingMask();

                if(!migratePaintVo.selected){
                    detailInfoView.setVisibility(View.GONE);
                    transitionView.showOopsLayout();
                    return ;
                }
                if(migratePaintVo.isEmpty()){
                    detailInfoView.setVisibility(View.GONE);
                    if(Source2.LOCAL.equals(migratePaintVo.source)){
                        transitionView.showLocalNoDataLayout();
                    }
                    else if(Source2.CLOUD.equals(migratePaintVo.source)){
                        transitionView.showCloudNoDataLayout();
                    }
                    return ;
                }
                transitionView.hideAll();
                detailInfoView.setVisibility(View.VISIBLE);
                if(Source2.LOCAL.equals(migratePaintVo.source)){
                    detailInfoView.bindLocal(migratePaintVo);
                }
                else if(Source2.CLOUD.equals(migratePaintVo.source)){
                    detailInfoView.bindCloud(migratePaintVo);
                }
                detailInfoView.setTransferState(MigrateManager.getInstance().getState());
                int[] margeinEdges = buildFloatVMargeinEdge();
                // The floating view's margins are refreshed only when buildFloatVMargeinEdge
                // returns a non-null array.
                if(null != margeinEdges){
                    FloatViewManager.getInstance().updateMarginEdges(margeinEdges);
                }
            }
        });
        migrateViewModel.getLocalTimeLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String timeStr) {
                detailInfoView.setTimeText(timeStr);
            }
        });
        // Registers the view model as a lifecycle observer of this activity, so it receives the
        // activity's lifecycle events.
        getLifecycle().addObserver(migrateViewModel);

        // State published on the shared bus under this key is forwarded to the detail view while
        // this activity's lifecycle is active.
        LiveDataBus.get().with("DATABUSKEY_FLOATVSTATE", SyncStates.ViewState.class).observe(MigrateProgressActivity.this, new Observer<SyncStates.ViewState>() {
            @Override
            public void onChanged(SyncStates.ViewState viewState) {
                Logger2.debug("onChanged: %s" , viewState);
                detailInfoView.setDownloadState(viewState);
            }
        });
    }

    private void initViews(){
        backBtn = findViewById(R.id.back);
        toCloudBtn = findViewById(R.id.migra_to_clound_btn);
        toLocalBtn = findViewById(R.id.migra_to_local_btn);
        transitionView = findViewById(R.id.migra_transition_v);
        detailInfoView = findViewById(R.id.migra_detl_v);

        // onGoToPaint overrides the RESULT_CANCELED set in onCreate with RESULTTYPE_GOTOPAINT
        // before closing. onRetry reloads whichever side is currently selected.
        transitionView.setCallback(new MigraTransitionView.Callback2() {

            @Override
            public void onGoToPaint() {
                setResult(RESULTTYPE_GOTOPAINT);
                finish();
            }

            @Override
            public void onRetry() {
                if(Source2.CLOUD.equals(migrateViewModel.getCurModel())){
                    beginLoadCloudData();
                }
                else if(Source2.LOCAL.equals(migrateViewModel.getCurModel())){
                    beginLoadLocalData();
                }
            }
        });
        detailInfoView.setCallback(new MigraInfoDetailView.OperationCallback() {
            @Override
            public void onOperationClick(boolean enabled , int[] bottomBtnlcation) {
                if(!enabled){
                    // another transfer is running: tell the user why this one is blocked
                    EventType state = MigrateManager.getInstance().getState();
                    // In the cloud tab, any upload state from start to error blocks a download. In
                    // the local tab, any download state blocks an upload. For any other state, the
                    // tap is ignored without a message.
                    if (SyncStates.Source2.CLOUD.equals(migrateViewModel.getCurModel()) && (EventType.UPLOAD_START.equals(state) || EventType.UPLOAD_IN_PROGRESS.equals(state) || EventType.UPLOAD_COMPLETED.equals(state) || EventType.UPLOAD_ERROR.equals(state))) {
                        ToastHelper.showResId(R.string.gvessel_migrate_toast_download_after_upload);
                    }
                    if (SyncStates.Source2.LOCAL.equals(migrateViewModel.getCurModel()) && (EventType.DOWNLOAD_START.equals(state) || EventType.DOWNLOAD_IN_PROGRESS.equals(state) || EventType.DOWNLOAD_COMPLETED.equals(state) || EventType.DOWNLOAD_ERROR.equals(state))) {
                        ToastHelper.showResId(R.string.gvessel_migrate_toast_upload_after_download);
                    }
                    return ;
                }
                // Without a connection, the click stops here and nothing is logged.
                if(!NetworkUtils.isConnected(MigrateProgressActivity.this)){
                    ToastHelper.showResId(R.string.gvessel_migrate_network_error);
                    return ;
                }
                boolean asWifi = NetworkUtils.isWifi(MigrateProgressActivity.this);
                boolean isFromCloud = Source2.CLOUD.equals(migrateViewModel.getCurModel());
                // The event is logged before the mobile-data dialog, so a click is counted even if
                // the user then declines to confirm.
                Analytics.logFlurryEventPairs(isFromCloud ? "progress_download_click" : "progress_upload_click" ,
                        "network" , asWifi ? "wifi" : "data");
                if(asWifi){
                    downloadOrUpload(bottomBtnlcation);
                }
                else{
                    // Phones and tablets get different dialog variants. Both confirm buttons lead
                    // to the same downloadOrUpload call with the original button location.
                    boolean isPhone = !UiUtils.isTablet(AppContext.getContext());
                    BaseDialogFragment dialogFragment;
                    if(isFromCloud){
                        dialogFragment = NonWifiDialogFragment.newInstanceWhenDownload(isPhone , new NonWifiDialogFragment.Callback2() {
                            @Override
                            public void onConfirm() {
                                downloadOrUpload(bottomBtnlcation);
                            }
                        });
                    }
                    else{
                        dialogFragment = NonWifiDialogFragment.newInstanceWhenUpload(isPhone, new NonWifiDialogFragment.Callback2() {
                            @Override
                            public void onConfirm() {
                                downloadOrUpload(bottomBtnlcation);
                            }
                        });

                    }
                    // If the factory returns null, no dialog is shown and no transfer starts.
                    if(null == dialogFragment){
                        return ;
                    }
                    dialogFragment.showAllowingLoss(getSupportFragmentManager(), NonWifiDialogFragment.class.getSimpleName());
                }

            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(R.id.back == v.getId()){
                    finish();
                }
                else if(R.id.migra_to_clound_btn == v.getId()){
                    // Tapping the tab that is already active returns early, so the data is not
                    // reloaded.
                    if (Source2.CLOUD.equals(migrateViewModel.getCurModel())) {
                        return;
                    }
                    // The tab is switched before loading so that getCurModel already names the new
                    // side when the result arrives and when a retry is tapped.
                    switchUIToCloud();
                    beginLoadCloudData();
                }
                else if(R.id.migra_to_local_btn == v.getId()){
                    if (Source2.LOCAL.equals(migrateViewModel.getCurModel())) {
                        return;
                    }
                    switchUIToLocal();
                    beginLoadLocalData();
                }
            }
        };
        backBtn.setOnClickListener(listener);
        toCloudBtn.setOnClickListener(listener);
        toLocalBtn.setOnClickListener(listener);
    }

    /**
     * Sets cloud as the current side and styles its button as active and the local button as
     * inactive. Sizes are passed as COMPLEX_UNIT_PX because dpToPx has already converted them, so
     * they are not scaled a second time as sp.
     */
    private void switchUIToCloud(){
        migrateViewModel.setCurModel(Source2.CLOUD);

        toCloudBtn.setTextColor(ContextCompat.getColor(this, R.color.white_text_color));
        toCloudBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_darkbtn_r12));
        // The active tab is 2 dp larger than the inactive one: 20 against 18 when isTablet
        // is true, otherwise 18 against 16.
        toCloudBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX ,
                UiUtils.isTablet(this) ? DensityUtils.dpToPx(20) : DensityUtils.dpToPx(18));
        // switch button part
        toLocalBtn.setTextColor(ContextCompat.getColor(this , R.color.switch_dark_textcolor));
        toLocalBtn.setBackground(null);
        toLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UiUtils.isTablet(this) ? DensityUtils.dpToPx(18) : DensityUtils.dpToPx(16));
    }

    /**
     * Mirrors switchUIToCloud with the roles swapped, using the same 2 dp size difference between
     * the active and inactive tabs.
     */
    private void switchUIToLocal(){
        migrateViewModel.setCurModel(Source2.LOCAL);

        toLocalBtn.setTextColor(ContextCompat.getColor(this, R.color.white_text_color));
        toLocalBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_darkbtn_r12));
        toLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UiUtils.isTablet(this) ? DensityUtils.dpToPx(20) : DensityUtils.dpToPx(18));

        // switch button part
        toCloudBtn.setTextColor(ContextCompat.getColor(this , R.color.switch_dark_textcolor));
        toCloudBtn.setBackground(null);
        toCloudBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UiUtils.isTablet(this) ? DensityUtils.dpToPx(18) : DensityUtils.dpToPx(16));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrateprogress);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_no_change);

        initViews();
        initViewModel();

        // The screen always opens on the cloud tab and starts loading it right away.
        switchUIToCloud();
        beginLoadCloudData();

        // Acts as the default result when the user leaves without choosing to paint; onGoToPaint
        // replaces it.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any mask that is still open so it does not outlive the activity.
        hideLoadingMask();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with detach in onStop, so the floating view is attached to this activity only
        // while it is started.
        FloatViewManager.getInstance().attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatViewManager.getInstance().detach(this);
    }
}
