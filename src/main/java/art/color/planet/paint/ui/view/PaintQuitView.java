/*
 * Shows a quit-confirmation overlay on the current screen and reports the user's choice. show
 * builds the view, stores the item id and listener, and calls attach, which adds the view to the
 * root view from ViewContextUtils and tags it. isShowing finds the overlay again by that tag, so a
 * second show while one is up does nothing. Each button reports a code to the listener and then
 * removes the overlay; tapping the mask outside the panel removes it without any callback.
 */
package art.color.planet.paint.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.helper.FeedbackHelper;
import art.color.planet.paint.utils.ViewContextUtils;

public class PaintQuitView extends FrameLayout implements View.OnClickListener {

    /**
     * Tag set on the attached overlay; isShowing looks it up with findViewWithTag, so every
     * instance must use the same value.
     */
    private static final String TAG = PaintQuitView.class.getSimpleName();
    private QuitListener quitListener;
    private String itemId;

    private PaintQuitView(Context context) {
        super(context);

        setBackgroundResource(R.color.dialog_mask_background);
        LayoutInflater.from(context).inflate(R.layout.dialog_paint_quit, this, true);
        // The panel gets this listener so that taps on it fall into the empty default branch and
        // are consumed instead of reaching the mask's dismiss listener.
        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.quit_btn).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void dismiss() {
        ViewGroup rootView = (ViewGroup) ViewContextUtils.getRootView(getContext());
        if (rootView == null) {
            return;
        }
        rootView.removeView(this);
    }

    public static boolean isShowing(Context context) {
        ViewGroup rootView = (ViewGroup) ViewContextUtils.getRootView(context);
        return !(rootView == null) && rootView.findViewWithTag(TAG) != null;
    }

    private void attach() {
        ViewGroup rootView = (ViewGroup) ViewContextUtils.getRootView(getContext());
        if (rootView == null) {
            return;
        }
        // Removing first stops addView from throwing when this view already has this parent; the
        // tag is set only after the view is added.
        rootView.removeView(this);
        rootView.addView(this);
        setTag(TAG);
    }

    public static void show(Context context, String itemId, QuitListener listener) {
        if (isShowing(context)) {
            return;
        }
        PaintQuitView paintQuitView = new PaintQuitView(context);
        paintQuitView.setItemId(itemId);
        paintQuitView.setQuitListener(listener);
        paintQuitView.attach();
    }

    @Override
    public void onClick(View v) {
        // Codes passed to onQuit: 0 for cancel, 1 for quit, 2 for feedback.
        switch (v.getId()) {
            case R.id.cancel_btn:
                if (quitListener != null) {
                    quitListener.onQuit(0);
                }
                dismiss();
                break;
            case R.id.quit_btn:
                if (quitListener != null) {
                    quitListener.onQuit(1);
                }
                dismiss();
                break;
            case R.id.rl_feedback:
                if (quitListener != null) {
                    quitListener.onQuit(2);
                }
                dismiss();
                // Feedback opens only when an Activity can be found for this view's context, and
                // it receives the stored item id.
                Activity activity = ViewContextUtils.getActivity(getContext());
                if (activity != null) {
                    FeedbackHelper.startFeedback(activity, itemId);
                }
                break;
            default:
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public interface QuitListener {

        void onQuit(int which);
    }

    public void setQuitListener(QuitListener quitListener) {
        this.quitListener = quitListener;
    }
}
