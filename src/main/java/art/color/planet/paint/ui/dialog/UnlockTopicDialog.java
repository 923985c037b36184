/*
 * Shows a non-cancelable dialog asking whether to unlock a topic, with a message built from the
 * unlock count and topic name. The topic name is set in italics. showDialog checks the context,
 * dims the background and shows the dialog. The close button only dismisses. The unlock button
 * calls listener.unlock and then dismisses. Because dismiss is overridden to call
 * listener.dismiss, an unlock click notifies the listener twice: first unlock, then dismiss.
 */
package art.color.planet.paint.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.oil.paint.canvas.number.free.R;
import art.color.planet.paint.utils.UiUtils;

import logging.core.Logger2;

public class UnlockTopicDialog extends SafeDialog {

    private int unlockCount;
    private String topicName;
    /**
     * May be null; every callback checks it before use.
     */
    private UnlockListener listener;

    public interface UnlockListener {
        void unlock();
        void dismiss();
    }

    /**
     * Returns false without creating a dialog when the context is null or its Activity is
     * finishing. Otherwise it returns true after calling show, even if show swallowed an
     * exception.
     */
    public static boolean showDialog(Context context, int count, String topicName, UnlockListener listener) {
        if (context == null) {
            Logger2.log( "showDialog -->  context == null");
            return false;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                Logger2.log( "showDialog  -->  Activity is Finishing");
                return false;
            }
        }
        Logger2.log( "showDialog  -->  show");
        UnlockTopicDialog unlockTopicDialog = new UnlockTopicDialog(context,count,topicName,listener);
        if (unlockTopicDialog.getWindow() != null) {
            // A dim of 0.85 darkens most of the screen behind the dialog; 0 would leave it
            // undimmed and 1 fully black.
            unlockTopicDialog.getWindow().setDimAmount(0.85f);
        }
        unlockTopicDialog.show();
        return true;
    }

    public UnlockTopicDialog(Context context, int count, String topicName, UnlockListener listener) {
        super(context, R.style.AlertDialog);
        this.unlockCount = count;
        this.topicName = topicName;
        this.listener = listener;
    }

    @Override
    public void show() {
        // Same focus sequence as the rating dialog: non-focusable while shown and made immersive,
        // then focusable again. Exceptions are swallowed.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            hideSystemUi(window.getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception ignore) {
        }
    }

    /**
     * Every dismissal path, close or unlock, reaches the listener through this override.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock_topic);

        bindViews();
        setCancelable(false);
    }

    private void bindViews() {
        AppCompatTextView tvUnlockContent = findViewById(R.id.unlock_text);
        // The template gets the count and topic name in that order, so the string resource must
        // expect those two arguments.
        String content = UiUtils.formatTemplate(getContext().getString(R.string.gvessel_topic_unlock_dialog_title), unlockCount,  topicName);
        SpannableString spannableString = new SpannableString(content);
        // The guard keeps indexOf from returning -1, which would give an invalid span range. Only
        // the first occurrence is styled; for a topic "Sea", the italics cover the three
        // characters starting at the first "Sea" in the message.
        if (!TextUtils.isEmpty(topicName) && content.contains(topicName)) {
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), content.indexOf(topicName), content.indexOf(topicName) + topicName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvUnlockContent.setText(spannableString);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.unlock_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // unlock runs before dismiss, so the listener sees unlock and then its own dismiss
                // callback.
                if (listener != null) {
                    listener.unlock();
                }
                dismiss();
            }
        });
    }

    /**
     * Immersive sticky flags need KitKat, so earlier versions skip the call.
     */
    private void hideSystemUi(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

}
