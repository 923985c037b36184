/*
 * A Lottie animation view that switches to software rendering on API level 24 in each of its three
 * constructors. It also reports every touch event to DetectTouchUtils before normal dispatch.
 */
package art.color.planet.paint.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public class MyLottieAnimationView extends LottieAnimationView {
    public MyLottieAnimationView(Context context) {
        super(context);
        checkRenderMode();
    }

    private void checkRenderMode() {
        if (Build.VERSION.SDK_INT == 24) {
            setRenderMode(RenderMode.SOFTWARE);
        }
    }

    public MyLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkRenderMode();
    }

    public MyLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkRenderMode();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event is passed on with the Lottie package name and this view, and the dispatch
        // result is not changed.
        DetectTouchUtils.viewOnTouch("com.airbnb.lottie", this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
