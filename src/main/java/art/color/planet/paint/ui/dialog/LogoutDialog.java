/*
 * Shows a centered dialog with a caller-supplied title and two actions, logout and stay. The
 * static showDialog rejects a null context or a finishing Activity before creating and showing the
 * dialog. onCreate inflates the layout and binds the title and click handlers. Logout calls the
 * optional listener and then dismisses, while stay only dismisses.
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

import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.paint.R;

import timber.log.Timber;

public class LogoutDialog extends SafeDialog {

    private String title;
    /**
     * May be null; the logout click checks for that before calling it.
     */
    private OnClickLogoutListener onClickLogoutListener;

    private AppCompatTextView titleTextView;
    private AppCompatTextView logoutTextView;
    private AppCompatTextView stayTextView;

    public LogoutDialog(Context context, String title, OnClickLogoutListener onClickLogoutListener) {
        super(context, R.style.AlertDialog);
        this.title = title;
        this.onClickLogoutListener = onClickLogoutListener;
    }

    /**
     * Applies a fixed system UI visibility value, only on API 19 and above.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= 19)
            view.setSystemUiVisibility(0x1706);
    }

    private void initView() {
        titleTextView = findViewById(R.id.title);
        logoutTextView = findViewById(R.id.logout_action);
        stayTextView = findViewById(R.id.stay_action);

        // Set here rather than in the constructor because the views exist only after
        // setContentView runs in onCreate.
        titleTextView.setText(title);

        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickLogoutListener != null) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    onClickLogoutListener.OnClickLogout();
                }
                dismiss();
            }
        });

        stayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns false without showing for a null context or a finishing Activity; otherwise it shows
     * a new dialog and returns true.
     */
    public static boolean showDialog(Context context, String title, OnClickLogoutListener onClickLogoutListener) {
        if (context == null) {
            Timber.d("showDialog -->  context == null");
            return false;
        }
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            Timber.d("showDialog  -->  Activity is Finishing");
            return false;
        }
        Timber.d("showDialog  -->  show");
        LogoutDialog logoutDialog = new LogoutDialog(context, title, onClickLogoutListener);
        logoutDialog.show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);
        initView();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        try {
            // Shown while not focusable so the visibility flags reach the decor view before focus
            // is allowed again; any exception here is swallowed.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            fullScreenImmersive(window.getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Callback for the logout action; it receives no arguments from the dialog.
     */
    public interface OnClickLogoutListener {
        void OnClickLogout();
    }
}
