/*
 * Base for the app's activities: keeps the window full-screen and drives a floating
 * migration-progress view plus its progress dialog. On each resume the bars are reapplied and,
 * when canShowMigrateProgressFloatV allows, a fresh MigrateDialogController is attached and
 * message 18 is posted with a 200 ms delay. The handler sets margins and layout params on the
 * shared FloatViewManager and shows the view. A LiveDataBus observer opens the progress dialog at
 * the float view's window rectangle once a terminal sync state arrives while SyncStates.active is
 * set. Pause dismisses the dialog, stop hides the view and detaches the controller, and destroy
 * drops pending messages.
 */
package art.color.planet.paint.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.cloud.migrate.MigrateManager;
import art.color.planet.paint.gallery.sync.SyncStates;
import art.color.planet.paint.module.migrate.v.MigrateDialogController;
import art.color.planet.paint.module.migrate.v.MigrateFloatView;
import art.color.planet.paint.module.migrate.v.vo.MigrateProgressVo;
import art.color.planet.paint.ui.view.floating.FloatViewManager;
import art.color.planet.paint.utils.DensityUtils;
import art.color.planet.paint.utils.LiveDataBus;
import art.color.planet.paint.utils.UiUtils;
import art.color.planet.paint.utils.ViewUtils;

import com.calvara.app.core.AppContext;
import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {
    public static final int STATUS_BAR_STYLE_ICON_WHITE = 0;
    public static final int STATUS_BAR_STYLE_ICON_BLACK = 1;
    /**
     * Read only by immersiveStyleBar; only STATUS_BAR_STYLE_ICON_BLACK changes its output, so any
     * other value behaves as white.
     */
    private int statusBarStyle = STATUS_BAR_STYLE_ICON_WHITE;
    /**
     * Created in onCreate; carries message 18, which showMigrateProgressFloatV posts and onDestroy
     * removes.
     */
    protected Handler theUIHandler;
    /**
     * Replaced by a new instance on every showMigrateProgressFloatV call, so it stays null until
     * the first resume that allows the float view; onPause and onStop check for null.
     */
    protected MigrateDialogController migrateProgressAlertHelper;

    /**
     * Picks window flags by API level. From Marshmallow, black icons come from
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR over a transparent bar. On Lollipop that flag does not
     * exist, so the black style paints a dark bar of alpha 51 (20% of 255) behind the icons
     * instead. Earlier versions get only the layout flags.
     */
    private void immersiveStyleBar() {
        if (UiUtils.isMarshmallowOrLater) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (statusBarStyle == STATUS_BAR_STYLE_ICON_BLACK) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // Add light style bar
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else if (UiUtils.isLollipopOrLater) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
            if (statusBarStyle == STATUS_BAR_STYLE_ICON_BLACK) {
                getWindow().setStatusBarColor(Color.argb(51, 0, 0, 0)); //黑底
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the thread running onCreate. It returns true only when message 18 was consumed,
        // so any other message falls through to default handling.
        theUIHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 18) {
                    if (canShowMigrateProgressFloatV()) {
                        // A null margin array or null layout params leaves FloatViewManager's
                        // current values in place. The base class returns null params, so only
                        // overriding subclasses change them.
                        int []margeins = buildFloatVMargeinEdge();
                        if (margeins != null) {
                            FloatViewManager.getInstance().setMargins(margeins);
                        }
                        FrameLayout.LayoutParams layoutParams = buildFloatVLayoutParams();
                        if (layoutParams != null) {
                            FloatViewManager.getInstance().setLayoutParams(layoutParams);
                        }
                        FloatViewManager.getInstance().show(BaseActivity.this);
                        // When tryDownloadFromCloud returns true, the float view is told the
                        // download finished, with the same params and margins, and the controller
                        // starts observing tasks.
                        if (MigrateManager.getInstance().tryDownloadFromCloud()) {
                            MigrateFloatView.finishDownload(layoutParams, margeins);
                            migrateProgressAlertHelper.observeTasks();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // The observer is registered with this activity as its lifecycle owner.
        LiveDataBus.getDefault().with("DATABUSKEY_FLOATVSTATE", SyncStates.ViewState.class)
                .observe(this, new Observer<SyncStates.ViewState>() {
                    @Override
                    public void onChanged(SyncStates.ViewState s) {
                        Timber.v("onChanged: %s", s);
                        // The dialog opens only if every gate passes: this activity allows the
                        // float view, a float view is currently shown, SyncStates.active is set,
                        // and the new state is terminal.
                        if (!canShowMigrateProgressFloatV()) {
                            return;
                        }
                        MigrateFloatView view = (MigrateFloatView) FloatViewManager.getInstance().getCurrentView();
                        if (view != null) {
                            if (!SyncStates.active) {
                                return;
                            }
                            if (!SyncStates.isTerminalState(s)) {
                                return;
                            }

                            int []rectPosition = ViewUtils.getLocationInWindow(view);
                            int width = view.getWidth();
                            // Left, top, right, bottom in window coordinates; for example, a
                            // 120x60 view at (30, 400) gives {30, 400, 150, 460}.
                            int []rect = {rectPosition[0], rectPosition[1], (rectPosition[0] + view.getWidth()), rectPosition[1] + view.getHeight()};
                            MigrateProgressVo progressVo = view.getCurProgressVo();

                            showMigrateProgressDialog(progressVo, rect);
                        }
                    }
                });
    }

    /**
     * SyncStates.active is shared static state, so clearing it also stops the observer in any
     * other BaseActivity from opening a dialog until the flag is set again.
     */
    protected void showMigrateProgressDialog(MigrateProgressVo vo, int[] position) {
        // 避免多次弹出对话框
        SyncStates.active = false;
        migrateProgressAlertHelper.showProgressDialog(vo, position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the full-screen flags on every resume, before the float view is scheduled.
        setStatusBarVisible(true);
        if (canShowMigrateProgressFloatV()) {
            showMigrateProgressFloatV();
        }
    }

    /**
     * The margins are left, top, right and bottom, and only the bottom adds the navigation bar
     * height. For example, 20 dp at density 2 is 40 px; with a 96 px bar this gives {40, 40, 40,
     * 136}. The base margin is 40 dp when isTablet is true.
     */
    protected int[] buildFloatVMargeinEdge() {
        int margin = DensityUtils.dpToPxInt(AppContext.getContext(), UiUtils.isTablet(this) ? 40.0f : 20.0f);
        // The bottom extra comes from the app's own dimension resource, not from the device's
        // actual bar.
        int marginBottom = (int) getResources().getDimension(R.dimen.navigation_bar_height);
        return new int[]{margin, margin, margin, margin + marginBottom};
    }
    /**
     * Returning null keeps FloatViewManager's existing layout params; subclasses override this to
     * position the float view.
     */
    protected FrameLayout.LayoutParams buildFloatVLayoutParams() {
        return null;
    }

    /**
     * Subclasses return false to keep the float view and dialog off their screens. It is checked
     * on resume, in the delayed message, in the state observer and on destroy.
     */
    public boolean canShowMigrateProgressFloatV() {
        return true;
    }

    /**
     * The controller is created before the message is posted because both the handler and the
     * state observer use migrateProgressAlertHelper.
     */
    protected void showMigrateProgressFloatV() {
        migrateProgressAlertHelper = new MigrateDialogController();
        migrateProgressAlertHelper.attachActivity(this);
        theUIHandler.sendEmptyMessageDelayed(18, 200);
    }

    /**
     * Dereferences the controller without a null check, so it must only run after
     * showMigrateProgressFloatV has set it.
     */
    public void initFloatVLisner() {
        migrateProgressAlertHelper.observeTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (migrateProgressAlertHelper != null) {
            // Only the dialog closes on pause; the float view stays until onStop.
            migrateProgressAlertHelper.dismissProgressDialog();
        }
    }

    /**
     * Color resource applied to the navigation bar by setStatusBarVisible; subclasses override it
     * to tint the bar.
     */
    protected @ColorRes int resetNavigationBarColor() {
        return android.R.color.transparent;
    }

    /**
     * With true, the flags hide both the status and navigation bars in sticky immersive mode. With
     * false, FULLSCREEN, HIDE_NAVIGATION and LAYOUT_FULLSCREEN are dropped, so the bars show
     * again.
     */
    public void setStatusBarVisible(boolean visible) {
        if (visible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        // Never lay content out in the display cutout area
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            // The attributes are read, changed and written back, because the change only takes
            // effect through setAttributes.
            getWindow().setAttributes(lp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses whatever resource resetNavigationBarColor returns, transparent by default.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, resetNavigationBarColor()));
        }
    }

    /**
     * @param style {@link #STATUS_BAR_STYLE_ICON_WHITE} (default) or {@link #STATUS_BAR_STYLE_ICON_BLACK}
     */
    public void setStatusBarStyle(int style) {
        // Stores the style before immersiveStyleBar reads it. immersiveStyleBar runs only from
        // here, and setStatusBarVisible, called on every resume and focus gain, replaces the whole
        // system UI visibility value afterwards.
        this.statusBarStyle = style;

        immersiveStyleBar();
    }

    public int getStatusBarStyle() {
        return statusBarStyle;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the bar flags each time the window regains focus.
        if (hasFocus) {
            setStatusBarVisible(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The float view is hidden on stop and shown again by the delayed message after the next
        // resume, which also attaches a new controller; this one no longer answers taps.
        FloatViewManager.getInstance().hide(this);
        if (migrateProgressAlertHelper != null) {
            migrateProgressAlertHelper.detach();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending message 18 stops the handler from showing the float view for an
        // activity already destroyed.
        if (theUIHandler.hasMessages(18)) {
            theUIHandler.removeMessages(18);
        }
        if (canShowMigrateProgressFloatV()) {
            if (migrateProgressAlertHelper != null) {
                migrateProgressAlertHelper.detach();
            }
        }
    }
}
