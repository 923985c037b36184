/*
 * Shows one of four stacked panes for the transfer screen inside a StackLayout: a looping Lottie
 * loading animation, a local no-data pane, a cloud no-data pane, or an error pane with a try-again
 * button. All three constructors inflate the layout, look up the panes and then wire one click
 * listener that forwards taps to a Callback2 supplied later through setCallback. Each show method
 * makes one pane visible and sets the others to GONE, so whichever was called last decides what
 * the user sees. As a LifecycleObserver it cancels a running animation when its owner pauses.
 */
package art.color.planet.paint.module.migrate.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.airbnb.lottie.LottieDrawable;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.ui.view.MyLottieAnimationView;
import art.color.planet.paint.ui.view.StackLayout;

public class MigraTransitionView extends StackLayout implements LifecycleObserver {

    View loadingLayout;
    MyLottieAnimationView loadingAnimV;

    View localNoDataLayout;
    View cloudNoDataLayout;
    View oopsLayout;
    View oopsTryAgainBtn;
    /**
     * Stays null until setCallback is called; until then the click listener ignores every tap.
     */
    private Callback2 callback;

    public MigraTransitionView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MigraTransitionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MigraTransitionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A single listener serves both clickable views and picks the callback method by view id. It
     * reads the callback field at click time, so a callback set after construction is still used.
     */
    private void initClickEvent(){
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives before setCallback is dropped rather than throwing.
                if(null == callback){
                    return ;
                }
                if(R.id.migra_local_nodata_layout == v.getId()){
                    callback.onGoToPaint();
                }
                else if(R.id.migra_oops_tryagain_btn == v.getId()){
                    callback.onRetry();
                }
            }
        };
        localNoDataLayout.setOnClickListener(listener);
        oopsTryAgainBtn.setOnClickListener(listener);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this view, which is
        // why the plain findViewById calls below can find them.
        layoutInflater.inflate(R.layout.layout_migrate_transition, this, true);
        this.loadingLayout = findViewById(R.id.migra_loading_layout);
        this.loadingAnimV = findViewById(R.id.migra_loaddng_animv);
        this.localNoDataLayout = findViewById(R.id.migra_local_nodata_layout);
        this.cloudNoDataLayout = findViewById(R.id.migra_cloud_nodata_layout);
        this.oopsLayout = findViewById(R.id.migra_oops_layout);
        this.oopsTryAgainBtn = findViewById(R.id.migra_oops_tryagain_btn);

        // This runs last because the listeners are attached to the fields assigned just above.
        initClickEvent();
    }

    public void hideAll(){
        hideLoading();
        this.localNoDataLayout.setVisibility(GONE);
        this.cloudNoDataLayout.setVisibility(GONE);
        this.oopsLayout.setVisibility(GONE);
    }

    /**
     * Pausing and resetting progress to 0 makes the next showLoading start from the first frame
     * instead of resuming mid-loop.
     */
    public void hideLoading(){
        this.loadingAnimV.setVisibility(GONE);
        this.loadingAnimV.pauseAnimation();
        this.loadingAnimV.setProgress(0);
    }

    /**
     * Runs on the owner's ON_PAUSE. cancelAnimation is called only while the animation is actually
     * playing, so a pause with nothing playing does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onLifecycleChanged(@NonNull LifecycleOwner owner){
        if(this.loadingAnimV.isAnimating()){
            this.loadingAnimV.cancelAnimation();
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Shows the cloud no-data pane and hides the other three.
     */
    public void showCloudNoDataLayout(){
        this.loadingLayout.setVisibility(GONE);
        this.localNoDataLayout.setVisibility(GONE);
        this.cloudNoDataLayout.setVisibility(VISIBLE);
        this.oopsLayout.setVisibility(GONE);
    }

    /**
     * Loops the loading animation and hides the other three panes.
     */
    public void showLoading(){
        this.loadingAnimV.setVisibility(VISIBLE);

        // The repeat settings are applied before playAnimation so that this play uses them.
        // INFINITE with REVERSE runs the animation forward and backward without end until
        // hideLoading or a pause stops it.
        this.loadingAnimV.setRepeatCount(LottieDrawable.INFINITE);
        this.loadingAnimV.setRepeatMode(LottieDrawable.REVERSE);
        this.loadingAnimV.playAnimation();

        this.loadingLayout.setVisibility(VISIBLE);
        this.localNoDataLayout.setVisibility(GONE);
        this.cloudNoDataLayout.setVisibility(GONE);
        this.oopsLayout.setVisibility(GONE);
    }

    /**
     * Shows the local no-data pane, which is also the button that triggers onGoToPaint.
     */
    public void showLocalNoDataLayout(){
        this.loadingLayout.setVisibility(GONE);
        this.localNoDataLayout.setVisibility(VISIBLE);
        this.cloudNoDataLayout.setVisibility(GONE);
        this.oopsLayout.setVisibility(GONE);
    }

    /**
     * Shows the error pane, whose try-again button triggers onRetry.
     */
    public void showOopsLayout(){
        this.loadingLayout.setVisibility(GONE);
        this.localNoDataLayout.setVisibility(GONE);
        this.cloudNoDataLayout.setVisibility(GONE);
        this.oopsLayout.setVisibility(VISIBLE);
    }

    /**
     * onGoToPaint is fired by a tap on the local no-data pane. onRetry is fired by the error
     * pane's try-again button.
     */
    public interface Callback2 {

        void onGoToPaint();

        void onRetry();

    }

}
