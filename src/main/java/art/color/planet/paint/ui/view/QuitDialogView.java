/*
 * Shows a quit prompt for the painting screen as an overlay added to the activity's content view,
 * offering cancel, quit and feedback. A view is created only through the static show(), which does
 * nothing if an overlay carrying TAG is already present, then sets the item id and listener and
 * attaches it. Each button reports option 0, 1 or 2 to the listener and removes the overlay.
 * Feedback also opens FeedbackHelper for the stored item id. Tapping the dimmed mask removes it
 * without calling the listener.
 */
package art.color.planet.paint.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.storage.FeedbackHelper;
import art.color.planet.paint.utils.ViewUtils;

public class QuitDialogView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = QuitDialogView.class.getSimpleName();

    private QuitDialogListener quitListener;
    private String itemId;

    private QuitDialogView(Context context) {
        super(context);
        this.setBackgroundResource(R.color.dialog_mask_background);
        LayoutInflater.from(context).inflate(R.layout.dialog_paint_quit, this, true);
        // Taps inside the card come to onClick, match none of the handled ids and do nothing, so
        // they never reach the mask listener that dismisses.
        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.quit_btn).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        // Closing by the mask reports no option to the listener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void dismiss() {
        ViewGroup contentView = (ViewGroup) ViewUtils.getContentView(getContext());
        if (contentView == null) {
            return;
        }
        contentView.removeView(this);
    }

    public static boolean isShowing(Context context) {
        ViewGroup contentView = (ViewGroup) ViewUtils.getContentView(context);
        if (contentView == null) {
            return false;
        }
        // TAG is the class's simple name; findViewWithTag compares tags with equals, so any view
        // carrying that string tag counts as showing.
        return contentView.findViewWithTag(TAG) != null;
    }

    private void attach() {
        ViewGroup contentView = (ViewGroup) ViewUtils.getContentView(getContext());
        if (contentView == null) {
            return;
        }
        // Removing first means the view is never added twice. The tag is set after adding, and
        // isShowing relies on it to block a second dialog.
        contentView.removeView(this);
        contentView.addView(this);
        this.setTag(TAG);
    }

    public static void show(Context context, String itemId, QuitDialogListener listener) {
        if (isShowing(context)) {
            return;
        }
        // If no content view can be found, attach returns early and the dialog never appears.
        QuitDialogView dialogView = new QuitDialogView(context);
        dialogView.setItemId(itemId);
        
        dialogView.setQuitListener(listener);
        dialogView.attach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_btn) {
            if (quitListener != null) {
                quitListener.onOptionSelected(0);
            }
            dismiss();
        } else if (id == R.id.quit_btn) {
            if (quitListener != null) {
                quitListener.onOptionSelected(1);
            }
            dismiss();
        } else if (id == R.id.rl_feedback) {
            if (quitListener != null) {
                quitListener.onOptionSelected(2);
            }
            // Dismissed before the feedback screen opens; the activity is looked up from the
            // context and feedback is skipped when none is found.
            dismiss();
            Activity activity = ViewUtils.findActivity(getContext());
            if (activity != null) {
                FeedbackHelper.showFeedback(activity, itemId);
            }
        }
    }

    public interface QuitDialogListener {
         void onOptionSelected(int option);
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setQuitListener(QuitDialogListener quitListener) {
        this.quitListener = quitListener;
    }
}
