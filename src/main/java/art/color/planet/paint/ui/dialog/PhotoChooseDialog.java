/*
 * Shows a centered dialog offering camera, album or cancel. The static showPhotoChooseDialog
 * rejects a null context or a finishing Activity, then creates and shows the dialog. onCreate
 * inflates the layout and routes all three buttons to the dialog's own click handler, which calls
 * the matching optional listener and then dismisses. Cancel only dismisses.
 */
package art.color.planet.paint.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import art.color.planet.paint.R;

import timber.log.Timber;

/**
 * A single onClick serves all three buttons, dispatching on the clicked view's id.
 */
public class PhotoChooseDialog extends SafeDialog implements View.OnClickListener {
    private OnClickCameraListener onClickCameraListener;
    private OnClickAlbumListener onClickAlbumListener;

    /**
     * Either listener may be null; the click handler checks each one before calling it.
     */
    public PhotoChooseDialog(@NonNull Context context, OnClickCameraListener onClickCameraListener, OnClickAlbumListener onClickAlbumListener) {
        super(context, R.style.AlertDialog);
        this.onClickCameraListener = onClickCameraListener;
        this.onClickAlbumListener = onClickAlbumListener;
    }

    /**
     * Applies a fixed system UI visibility value, only on API 19 and above.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= 19)
            view.setSystemUiVisibility(0x1706);
    }

    private void initView() {
        findViewById(R.id.button_camera).setOnClickListener(this);
        findViewById(R.id.button_album).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
    }

    /**
     * Returns false without showing for a null context or a finishing Activity; any other context
     * gets a new dialog and true.
     */
    public static boolean showPhotoChooseDialog(Context context, OnClickCameraListener onClickCameraListener, OnClickAlbumListener onClickAlbumListener) {
        if (context == null) {
            Timber.d("showDialog -->  context == null");
            return false;
        }
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            Timber.d("showDialog  -->  Activity is Finishing");
            return false;
        }
        Timber.d("showDialog  -->  show");
        PhotoChooseDialog dialog = new PhotoChooseDialog(context, onClickCameraListener, onClickAlbumListener);
        dialog.show();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Camera and album call their listener, if one is set, before dismissing; a click from any
        // other id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.button_camera:
                if (onClickCameraListener != null) {
                    onClickCameraListener.onClick();
                }
                dismiss();
                break;
            case R.id.button_album:
                if (onClickAlbumListener != null) {
                    onClickAlbumListener.onClick();
                }
                dismiss();
                break;
            case R.id.button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_choose);
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        try {
            // The window stays unfocusable until super.show and the visibility flags have been
            // applied, and is then made focusable; any exception in this sequence is swallowed.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            fullScreenImmersive(window.getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Camera and album use separate interfaces with the same method, so a caller can give each
     * button its own handler.
     */
    public interface OnClickCameraListener {
        void onClick();
    }

    public interface OnClickAlbumListener {
        void onClick();
    }
}
