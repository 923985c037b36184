/*
 * Shows a centered confirmation dialog that deletes one stored picture by its id. The static entry
 * point refuses a null context or a finishing Activity, then builds and shows the dialog, and
 * onCreate inflates the layout and wires the delete and cancel buttons. Confirming locks the
 * dialog and shows a spinning loader. It then removes the item's files and its database row on the
 * disk executor, and goes back to the main thread to restore the buttons and close.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import art.color.planet.paint.R;
import art.color.planet.paint.app.OilApplication;
import art.color.planet.paint.db.AppDatabase;
import art.color.planet.paint.db.entity.PaintDataEntity;
import art.color.planet.paint.helper.FileHelper;

import timber.log.Timber;

public class DeletePictureDialog extends SafeDialog {
    /**
     * Id passed to both the file helper and the DAO lookup; it is set once in the constructor and
     * read later on the disk thread.
     */
    private String itemId;

    private AppCompatTextView deleteAction;
    private AppCompatImageView deleteLoadingView;
    private AppCompatTextView cancelAction;

    public DeletePictureDialog(Context context, String itemId) {
        super(context, R.style.AlertDialog);
        this.itemId = itemId;
    }

    /**
     * Applies a fixed system UI visibility value to the given view, only on API 19 and above; on
     * older versions it does nothing.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= 19)
            view.setSystemUiVisibility(0x1706);
    }

    private void initView() {
        deleteAction = findViewById(R.id.delete_action);
        deleteLoadingView = findViewById(R.id.delete_loading_view);
        cancelAction = findViewById(R.id.cancel_action);
        deleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem();
            }
        });
        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Both buttons are toggled together so neither can be pressed while a deletion runs; only
     * cancel is dimmed, to half opacity.
     */
    private void setButtonEnabled(boolean enabled) {
        deleteAction.setEnabled(enabled);
        cancelAction.setEnabled(enabled);
        cancelAction.setAlpha(enabled ? 1.0F : 0.5F);
    }

    /**
     * Returns false without showing when the context is null or is an Activity that is finishing;
     * any other context, Activity or not, gets a new dialog and true.
     */
    public static boolean showDeletePictureDialog(Context context, String itemId) {
        if (context == null) {
            Timber.d("showDialog -->  context == null");
            return false;
        }
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            Timber.d("showDialog  -->  Activity is Finishing");
            return false;
        }
        Timber.d("showDialog  -->  show");
        DeletePictureDialog deletePictureDialog = new DeletePictureDialog(context, itemId);
        deletePictureDialog.show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_picture);
        initView();
    }

    private void deleteItem() {
        // Stops the dialog from being cancelled while the deletion runs; the main-thread callback
        // turns this back on.
        setCancelable(false);
        // The delete label is emptied while loading and restored from the string resource once the
        // work finishes.
        deleteAction.setText("");
        setButtonEnabled(false);
        Animation loadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.paint_loading);
        // A linear interpolator keeps the loading animation at a constant speed.
        loadingAnim.setInterpolator(new LinearInterpolator());
        deleteLoadingView.startAnimation(loadingAnim);
        deleteLoadingView.setVisibility(View.VISIBLE);
        // File and database work runs on the disk executor, and every UI change afterwards is
        // posted back to the main thread.
        OilApplication.getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                AppDatabase appDatabase = AppDatabase.getInstance(getContext().getApplicationContext());
                // Files are deleted first; if the DAO finds no row for the id, only the file
                // deletion happens and the row delete is skipped.
                FileHelper.deleteItem(itemId);
                PaintDataEntity paintDataEntity = appDatabase.paintDataDao().getById(itemId);
                if (paintDataEntity != null) {
                    appDatabase.paintDataDao().delete(paintDataEntity);
                }
                OilApplication.getAppExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes each UI change made in deleteItem before dismissing.
                        setCancelable(true);
                        deleteLoadingView.clearAnimation();
                        deleteLoadingView.setVisibility(View.GONE);
                        deleteAction.setText(R.string.gvessel_delete_picture_dialog_delete);
                        setButtonEnabled(true);
                        dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        try {
            // The window is shown while not focusable, the decor view gets the visibility flags,
            // and only then is focus allowed again; any exception in this sequence is swallowed.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            fullScreenImmersive(window.getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception ignored) {

        }
    }
}
